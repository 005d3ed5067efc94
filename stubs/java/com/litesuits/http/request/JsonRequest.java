// Replacement for lite-http's JsonRequest: written from the app's callers.
package com.litesuits.http.request;

import com.litesuits.http.data.Json;
import com.litesuits.http.data.TypeToken;
import com.litesuits.http.request.param.HttpParamModel;
import com.litesuits.http.response.InternalResponse;

import java.lang.reflect.Type;

/**
 * Parses the body with the installed Json into the requested type.
 */
public class JsonRequest<T> extends AbstractRequest<T> {
    private final Type resultType;

    public JsonRequest(HttpParamModel model, TypeToken<T> typeToken) {
        this(model, typeToken.getType());
    }

    public JsonRequest(HttpParamModel model, Type resultType) {
        super(model);
        this.resultType = resultType;
    }

    @Override
    public T parse(byte[] body, String charSet, InternalResponse<T> response) throws Exception {
        String raw = new String(body, charSet);
        response.setRawString(raw);
        return Json.get().<T>toObject(raw, resultType);
    }
}
