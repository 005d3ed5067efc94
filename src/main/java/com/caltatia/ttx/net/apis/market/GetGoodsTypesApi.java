package com.caltatia.ttx.net.apis.market;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.GoodsType;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

/**
 * 商品类型
 */
@HttpUri(Api.basicUrl + "/shop/goodsType/get")
public class GetGoodsTypesApi extends Api<BasicListResult<GoodsType>> {
}
