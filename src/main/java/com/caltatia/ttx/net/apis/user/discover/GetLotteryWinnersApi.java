/*
 * Sends a single int id to the awardWiner endpoint and reads the reply as a BasicListResult of
 * plain strings.
 */
package com.caltatia.ttx.net.apis.user.discover;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

@HttpUri("http://api.shop.example/app-api/3.0.2/find/draw/awardWiner")
public class GetLotteryWinnersApi extends Api<BasicListResult<String>> {
    public int id;

    public GetLotteryWinnersApi(int id) {
        this.id = id;
    }
}
