// Replacement for lite-http's ServerException: written from the app's callers.
package com.litesuits.http.exception;

public enum ServerException {
    /** A 5xx status. */
    ServerInnerError,
    /** Any other status outside 2xx. */
    ServerRejectClient
}
