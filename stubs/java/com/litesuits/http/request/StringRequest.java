// Replacement for lite-http's StringRequest: written from the app's callers.
package com.litesuits.http.request;

import com.litesuits.http.request.param.HttpParamModel;
import com.litesuits.http.response.InternalResponse;

/**
 * The result is the body as text.
 */
public class StringRequest extends AbstractRequest<String> {

    public StringRequest(HttpParamModel model) {
        super(model);
    }

    @Override
    public String parse(byte[] body, String charSet, InternalResponse<String> response) throws Exception {
        String raw = new String(body, charSet);
        response.setRawString(raw);
        return raw;
    }
}
