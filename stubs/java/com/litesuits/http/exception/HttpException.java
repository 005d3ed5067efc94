// Replacement for lite-http's HttpException: written from the app's callers.
package com.litesuits.http.exception;

/**
 * Why a request failed: a network, client or server problem.
 */
public abstract class HttpException extends Exception {

    protected HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
