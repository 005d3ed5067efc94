/*
 * Request for the sendCommonCode endpoint with a phone number and, optionally, an image
 * verification code. The reply is read as a BasicResult of String.
 */
package com.caltatia.ttx.net.apis.sms;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpUri("http://api.service.example/ttx-api/3.0.2/sms/sendCommonCode")
public class SendCommonCodeApi extends Api<BasicResult<String>> {

    public String phone;

    public String imageVerifyCode;

    /**
     * This constructor leaves imageVerifyCode null, for calls made without an image code.
     */
    public SendCommonCodeApi(String phone) {
        this.phone = phone;
    }

    public SendCommonCodeApi(String phone, String imageVerifyCode) {
        this.phone = phone;
        this.imageVerifyCode = imageVerifyCode;
    }

}
