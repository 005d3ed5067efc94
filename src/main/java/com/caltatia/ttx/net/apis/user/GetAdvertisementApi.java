/*
 * Request for the advert/index/list endpoint, filtered by a city string. The reply is read as a
 * BasicListResult of MainAdvertisement.
 */
package com.caltatia.ttx.net.apis.user;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.MainAdvertisement;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

@HttpUri("http://api.service.example/ttx-api/3.0.2/advert/index/list")
public class GetAdvertisementApi extends Api<BasicListResult<MainAdvertisement>> {

    /**
     * The city is stored as given, so null passes through unchanged.
     */
    public GetAdvertisementApi(String city) {
        this.city = city;
    }

    private String city;// 城市
}
