/*
 * Request for popular merchants filtered by the city string, answered as a BasicListResult of
 * HotMch entries (picture, name, code).
 */
package com.caltatia.ttx.net.apis.mch;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.HotMch;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

/**
 * 热门商家
 */
@HttpUri("http://api.service.example/ttx-api/3.0.2/mch/hot/get")
public class GetHotMchApi extends Api<BasicListResult<HotMch>> {

    public String city;

    public GetHotMchApi(String city) {
        this.city = city;
    }
}
