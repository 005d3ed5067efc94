/*
 * Request for the findPassword endpoint. It carries a phone number, a verification code and a
 * password that is hashed on construction, so the plain password is never stored in a field.
 */
package com.caltatia.ttx.net.apis.user;

import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.utils.HexUtil;
import com.litesuits.http.utils.MD5Util;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpUri("http://api.service.example/ttx-api/3.0.2/user/findPassword")
public class FindPasswordApi extends Api<BasicResult<String>> {

    public FindPasswordApi(String phone, String password, String verifyCode) {
        this.verifyCode = verifyCode;
        this.phone = phone;
        // The password is joined with a fixed suffix, MD5-hashed and hex-encoded, giving 32 hex
        // characters. A null password becomes the text "null" before the suffix is added.
        this.password = HexUtil.encodeHexStr(MD5Util.md5(password + "SALT_PLACEHOLDER"));
    }

    private String verifyCode;// 验证码
    private String phone;// 手机号
    private String password;// 密码

}
