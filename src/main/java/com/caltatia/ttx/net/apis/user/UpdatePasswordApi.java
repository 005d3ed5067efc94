/*
 * Request for the updatePassword endpoint. It carries the old and new passwords, each hashed the
 * same way at construction, and the reply is read as a BasicResult of String.
 */
package com.caltatia.ttx.net.apis.user;

import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.utils.HexUtil;
import com.litesuits.http.utils.MD5Util;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpUri("http://api.service.example/ttx-api/3.0.2/user/updatePassword")
public class UpdatePasswordApi extends Api<BasicResult<String>> {
    
    public UpdatePasswordApi(String oldPassword, String newPassword) {
        // Both values get the same suffix, MD5 and hex step, so equal inputs always give equal
        // 32-character digests.
        this.oldPassword = HexUtil.encodeHexStr(MD5Util.md5(oldPassword + "SALT_PLACEHOLDER"));
        this.newPassword = HexUtil.encodeHexStr(MD5Util.md5(newPassword + "SALT_PLACEHOLDER"));
    }

    public String oldPassword;// 旧密码

    public String newPassword;// 新密码
}
