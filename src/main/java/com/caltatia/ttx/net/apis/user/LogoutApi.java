/*
 * Request with no fields for the user/logout endpoint. It extends the raw Api type, so no reply
 * type is declared.
 */
package com.caltatia.ttx.net.apis.user;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.net.Api;

@HttpUri("http://api.service.example/ttx-api/3.0.2/user/logout")
public class LogoutApi extends Api {
}
