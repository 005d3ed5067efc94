/*
 * Requests one page, chosen by pageNo, of RecommendEarnings for the given targetMchCode. Both
 * fields are private and set only by the constructor, and the reply is read as a paged list.
 */
package com.caltatia.ttx.net.apis.user.recommendProfit;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.RecommendEarnings;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;

@HttpUri("http://api.shop.example/app-api/3.0.2/user/recommendProfit/get")
public class GetRecommendProfitApi extends Api<BasicPagedListResult<RecommendEarnings>> {
    private int pageNo;
    private String targetMchCode;

    public GetRecommendProfitApi(int pageNo, String targetMchCode) {
        this.pageNo = pageNo;
        this.targetMchCode = targetMchCode;
    }
}
