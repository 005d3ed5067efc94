/*
 * Reads a JSON response as a map; success means code 0, and a missing code also reads as 0.
 */
package com.caltatia.ttx.net;

import com.alibaba.fastjson.JSONObject;

public class MapResult extends JSONObject {
    public boolean isSuccessful() {
        return getResultCode() == 0;
    }

    public int getResultCode() {
        return getIntValue("code");
    }

    public String getMessage() {
        return getString("message");
    }
}
