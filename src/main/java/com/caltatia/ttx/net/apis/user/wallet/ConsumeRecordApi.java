/*
 * Declares the request for one page of consumption records, expecting a paged list of
 * ConsumeRecord; the caller picks the page through the constructor.
 */
package com.caltatia.ttx.net.apis.user.wallet;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.ConsumeRecord;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;

@HttpUri(value = "http://api.mall.example/app-api/3.0.2/user/wallet/consumRecord/get")
public class ConsumeRecordApi extends Api<BasicPagedListResult<ConsumeRecord>> {
    public int pageNo;

    public ConsumeRecordApi(int pageNo) {
        this.pageNo = pageNo;
    }
}
