/*
 * Request for one page of a merchant's comments, answered as a BasicPagedListResult of
 * CommercialTenantComment.
 */
package com.caltatia.ttx.net.apis.mch;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.CommercialTenantComment;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;

/**
 * 商家评论
 */
@HttpUri("http://api.service.example/ttx-api/3.0.2/mch/comment/get")
public class CommentApi extends Api<BasicPagedListResult<CommercialTenantComment>> {

    public String mchCode;

    public int pageNo;

    public CommentApi(String mchCode, int pageNo, int pageSize) {
        this.mchCode = mchCode;
        this.pageNo = pageNo;
        // pageSize is a field inherited from Api, set here from the third argument.
        this.pageSize = pageSize;
    }
}
