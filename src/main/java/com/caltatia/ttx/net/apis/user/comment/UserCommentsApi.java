/*
 * Requests one page of the user's comments, with pageNo choosing the page, and reads the reply as
 * a BasicPagedListResult of CommercialTenantComment.
 */
package com.caltatia.ttx.net.apis.user.comment;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.CommercialTenantComment;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;

@HttpUri("http://api.shop.example/app-api/3.0.2/user/comment/userComments/get")
public class UserCommentsApi extends Api<BasicPagedListResult<CommercialTenantComment>> {
    public int pageNo;

    public UserCommentsApi(int pageNo) {
        this.pageNo = pageNo;
    }
}
