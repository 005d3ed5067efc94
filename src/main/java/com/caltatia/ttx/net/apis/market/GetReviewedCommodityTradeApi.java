/*
 * Fetches one page of the current user's already-reviewed goods; the constructor only stores the
 * page number.
 */
package com.caltatia.ttx.net.apis.market;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.MyGoodsComment;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;

/**
 * 获取自己已经评论的商品
 */
@HttpUri(Api.basicUrl + "/shop/goodsComment/completeComment/get")
public class GetReviewedCommodityTradeApi extends Api<BasicPagedListResult<MyGoodsComment>> {


    /**
     * Page number as passed in, with no lower bound enforced.
     */
    private int pageNo;

    public GetReviewedCommodityTradeApi(int number) {
        pageNo = number;
    }
}
