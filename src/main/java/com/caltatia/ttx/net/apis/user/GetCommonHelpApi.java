/*
 * Request with no fields for the question/common/get endpoint. The reply is read as a
 * BasicListResult of CommonHelp entries.
 */
package com.caltatia.ttx.net.apis.user;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.CommonHelp;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

@HttpUri("http://api.service.example/ttx-api/3.0.2/user/question/common/get")
public class GetCommonHelpApi extends Api<BasicListResult<CommonHelp>> {
}
