/*
 * Declares the request for one page of balance payment records, parsed as a paged list of
 * BalancePayRecord; the page number comes from the constructor.
 */
package com.caltatia.ttx.net.apis.user.wallet;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.BalancePayRecord;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;

@HttpUri(value = "http://api.mall.example/app-api/3.0.2/user/wallet/balancePay/get")
public class BalancePayApi extends Api<BasicPagedListResult<BalancePayRecord>> {

    /**
     * Page number given at construction; it has no accessor in this class.
     */
    private int pageNo;

    public BalancePayApi(int pageNo) {
        this.pageNo = pageNo;
    }
}
