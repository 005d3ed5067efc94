// Replacement for lite-http's HttpListener: written from the app's callers.
package com.litesuits.http.listener;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

/**
 * Request callbacks, all run on the main thread in the order onStart, onSuccess or onFailure, onEnd.
 */
public abstract class HttpListener<Data> {

    public void onStart(AbstractRequest<Data> request) {
    }

    public void onSuccess(Data data, Response<Data> response) {
    }

    public void onFailure(HttpException e, Response<Data> response) {
    }

    public void onEnd(Response<Data> response) {
    }
}
