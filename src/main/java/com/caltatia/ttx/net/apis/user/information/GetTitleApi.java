/*
 * Fetches a list of titles without parameters and reads it as a BasicListResult of strings.
 */
package com.caltatia.ttx.net.apis.user.information;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

@HttpUri("http://api.shop.example/app-api/3.0.2/user/information/title/get")
public class GetTitleApi extends Api<BasicListResult<String>> {
}
