package com.caltatia.ttx.net.apis.market;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

/**
 * 获取轮播图
 */
@HttpUri(Api.basicUrl + "/shop/bannerGoods/get")
public class GetBannerApi extends Api<BasicListResult<Commodity>> {

}
