/*
 * Requests one page, chosen by pageNo, from the find/mch/list endpoint and reads the reply as a
 * non-paged BasicListResult of Activity2 items.
 */
package com.caltatia.ttx.net.apis.user.discover;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.Activity2;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

@HttpUri("http://api.shop.example/app-api/3.0.2/find/mch/list")
public class GetActivity2ListApi extends Api<BasicListResult<Activity2>> {
    public int pageNo;

    public GetActivity2ListApi(int pageNo) {
        this.pageNo = pageNo;
    }
}
