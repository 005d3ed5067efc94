// Replacement for lite-http's HttpRichParamModel: written from the app's callers.
package com.litesuits.http.request.param;

import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonRequest;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.query.ModelQueryBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A param model that also knows its query builder, its form body and its listener. Its fields (up to but
 * excluding this class) are the parameters; the JSON result type is the type argument of the subclass.
 */
public abstract class HttpRichParamModel<T> implements HttpParamModel {
    private transient HttpListener<T> httpListener;

    protected abstract ModelQueryBuilder createQueryBuilder();

    /**
     * The body sent when the request method is POST.
     */
    protected abstract HttpBody createHttpBody();

    public ModelQueryBuilder getModelQueryBuilder() {
        return createQueryBuilder();
    }

    public HttpBody getHttpBody() {
        return createHttpBody();
    }

    @SuppressWarnings("unchecked")
    public final <M extends HttpRichParamModel<T>> M setHttpListener(HttpListener<T> listener) {
        this.httpListener = listener;
        return (M) this;
    }

    public HttpListener<T> getHttpListener() {
        return httpListener;
    }

    /**
     * A JSON request for this model, typed by the nearest parameterized superclass, with this model's listener.
     */
    public JsonRequest<T> buildRequest() {
        Type type = Object.class;
        for (Class<?> c = getClass(); c != HttpRichParamModel.class; c = c.getSuperclass()) {
            if (c.getGenericSuperclass() instanceof ParameterizedType) {
                type = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
                break;
            }
        }
        JsonRequest<T> request = new JsonRequest<T>(this, type);
        request.setHttpListener(httpListener);
        return request;
    }
}
