/*
 * Sends a message id to the message update endpoint, with the id set only through the constructor,
 * and reads the payload as Object.
 */
package com.caltatia.ttx.net.apis.user.message;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpUri("http://api.shop.example/app-api/3.0.2/user/message/update")
public class ReadMessageApi extends Api<BasicResult<Object>> {
    private String id;

    public ReadMessageApi(String id) {
        this.id = id;
    }
}
