/*
 * POST request that starts a WeChat payment to a merchant for an amount given as text; the
 * answer's data is a map from string keys to string values.
 */
package com.caltatia.ttx.net.apis.payment;

import com.litesuits.http.annotation.HttpMethod;
import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.request.param.HttpMethods;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

import java.util.HashMap;

/**
 * 商家微信支付
 */
@HttpMethod(HttpMethods.Post)
@HttpUri("http://api.service.example/ttx-api/3.0.2/pay/user/mch/wxpay")
public class MchWeChatPaymentApi extends Api<BasicResult<HashMap<String, String>>> {

    public String mchCode;

    /**
     * 支付金额
     */
    public String money;

    public MchWeChatPaymentApi(String mchCode, String money) {
        this.mchCode = mchCode;
        this.money = money;
    }
}
