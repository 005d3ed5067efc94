/*
 * Paged request for the order/get endpoint. It carries a page number and a searchFlag integer, and
 * the reply is read as a BasicPagedListResult of Order.
 */
package com.caltatia.ttx.net.apis.user;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.Order;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;

@HttpUri("http://api.service.example/ttx-api/3.0.2/user/order/get")
public class GetOrderApi extends Api<BasicPagedListResult<Order>> {

    /**
     * Both values are stored as given, with no range check on pageNo or searchFlag.
     */
    public GetOrderApi(int pageNo, int searchFlag) {
        this.pageNo = pageNo;
        this.searchFlag = searchFlag;
    }

    private int pageNo;// 页码


    private int searchFlag;

}
