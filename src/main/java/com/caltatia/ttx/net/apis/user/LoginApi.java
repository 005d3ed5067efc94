/*
 * POST request to the user/login endpoint with a phone number, a hashed password and a device
 * token. It replaces the request body with a URL-encoded form built from this object's own fields
 * through a SimpleQueryBuilder. The reply is read as a BasicResult holding a User.
 */
package com.caltatia.ttx.net.apis.user;

import com.litesuits.http.annotation.HttpMethod;
import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.request.query.ModelQueryBuilder;
import com.litesuits.http.request.query.SimpleQueryBuilder;
import com.litesuits.http.utils.HexUtil;
import com.litesuits.http.utils.MD5Util;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpMethod(HttpMethods.Post)
@HttpUri("http://api.service.example/ttx-api/3.0.2/user/login")
public class LoginApi extends Api<BasicResult<User>> {

    public LoginApi(String phone, String password, String deviceToken) {
        this.phone = phone;
        // Joining with a fixed suffix, MD5-hashing and hex-encoding gives 32 hex characters, so
        // the form carries only the digest. A null password is hashed as the text "null" plus the
        // suffix.
        this.password = HexUtil.encodeHexStr(MD5Util.md5(password + "SALT_PLACEHOLDER"));
        this.deviceToken = deviceToken;
    }

    public String phone;

    public String password;

    public String deviceToken;

    /**
     * The body is built from the name and value pairs that the model query builder produces for
     * this instance, so it depends on createQueryBuilder below.
     */
    @Override
    protected HttpBody createHttpBody() {
        return new UrlEncodedFormBody(getModelQueryBuilder().buildPrimaryPairSafely(this));
    }

    /**
     * This supplies the SimpleQueryBuilder that getModelQueryBuilder uses when createHttpBody
     * turns the fields into form pairs.
     */
    @Override
    protected ModelQueryBuilder createQueryBuilder() {
        return new SimpleQueryBuilder();
    }
}
