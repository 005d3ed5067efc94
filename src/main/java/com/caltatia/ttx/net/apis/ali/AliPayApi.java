/*
 * Posts an order id to the Alipay pay endpoint; the public orderId field becomes a form pair, and
 * the reply parses as BasicResult holding a JSONObject.
 */
package com.caltatia.ttx.net.apis.ali;

import com.alibaba.fastjson.JSONObject;
import com.litesuits.http.annotation.HttpMethod;
import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.request.param.HttpMethods;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpUri(Api.basicUrl + "/pay/alipay/user/pay")
@HttpMethod(HttpMethods.Post)
public class AliPayApi extends Api<BasicResult<JSONObject>> {

    public String orderId;

    /**
     * @param orderId 订单号
     */
    public AliPayApi(String orderId) {
        this.orderId = orderId;
    }

}
