/*
 * Request for one page of featured merchants in a city, answered as a BasicPagedListResult of
 * Merchant; the constructor takes the page number first, then the city.
 */
package com.caltatia.ttx.net.apis.mch;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;

/**
 * 优质商家
 */
@HttpUri("http://api.service.example/ttx-api/3.0.2/mch/highQuality/get")
public class HighQualityApi extends Api<BasicPagedListResult<Merchant>> {

    public int pageNo;

    public String city;

    public HighQualityApi(int pageNo, String city) {
        this.pageNo = pageNo;
        this.city = city;
    }
}
