// Replacement for lite-http's ClientException: written from the app's callers.
package com.litesuits.http.exception;

public enum ClientException {
    /** The model names no URL. */
    UrlIsNull,
    /** The request could not be built or its response could not be parsed. */
    SomethingWrong
}
