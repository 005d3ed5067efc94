/*
 * Sends a POST that adds a comment, with id and content in a URL-encoded form body, and reads the
 * reply as a BasicResult carrying a String. createHttpBody turns this object's own fields into
 * form pairs through the model query builder, and createQueryBuilder supplies the
 * SimpleQueryBuilder behind it.
 */
package com.caltatia.ttx.net.apis.user.comment;

import com.litesuits.http.annotation.HttpMethod;
import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.request.query.ModelQueryBuilder;
import com.litesuits.http.request.query.SimpleQueryBuilder;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpMethod(HttpMethods.Post)
@HttpUri("http://api.shop.example/app-api/3.0.2/user/comment/add")
public class AddCommentApi extends Api<BasicResult<String>> {
    public String id;
    public String content;

    public AddCommentApi(String id, String content) {
        this.id = id;
        this.content = content;
    }

    @Override
    protected HttpBody createHttpBody() {
        // The pairs come from this instance's fields, so renaming id or content changes the form
        // keys the server receives.
        return new UrlEncodedFormBody(getModelQueryBuilder().buildPrimaryPairSafely(this));
    }

    @Override
    protected ModelQueryBuilder createQueryBuilder() {
        return new SimpleQueryBuilder();
    }
}
