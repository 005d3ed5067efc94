/*
 * Declares the withdrawal request, which holds an amount and a password that the constructor
 * hashes before storing.
 */
package com.caltatia.ttx.net.apis.user.withdraw;

import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.utils.HexUtil;
import com.litesuits.http.utils.MD5Util;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpUri(value = "http://api.mall.example/app-api/3.0.2/user/withdraw/add")
public class WithdrawApi extends Api<BasicResult<String>> {
    public String password;
    public String withdrawAmount;

    public WithdrawApi(String password, String withdrawAmount) {
        // Appends a fixed suffix to the password, takes the MD5 digest and hex-encodes it, so the
        // field holds a 32-character hex string; a null password is turned into the text "null"
        // before hashing.
        this.password = HexUtil.encodeHexStr(MD5Util.md5(password+"YOUR_PASSWORD_SALT"));
        this.withdrawAmount = withdrawAmount;
    }
}
