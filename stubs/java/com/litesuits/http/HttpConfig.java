// Replacement for lite-http's HttpConfig: written from the app's callers.
package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.impl.huc.HttpUrlClient;
import com.litesuits.http.listener.GlobalHttpListener;
import com.litesuits.http.request.param.CacheMode;
import com.litesuits.http.request.param.HttpMethods;

/**
 * Fluent settings for LiteHttp; create() makes the client.
 */
public class HttpConfig {
    private final Context context;
    private boolean debugged;
    private int defaultMaxRetryTimes;
    private int connectTimeout = 20000;
    private int socketTimeout = 20000;
    private String defaultCharSet = "UTF-8";
    private HttpMethods defaultHttpMethod = HttpMethods.Get;
    private HttpUrlClient httpClient = new HttpUrlClient();
    private boolean detectNetwork;
    private GlobalHttpListener globalHttpListener;

    HttpConfig(Context context) {
        this.context = context;
    }

    public LiteHttp create() {
        return new LiteHttp(this);
    }

    /**
     * When true, every request and its outcome is logged.
     */
    public HttpConfig setDebugged(boolean debugged) {
        this.debugged = debugged;
        return this;
    }

    /**
     * Further tries after a connection failure, for requests that set none.
     */
    public HttpConfig setDefaultMaxRetryTimes(int defaultMaxRetryTimes) {
        this.defaultMaxRetryTimes = defaultMaxRetryTimes;
        return this;
    }

    public HttpConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpConfig setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
        return this;
    }

    /**
     * Accepted for the callers; requests here are never queued away.
     */
    public HttpConfig setWaitingQueueSize(int waitingQueueSize) {
        return this;
    }

    /**
     * Accepted for the callers; this replacement keeps no cache.
     */
    public HttpConfig setDefaultCacheMode(CacheMode cacheMode) {
        return this;
    }

    public HttpConfig setDefaultCharSet(String defaultCharSet) {
        this.defaultCharSet = defaultCharSet;
        return this;
    }

    public HttpConfig setDefaultHttpMethod(HttpMethods defaultHttpMethod) {
        this.defaultHttpMethod = defaultHttpMethod;
        return this;
    }

    public HttpConfig setHttpClient(HttpUrlClient httpClient) {
        this.httpClient = httpClient;
        return this;
    }

    /**
     * When true, a request fails with NetException.NetworkNotAvilable while the device has no connected network.
     */
    public HttpConfig setDetectNetwork(boolean detectNetwork) {
        this.detectNetwork = detectNetwork;
        return this;
    }

    public HttpConfig setGlobalHttpListener(GlobalHttpListener globalHttpListener) {
        this.globalHttpListener = globalHttpListener;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebugged() {
        return debugged;
    }

    public int getDefaultMaxRetryTimes() {
        return defaultMaxRetryTimes;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public String getDefaultCharSet() {
        return defaultCharSet;
    }

    public HttpMethods getDefaultHttpMethod() {
        return defaultHttpMethod;
    }

    public HttpUrlClient getHttpClient() {
        return httpClient;
    }

    public boolean isDetectNetwork() {
        return detectNetwork;
    }

    public GlobalHttpListener getGlobalHttpListener() {
        return globalHttpListener;
    }
}
