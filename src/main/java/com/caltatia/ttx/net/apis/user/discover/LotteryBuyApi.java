/*
 * Sends an int id and a count num to the draw/buy endpoint and reads the reply as a BasicResult
 * with no declared payload type.
 */
package com.caltatia.ttx.net.apis.user.discover;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpUri("http://api.shop.example/app-api/3.0.2/find/draw/buy")
public class LotteryBuyApi extends Api<BasicResult> {
    public int id;
    public int num;

    public LotteryBuyApi(int id, int num) {
        this.id = id;
        this.num = num;
    }
}
