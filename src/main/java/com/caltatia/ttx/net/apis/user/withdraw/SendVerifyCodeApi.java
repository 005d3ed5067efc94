/*
 * Declares the withdrawal verification-code request; because it extends the raw Api type, no
 * result type is fixed.
 */
package com.caltatia.ttx.net.apis.user.withdraw;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.net.Api;

@HttpUri(value = "http://api.mall.example/app-api/3.0.2/user/withdraw/sendVerifyCode")
public class SendVerifyCodeApi extends Api {
}
