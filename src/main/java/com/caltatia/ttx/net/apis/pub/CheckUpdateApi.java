package com.caltatia.ttx.net.apis.pub;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.Version;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

/**
 * 检查更新
 */
@HttpUri("http://api.service.example/ttx-api/3.0.2/pub/version/get")
public class CheckUpdateApi extends Api<BasicResult<Version>> {
}
