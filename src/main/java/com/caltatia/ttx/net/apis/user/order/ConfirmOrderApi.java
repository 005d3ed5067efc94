/*
 * Sends an order confirmation with orderId and flag, plus a password digest only when flag is
 * true.
 */
package com.caltatia.ttx.net.apis.user.order;

import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.utils.HexUtil;
import com.litesuits.http.utils.MD5Util;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpUri("http://api.shop.example/app-api/3.0.2/user/order/confirm")
public class ConfirmOrderApi extends Api<BasicResult<String>> {
    public String orderId;
    public boolean flag;
    public String password;

    public ConfirmOrderApi(String orderId, boolean flag, String password) {
        this.orderId = orderId;
        this.flag = flag;

        // When flag is false, password is never assigned and stays null; when it is true, it holds
        // the hex MD5 of the given password followed by a fixed suffix.
        if (flag) {
            this.password = HexUtil.encodeHexStr(MD5Util.md5(password + "PASSWORD_SALT_PLACEHOLDER"));
        }
    }
}
