// Replacement for lite-http's HttpServerException: written from the app's callers.
package com.litesuits.http.exception;

import com.litesuits.http.data.HttpStatus;

public class HttpServerException extends HttpException {
    private final ServerException exceptionType;
    private final HttpStatus httpStatus;

    public HttpServerException(ServerException type, HttpStatus httpStatus) {
        super(type + " " + httpStatus, null);
        this.exceptionType = type;
        this.httpStatus = httpStatus;
    }

    public ServerException getExceptionType() {
        return exceptionType;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
