// Replacement for lite-http's LiteHttp: written from the app's callers.
package com.litesuits.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;
import com.litesuits.http.listener.GlobalHttpListener;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.JsonRequest;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.request.param.HttpRichParamModel;
import com.litesuits.http.response.InternalResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on worker threads and reports to their listeners on the main thread:
 * onStart, then onSuccess or onFailure (followed by the global listener's), then onEnd.
 */
public class LiteHttp {
    private static final String TAG = "LiteHttp";
    /**
     * An unbounded cached pool, so every request starts at once, with no concurrency limit or
     * waiting queue like the executor in lite-http.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final HttpConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    LiteHttp(HttpConfig config) {
        this.config = config;
    }

    public static HttpConfig build(Context context) {
        return new HttpConfig(context);
    }

    public HttpConfig getConfig() {
        return config;
    }

    /**
     * Sends the model as a JSON request typed by the model's type argument, to the model's listener.
     */
    public <T> JsonRequest<T> executeAsync(HttpRichParamModel<T> model) {
        JsonRequest<T> request = model.buildRequest();
        executeAsync(request);
        return request;
    }

    public <T> void executeAsync(final AbstractRequest<T> request) {
        final HttpListener<T> listener = request.getHttpListener();
        final InternalResponse<T> response = new InternalResponse<T>();
        // The parameters are read now, on the caller's thread.
        final HttpMethods method = request.getMethod() != null ? request.getMethod() : config.getDefaultHttpMethod();
        final String charSet = request.getCharSet() != null ? request.getCharSet() : config.getDefaultCharSet();
        final int maxRetryTimes = request.getMaxRetryTimes() >= 0 ? request.getMaxRetryTimes()
                : config.getDefaultMaxRetryTimes();
        final String uri = request.getFullUri(charSet);
        final HttpBody body = request.getHttpBody(method);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStart(request);
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                perform(request, uri, method, body, charSet, maxRetryTimes, response);
                if (config.isDebugged()) {
                    Log.d(TAG, method + " " + uri + " -> " + response.getHttpStatus(), response.getException());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(listener, response);
                    }
                });
            }
        });
    }

    private <T> void perform(AbstractRequest<T> request, String uri, HttpMethods method, HttpBody body,
                             String charSet, int maxRetryTimes, InternalResponse<T> response) {
        try {
            if (uri == null) throw new HttpClientException(ClientException.UrlIsNull, null);
            URL url = new URL(uri);
            if (config.isDetectNetwork() && !isNetworkConnected()) {
                throw new HttpNetException(NetException.NetworkNotAvilable, null);
            }
            byte[] data;
            for (int tries = 0; ; tries++) {
                try {
                    data = config.getHttpClient().connect(url, method, body, config.getConnectTimeout(),
                            config.getSocketTimeout(), response);
                    break;
                } catch (IOException e) {
                    if (tries >= maxRetryTimes) {
                        throw new HttpNetException(e instanceof SocketTimeoutException
                                ? NetException.NetworkConnectTimeOut : NetException.NetworkUnstable, e);
                    }
                }
            }
            HttpStatus status = response.getHttpStatus();
            if (!status.isSuccess()) {
                throw new HttpServerException(status.getCode() >= 500
                        ? ServerException.ServerInnerError : ServerException.ServerRejectClient, status);
            }
            response.setResult(request.parse(data, charSet, response));
        } catch (HttpException e) {
            response.setException(e);
        } catch (Exception e) {
            response.setException(new HttpClientException(ClientException.SomethingWrong, e));
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) config.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private <T> void deliver(HttpListener<T> listener, InternalResponse<T> response) {
        GlobalHttpListener global = config.getGlobalHttpListener();
        HttpException e = response.getException();
        if (e == null) {
            if (listener != null) listener.onSuccess(response.getResult(), response);
            if (global != null) global.onSuccess(response.getResult(), response);
        } else {
            if (listener != null) listener.onFailure(e, response);
            if (global != null) global.onFailure(e, response);
        }
        if (listener != null) listener.onEnd(response);
    }
}
