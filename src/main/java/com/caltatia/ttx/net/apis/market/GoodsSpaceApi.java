package com.caltatia.ttx.net.apis.market;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.CommoditySpace;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

/**
 * 商品空间接口
 */
@HttpUri(Api.basicUrl + "/shop/goodsPavilions")
public class GoodsSpaceApi extends Api<BasicListResult<CommoditySpace>> {

}
