/*
 * Declares the request that fetches the user's saved addresses, expecting a list result of Address
 * models, with no fields or overrides.
 */
package com.caltatia.ttx.net.apis.user.userInfo.address;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.Address;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

@HttpUri(value = "http://api.mall.example/app-api/3.0.2/user/userInfo/address/get")
public class AddressGetApi extends Api<BasicListResult<Address>> {

}
