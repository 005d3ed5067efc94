/*
 * Posts avatar and realName as a URL-encoded form with a declared UTF-8 charset to update the
 * user's info, and reads the reply as a BasicResult whose payload is a string-to-string HashMap.
 * createHttpBody builds the form from this object's fields through the model query builder, and
 * createQueryBuilder supplies the SimpleQueryBuilder behind it.
 */
package com.caltatia.ttx.net.apis.user.userInfo;

import com.litesuits.http.annotation.HttpCharSet;
import com.litesuits.http.annotation.HttpMethod;
import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.request.query.ModelQueryBuilder;
import com.litesuits.http.request.query.SimpleQueryBuilder;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

import java.util.HashMap;

@HttpMethod(HttpMethods.Post)
@HttpCharSet("UTF-8")
@HttpUri("http://api.shop.example/app-api/3.0.2/user/userInfo/update")
public class UpdateUserInfoApi extends Api<BasicResult<HashMap<String, String>>> {
    public String avatar;
    public String realName;

    public UpdateUserInfoApi(String avatar, String realName) {
        this.avatar = avatar;
        this.realName = realName;
    }

    @Override
    protected HttpBody createHttpBody() {
        // The form keys follow the field names avatar and realName, so renaming either field
        // changes what the server receives.
        return new UrlEncodedFormBody(getModelQueryBuilder().buildPrimaryPairSafely(this));
    }

    @Override
    protected ModelQueryBuilder createQueryBuilder() {
        return new SimpleQueryBuilder();
    }
}
