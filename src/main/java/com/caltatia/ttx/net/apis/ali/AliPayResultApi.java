/*
 * Sends the result text, stored unchanged in the public result field, as a form pair in a POST;
 * the reply parses as BasicResult holding a JSONObject.
 */
package com.caltatia.ttx.net.apis.ali;

import com.alibaba.fastjson.JSONObject;
import com.litesuits.http.annotation.HttpMethod;
import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.request.param.HttpMethods;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

/**
 * 反馈支付宝支付结果给服务器端
 */
@HttpUri(Api.basicUrl + "/pay/alipay/user/syn_notify_result")
@HttpMethod(HttpMethods.Post)
public class AliPayResultApi extends Api<BasicResult<JSONObject>> {

    public String result;

    public AliPayResultApi(String result) {
        this.result = result;
    }
}
