// Replacement for lite-http's AbstractRequest: written from the app's callers.
package com.litesuits.http.request;

import com.litesuits.http.annotation.HttpCharSet;
import com.litesuits.http.annotation.HttpMethod;
import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.CacheMode;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.request.param.HttpParamModel;
import com.litesuits.http.request.param.HttpRichParamModel;
import com.litesuits.http.request.query.SimpleQueryBuilder;
import com.litesuits.http.response.InternalResponse;

/**
 * One request: a URL, or a param model whose @HttpUri, @HttpMethod and @HttpCharSet are read here and whose
 * fields become the query string (and, for a rich model sent by POST, also its form body).
 * Method, charset and retries left unset take the config's defaults.
 */
public abstract class AbstractRequest<T> {
    private final HttpParamModel paramModel;
    private String uri;
    private HttpMethods method;
    private String charSet;
    private int maxRetryTimes = -1;
    private HttpListener<T> httpListener;

    protected AbstractRequest(String uri) {
        this.paramModel = null;
        this.uri = uri;
    }

    protected AbstractRequest(HttpParamModel model) {
        this.paramModel = model;
        HttpUri httpUri = model.getClass().getAnnotation(HttpUri.class);
        if (httpUri != null) uri = httpUri.value();
        HttpMethod httpMethod = model.getClass().getAnnotation(HttpMethod.class);
        if (httpMethod != null) method = httpMethod.value();
        HttpCharSet httpCharSet = model.getClass().getAnnotation(HttpCharSet.class);
        if (httpCharSet != null) charSet = httpCharSet.value();
    }

    public AbstractRequest<T> setHttpListener(HttpListener<T> httpListener) {
        this.httpListener = httpListener;
        return this;
    }

    public HttpListener<T> getHttpListener() {
        return httpListener;
    }

    public AbstractRequest<T> setMethod(HttpMethods method) {
        this.method = method;
        return this;
    }

    public HttpMethods getMethod() {
        return method;
    }

    /**
     * Accepted for the callers; this replacement keeps no cache, so the request always goes to the network.
     */
    public AbstractRequest<T> setCacheMode(CacheMode cacheMode) {
        return this;
    }

    public AbstractRequest<T> setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
        return this;
    }

    /**
     * -1 when unset.
     */
    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    /**
     * null when unset.
     */
    public String getCharSet() {
        return charSet;
    }

    public String getUri() {
        return uri;
    }

    /**
     * The URI with the model's fields appended as a query string encoded with charSet.
     */
    public String getFullUri(String charSet) {
        if (paramModel == null || uri == null) return uri;
        String query = UrlEncodedFormBody.encode(paramModel instanceof HttpRichParamModel
                ? ((HttpRichParamModel<?>) paramModel).getModelQueryBuilder().buildPrimaryPairSafely(paramModel)
                : new SimpleQueryBuilder().buildPrimaryPairSafely(paramModel), charSet);
        if (query.length() == 0) return uri;
        return uri + (uri.contains("?") ? "&" : "?") + query;
    }

    /**
     * The rich model's body for a POST, else null.
     */
    public HttpBody getHttpBody(HttpMethods method) {
        if (method == HttpMethods.Post && paramModel instanceof HttpRichParamModel) {
            return ((HttpRichParamModel<?>) paramModel).getHttpBody();
        }
        return null;
    }

    /**
     * Turns a 2xx body into the result; text requests also put the body into the response's raw string.
     */
    public abstract T parse(byte[] body, String charSet, InternalResponse<T> response) throws Exception;
}
