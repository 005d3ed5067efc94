/*
 * Request for one merchant's details by merchant code, answered as a BasicResult carrying a
 * Merchant with its slide pictures and goods.
 */
package com.caltatia.ttx.net.apis.mch;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

/**
 * 商家详情
 */
@HttpUri("http://api.service.example/ttx-api/3.0.2/mch/details/get")
public class GetDetailsApi extends Api<BasicResult<Merchant>> {

    public String mchCode;

    public GetDetailsApi(String mchCode) {
        this.mchCode = mchCode;
    }
}
