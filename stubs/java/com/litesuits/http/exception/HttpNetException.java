// Replacement for lite-http's HttpNetException: written from the app's callers.
package com.litesuits.http.exception;

public class HttpNetException extends HttpException {
    private final NetException exceptionType;

    public HttpNetException(NetException type, Throwable cause) {
        super(type.toString(), cause);
        this.exceptionType = type;
    }

    public NetException getExceptionType() {
        return exceptionType;
    }
}
