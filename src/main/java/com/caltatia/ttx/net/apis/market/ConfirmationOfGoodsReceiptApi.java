/*
 * Posts one order id to the order update endpoint to confirm receipt; the reply is read as a
 * BasicResult with no type argument.
 */
package com.caltatia.ttx.net.apis.market;

import com.litesuits.http.annotation.HttpMethod;
import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.request.param.HttpMethods;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

/**
 * 确认收货
 */
@HttpMethod(HttpMethods.Post)
@HttpUri(Api.basicUrl + "/shop/order/update")
public class ConfirmationOfGoodsReceiptApi extends Api<BasicResult> {


    /**
     * 订单id
     */
    private String orderId;

    /**
     * The id is kept as given, with no check for null or empty.
     */
    public ConfirmationOfGoodsReceiptApi(String id) {
        orderId = id;
    }
}
