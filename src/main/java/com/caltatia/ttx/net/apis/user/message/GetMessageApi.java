/*
 * Requests one page of the user's messages, with pageNo choosing the page, and reads the reply as
 * a BasicPagedListResult of Message.
 */
package com.caltatia.ttx.net.apis.user.message;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.Message;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;

@HttpUri("http://api.shop.example/app-api/3.0.2/user/message/get")
public class GetMessageApi extends Api<BasicPagedListResult<Message>> {
    public int pageNo;

    public GetMessageApi(int pageNo) {
        this.pageNo = pageNo;
    }
}
