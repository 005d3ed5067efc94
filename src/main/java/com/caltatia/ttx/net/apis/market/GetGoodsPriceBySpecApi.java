/*
 * Request for the price of a goods item under the chosen specs, sent as one JSON string; the
 * answer's data is a fastjson JSONObject.
 */
package com.caltatia.ttx.net.apis.market;

import com.alibaba.fastjson.JSONObject;
import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

/**
 * 按所选规格查询商品价格
 */
@HttpUri(Api.basicUrl + "/shop/goodsPrice/get")
public class GetGoodsPriceBySpecApi extends Api<BasicResult<JSONObject>> {

    /**
     * {"id":商品id, "specs":{规格属性名:规格值, ...}}
     */
    public String json;

    public GetGoodsPriceBySpecApi(String json) {
        this.json = json;
    }
}
