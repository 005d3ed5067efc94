// Replacement for lite-http's response holder: written from the app's callers.
package com.litesuits.http.response;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.HttpException;

public class InternalResponse<T> implements Response<T> {
    private HttpStatus httpStatus;
    private String rawString;
    private T result;
    private HttpException exception;

    @Override
    public boolean isCacheHit() {
        // Fixed false in this stub, unlike lite-http, where a response served from its cache
        // reports true.
        return false;
    }

    @Override
    public boolean isConnectSuccess() {
        return exception == null && httpStatus != null && httpStatus.isSuccess();
    }

    @Override
    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String getRawString() {
        return rawString;
    }

    public void setRawString(String rawString) {
        this.rawString = rawString;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(HttpStatus httpStatus) {
        this.httpStatus = httpStatus;
    }

    public HttpException getException() {
        return exception;
    }

    public void setException(HttpException exception) {
        this.exception = exception;
    }
}
