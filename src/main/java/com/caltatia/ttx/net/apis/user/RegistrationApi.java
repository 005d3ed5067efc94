/*
 * Request for the user/register endpoint with a phone number, a verification code and a password
 * that is hashed before it is stored. The reply is read as a BasicResult of String.
 */
package com.caltatia.ttx.net.apis.user;

import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.utils.HexUtil;
import com.litesuits.http.utils.MD5Util;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpUri("http://api.service.example/ttx-api/3.0.2/user/register")
public class RegistrationApi extends Api<BasicResult<String>> {

    public RegistrationApi(String phone, String password, String verifyCode) {
        this.phone = phone;
        // The password is joined with a fixed suffix, MD5-hashed and hex-encoded, giving 32 hex
        // characters. A null password is hashed as the text "null" plus the suffix.
        this.password = HexUtil.encodeHexStr(MD5Util.md5(password + "SALT_PLACEHOLDER"));
        this.verifyCode = verifyCode;
    }

    public String phone;

    public String password;

    public String verifyCode;

}
