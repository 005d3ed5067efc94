/*
 * POST request that pays a merchant from the user's balance, sending the merchant code, the amount
 * as text and the payment password.
 */
package com.caltatia.ttx.net.apis.payment;

import com.litesuits.http.annotation.HttpMethod;
import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.utils.HexUtil;
import com.litesuits.http.utils.MD5Util;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

/**
 * 商家余额支付
 */
@HttpMethod(HttpMethods.Post)
@HttpUri("http://api.service.example/ttx-api/3.0.2/pay/user/mch/balance")
public class MchBalancePaymentApi extends Api<BasicResult<String>> {

    public String mchCode;

    /**
     * 支付金额
     */
    public String money;

    /**
     * 支付密码
     */
    public String password;

    public MchBalancePaymentApi(String mchCode, String money, String password) {
        this.mchCode = mchCode;
        this.money = money;
        // The field receives the hex-encoded MD5 of the typed password followed by PASSWORD_SALT,
        // not the password itself. String.format joins the two with no separator.
        this.password = HexUtil.encodeHexStr(MD5Util.md5(String.format("%s%s", password, PASSWORD_SALT)));
    }
}
