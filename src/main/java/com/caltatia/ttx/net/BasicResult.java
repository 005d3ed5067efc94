/*
 * Generic response envelope: isOk checks for code 0, and parse builds an envelope from a JSON
 * string with Gson.
 */
package com.caltatia.ttx.net;

import com.dalvanix.framework.common.JsonUtils;

/**
 * 接口返回的基本结构: {"code":0, "message":"", "data":...}, code为0表示成功
 */
public class BasicResult<T> {

    public int code;

    public String message;

    public T data;

    public boolean isOk() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * 解析字符串请求的返回结果, 不会返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> BasicResult<T> parse(String json) {
        BasicResult<T> result = null;
        try {
            result = new JsonUtils().getGson().fromJson(json, BasicResult.class);
        } catch (Exception e) {
        }
        // Both a parse exception (caught and dropped) and a null from Gson end here, giving a
        // result with code -1, so isOk is false.
        if (result == null) {
            result = new BasicResult<T>();
            result.code = -1;
        }
        return result;
    }
}
