// Replacement for lite-http's HttpClientException: written from the app's callers.
package com.litesuits.http.exception;

public class HttpClientException extends HttpException {
    private final ClientException exceptionType;

    public HttpClientException(ClientException type, Throwable cause) {
        super(type.toString(), cause);
        this.exceptionType = type;
    }

    public ClientException getExceptionType() {
        return exceptionType;
    }
}
