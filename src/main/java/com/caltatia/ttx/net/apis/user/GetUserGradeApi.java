/*
 * Request with no fields for the user/grade endpoint. The reply is read as a BasicResult holding
 * one Grade.
 */
package com.caltatia.ttx.net.apis.user;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.Grade;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpUri("http://api.service.example/ttx-api/3.0.2/user/grade")
public class GetUserGradeApi extends Api<BasicResult<Grade>> {
}
