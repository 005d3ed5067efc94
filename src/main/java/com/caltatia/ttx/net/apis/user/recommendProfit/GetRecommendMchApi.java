/*
 * Fetches the recommendProfit mch list without parameters and reads it as a BasicListResult of
 * MyRecommendMch.
 */
package com.caltatia.ttx.net.apis.user.recommendProfit;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.MyRecommendMch;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

@HttpUri("http://api.shop.example/app-api/3.0.2/user/recommendProfit/mch/get")
public class GetRecommendMchApi extends Api<BasicListResult<MyRecommendMch>> {
}
