/*
 * Requests one page of comments for a goods id, optionally with a page size other than the Api
 * default.
 */
package com.caltatia.ttx.net.apis.market;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.GoodsComment;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;

/**
 * 获取商品评论列表api
 */
@HttpUri(Api.basicUrl + "/shop/goodsComment/get")
public class GetGoodsCommentApi extends Api<BasicPagedListResult<GoodsComment>> {
    /**
     * 商品id
     */
    public String id;

    /**
     * 页码
     */
    public int pageNo;

    public GetGoodsCommentApi(String goodsId, int pageNum) {
        id = goodsId;
        pageNo = pageNum;
    }

    /**
     * Overwrites the pageSize inherited from Api for this request only; the two-argument form
     * keeps GeneralApplication.PAGE_SIZE.
     */
    public GetGoodsCommentApi(String goodsId, int pageNum, int pageSize) {
        id = goodsId;
        pageNo = pageNum;
        this.pageSize = pageSize;
    }
}
