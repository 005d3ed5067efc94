// Replacement for lite-http's GlobalHttpListener: written from the app's callers.
package com.litesuits.http.listener;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

/**
 * Told about every request's outcome on the main thread, after the request's own onSuccess or onFailure.
 */
public abstract class GlobalHttpListener {

    public abstract void onSuccess(Object data, Response<?> response);

    public abstract void onFailure(HttpException e, Response<?> response);
}
