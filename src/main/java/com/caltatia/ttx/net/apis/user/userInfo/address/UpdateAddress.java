/*
 * Describes the address update request. It posts to the update endpoint in UTF-8 and builds a
 * URL-encoded form from its public fields the same way the add request does. It also carries an id
 * that names the address to change.
 */
package com.caltatia.ttx.net.apis.user.userInfo.address;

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

@HttpCharSet("UTF-8")
@HttpMethod(value = HttpMethods.Post)
@HttpUri(value = "http://api.mall.example/app-api/3.0.2/user/userInfo/address/update")
public class UpdateAddress extends Api<BasicResult<String>> {

    public String id;
    public String name;
    public String province;
    public String city;
    public String zone;
    public String address;
    public String zipCode;
    public String phone;
    /**
     * An int here, so it is 0 unless a constructor or caller sets it, whereas the add request
     * holds this flag as a String.
     */
    public int defaultFlag;

    /**
     * Sets only the id; the text fields stay null and defaultFlag stays 0 until they are assigned
     * directly.
     */
    public UpdateAddress(String id) {
        this.id = id;
    }

    public UpdateAddress(String id, String name, String province, String city, String zone, String address, String zipCode, String phone, int defaultFlag) {
        this.id = id;
        this.name = name;
        this.province = province;
        this.city = city;
        this.zone = zone;
        this.address = address;
        this.zipCode = zipCode;
        this.phone = phone;
        this.defaultFlag = defaultFlag;
    }

    @Override
    protected HttpBody createHttpBody() {

        // Passes this object to the query builder and sends the pairs it returns as a URL-encoded
        // form body.
        return new UrlEncodedFormBody(getModelQueryBuilder().buildPrimaryPairSafely(this));
    }

    @Override
    protected ModelQueryBuilder createQueryBuilder() {
        // Supplies a SimpleQueryBuilder as this request's builder, matching the add request.
        return new SimpleQueryBuilder();
    }
}
