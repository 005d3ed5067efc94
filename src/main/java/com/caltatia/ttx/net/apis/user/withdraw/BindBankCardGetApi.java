/*
 * Declares a request to read the bound bank card, parsing the response straight into a
 * BindBankCard model rather than into a wrapped result.
 */
package com.caltatia.ttx.net.apis.user.withdraw;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.BindBankCard;
import com.caltatia.ttx.net.Api;

@HttpUri(value = "http://api.mall.example/app-api/3.0.2/user/withdraw/bindBankcard/get")
public class BindBankCardGetApi extends Api<BindBankCard> {
}
