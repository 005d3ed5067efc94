/*
 * Request with no fields for the recomendInfo/get endpoint. The reply is read as a BasicResult
 * holding a HashMap of string keys and values.
 */
package com.caltatia.ttx.net.apis.user;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

import java.util.HashMap;

@HttpUri("http://api.service.example/ttx-api/3.0.2/user/recomendInfo/get")
public class GetRecomendInfo extends Api<BasicResult<HashMap<String, String>>> {

}
