// Replacement for lite-http's Json: written from the app's callers.
package com.litesuits.http.data;

import java.lang.reflect.Type;

/**
 * The JSON converter JsonRequest parses with; the app installs its own with set().
 */
public abstract class Json {
    private static Json json;

    public static Json set(Json newJson) {
        json = newJson;
        return json;
    }

    public static Json get() {
        return json;
    }

    public abstract String toJson(Object data);

    public abstract <T> T toObject(String json, Class<T> claxx);

    public abstract <T> T toObject(String json, Type claxx);

    public abstract <T> T toObject(byte[] bytes, Class<T> claxx);
}
