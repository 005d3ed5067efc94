package com.caltatia.ttx.shangcheng;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.MainAdvertisement;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

/***
 * 功能描述：获取活动页面广告图
 */

@HttpUri("http://api.mall.example/ttx-api/3.0.2/activity/index/getGoodsActivity")
public class HuoDongBannerApi extends Api<BasicListResult<MainAdvertisement>>{

}
