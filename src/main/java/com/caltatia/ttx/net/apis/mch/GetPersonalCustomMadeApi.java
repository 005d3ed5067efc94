package com.caltatia.ttx.net.apis.mch;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.Activity2;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

/**
 * 个性定制
 */
@HttpUri("http://api.service.example/ttx-api/3.0.2/mch/personalCustomMade/get")
public class GetPersonalCustomMadeApi extends Api<BasicListResult<Activity2>> {
}
