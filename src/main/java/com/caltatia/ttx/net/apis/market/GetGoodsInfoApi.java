/*
 * Request model for the goods-detail endpoint named in its HttpUri annotation; it looks the goods
 * up by id, and the answer is a BasicResult holding one Commodity.
 */
package com.caltatia.ttx.net.apis.market;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

/**
 * 商品详情
 */
@HttpUri(Api.basicUrl + "/shop/goodsInfo/get")
public class GetGoodsInfoApi extends Api<BasicResult<Commodity>> {

    /**
     * 商品id
     */
    public String id;

    public GetGoodsInfoApi(String id) {
        this.id = id;
    }
}
