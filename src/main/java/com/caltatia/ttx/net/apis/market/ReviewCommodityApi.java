/*
 * Posts a comment text for one id; both values are stored unchanged in private fields by the
 * constructor.
 */
package com.caltatia.ttx.net.apis.market;

import com.litesuits.http.annotation.HttpMethod;
import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.request.param.HttpMethods;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

/**
 * 评论商品
 */
@HttpMethod(HttpMethods.Post)
@HttpUri(Api.basicUrl + "/shop/goodsComment/add")
public class ReviewCommodityApi extends Api<BasicResult> {



    /**
     * The comment parameter is stored in content; there is no check for null or empty text.
     */
    public ReviewCommodityApi(String id, String comment) {
        this.id = id;
        this.content = comment;

    }

    /**
     * 被评论的id
     */
    private String id;

    /**
     * 评论信息
     */
    private String content;
}
