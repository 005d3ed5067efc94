/*
 * Declares the request for one page of withdrawal records, expecting a paged list of
 * WithdrawRecord; the caller chooses the page number through the constructor.
 */
package com.caltatia.ttx.net.apis.user.wallet;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.WithdrawRecord;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;

@HttpUri(value = "http://api.mall.example/app-api/3.0.2/user/wallet/withdraw/get")
public class WithdrawRecordApi extends Api<BasicPagedListResult<WithdrawRecord>> {

    public int pageNo;

    public WithdrawRecordApi(int pageNo) {
        this.pageNo = pageNo;
    }
}
