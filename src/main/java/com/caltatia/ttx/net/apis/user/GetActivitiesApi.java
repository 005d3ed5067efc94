/*
 * Request for the activity/index endpoint, filtered by a city string. The reply is read as a
 * BasicResult holding one Activity.
 */
package com.caltatia.ttx.net.apis.user;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.Activity;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpUri("http://api.service.example/ttx-api/3.0.2/activity/index")
public class GetActivitiesApi extends Api<BasicResult<Activity>> {

    /**
     * The city is stored as given, so null passes through unchanged.
     */
    public GetActivitiesApi(String city) {
        this.city = city;
    }

    private String city;// 城市
}
