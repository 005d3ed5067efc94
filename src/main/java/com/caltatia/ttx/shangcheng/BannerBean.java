/*
 * Holds one mall banner entry, with its cover image, jump settings and goods id, and gives the
 * banner view its cover image URL.
 */
package com.caltatia.ttx.shangcheng;

import com.caltatia.ttx.utils.MyCBViewHolderCreator;

/***
 * 功能描述：广告选显卡
 */
public class BannerBean implements MyCBViewHolderCreator.ObjectBannerImageUrl{
    public String coverImg;
    public String jumpValue;
    public String goodsId;
    public int jumpWay;

    /**
     * The banner view reads this value to load the picture, so the banner shows coverImg, the same
     * field that setCoverImg writes.
     */
    @Override
    public String getBannerImageUrl() {
        return coverImg;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String pic) {
        this.coverImg = pic;
    }
}
