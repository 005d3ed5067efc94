/*
 * Declares the request for one page of feedback records, expecting a paged list of FeedbackRecord;
 * the caller chooses the page number through the constructor.
 */
package com.caltatia.ttx.net.apis.user.wallet;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.FeedbackRecord;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;

@HttpUri(value = "http://api.mall.example/app-api/3.0.2/user/wallet/feedback/get")
public class FeedbackRecordApi extends Api<BasicPagedListResult<FeedbackRecord>> {

    public int pageNo;

    public FeedbackRecordApi(int pageNo) {
        this.pageNo = pageNo;
    }
}
