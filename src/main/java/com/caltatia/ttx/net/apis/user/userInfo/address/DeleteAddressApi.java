/*
 * Declares the request that deletes one address by id; the only constructor takes that id and
 * stores it in a public field.
 */
package com.caltatia.ttx.net.apis.user.userInfo.address;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpUri(value = "http://api.mall.example/app-api/3.0.2/user/userInfo/address/delete")
public class DeleteAddressApi extends Api<BasicResult<String>> {

    public String id;

    public DeleteAddressApi(String id) {
        this.id = id;
    }
}
