/*
 * Request for the donate/notify/get endpoint that sends a hashed password. The reply is read as a
 * BasicResult wrapping the nested Result type. Result holds a Boolean flag and a content string,
 * each with a plain getter and setter.
 */
package com.caltatia.ttx.net.apis.user;

import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.utils.HexUtil;
import com.litesuits.http.utils.MD5Util;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpUri("http://api.service.example/ttx-api/3.0.2/user/donate/notify/get")
public class GetWithdrawDonateHint extends Api<BasicResult<GetWithdrawDonateHint.Result>> {

    public GetWithdrawDonateHint(String password) {
        // The password is joined with a fixed suffix, MD5-hashed and hex-encoded into 32 hex
        // characters, so only the digest is kept in the field.
        this.password = HexUtil.encodeHexStr(MD5Util.md5(password + "SALT_PLACEHOLDER"));
    }

    public String password;// 密码


    /**
     * Reply payload. Both fields are object types, so either can be null when the reply leaves it
     * out.
     */
    public static class Result {

        public Boolean notifyFlag; // true 提醒 false 不提醒

        public Boolean getNotifyFlag() {
            return notifyFlag;
        }

        public void setNotifyFlag(Boolean notifyFlag) {
            this.notifyFlag = notifyFlag;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String content; // 提醒内容

    }

}
