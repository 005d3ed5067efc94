/*
 * Copies resultStatus and result out of the Map returned by the Alipay payment call; a null Map
 * leaves both fields null.
 */
package com.caltatia.ttx.net.apis.ali;

import java.util.Map;

/**
 * 支付宝支付结果(PayTask.payV2返回的Map: resultStatus, result)
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        // result is kept as the raw string, unparsed.
        result = rawResult.get("result");
    }

    /**
     * 9000 为支付成功
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
