/*
 * Fetches the spec list for one goods id, held in a private field and set only by the constructor.
 */
package com.caltatia.ttx.net.apis.market;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.GoodsSpec;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

@HttpUri(Api.basicUrl + "/shop/goodsSpec/get")
public class GetGoodsSpecApi extends Api<BasicListResult<GoodsSpec>> {

    /**
     * 商品id
     */
    private String id;

    public GetGoodsSpecApi(String id) {
        this.id = id;
    }
}
