/*
 * Request for one page of a merchant's goods, selected by merchant code and page number, answered
 * as a BasicPagedListResult of Commodity.
 */
package com.caltatia.ttx.net.apis.mch;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;

/**
 * 商家的商品
 */
@HttpUri("http://api.service.example/ttx-api/3.0.2/mch/goods/get")
public class GetGoodsApi extends Api<BasicPagedListResult<Commodity>> {

    public String mchCode;

    public int pageNo;

    public GetGoodsApi(String mchCode, int pageNo) {
        this.mchCode = mchCode;
        this.pageNo = pageNo;
    }
}
