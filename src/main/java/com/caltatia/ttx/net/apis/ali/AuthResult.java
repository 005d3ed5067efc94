/*
 * Reads the Map that an Alipay auth call returns. resultStatus is taken directly, and the result
 * string is split into &-separated key=value pairs, from which only result_code and auth_code are
 * kept.
 */
package com.caltatia.ttx.net.apis.ali;

import java.util.Map;

/**
 * 支付宝授权结果: resultStatus, 以及result中的 result_code, auth_code
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // Each pair splits at its first '=', so a value may itself contain '='. Pairs without '='
        // are skipped, other keys are ignored, and a repeated key keeps its last value.
        for (String pair : result.split("&")) {
            int index = pair.indexOf('=');
            if (index < 0) continue;
            String key = pair.substring(0, index);
            String value = pair.substring(index + 1);
            // With removeBrackets, one pair of surrounding double quotes is dropped, so "200"
            // becomes 200; a lone quote is left as it is.
            if (removeBrackets && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * 200 为授权成功
     */
    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
