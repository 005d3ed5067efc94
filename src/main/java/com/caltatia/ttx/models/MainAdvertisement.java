package com.caltatia.ttx.models;

import com.caltatia.ttx.shangcheng.BannerBean;

/**
 * 广告: 图片为coverImg, jumpWay 1 商家编码, 2 商品id, 3 网址
 */
public class MainAdvertisement extends BannerBean {
    /**
     * 标题
     */
    public String name;
}
