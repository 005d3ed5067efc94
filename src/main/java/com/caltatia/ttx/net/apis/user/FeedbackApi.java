/*
 * POST request to the question/add endpoint. It carries one text content value set at
 * construction, and the reply is read as a BasicResult of Object.
 */
package com.caltatia.ttx.net.apis.user;

import com.litesuits.http.annotation.HttpMethod;
import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.request.param.HttpMethods;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpMethod(HttpMethods.Post)
@HttpUri("http://api.service.example/ttx-api/3.0.2/user/question/add")
public class FeedbackApi extends Api<BasicResult<Object>> {

    private String content;

    /**
     * The content is stored as given, with no length or null check.
     */
    public FeedbackApi(String content) {
        this.content = content;
    }
}
