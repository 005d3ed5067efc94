/*
 * Request with no fields for the getQiniuToken endpoint. The reply is read as a BasicResult of
 * String.
 */
package com.caltatia.ttx.net.apis.user;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpUri("http://api.service.example/ttx-api/3.0.2/user/getQiniuToken")
public class GetQiniuTokenApi extends Api<BasicResult<String>> {
}
