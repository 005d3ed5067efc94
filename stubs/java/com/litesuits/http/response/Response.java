// Replacement for lite-http's Response: written from the app's callers.
package com.litesuits.http.response;

/**
 * What a finished request hands to its listeners.
 */
public interface Response<T> {

    /** Always false: this replacement keeps no cache. */
    boolean isCacheHit();

    /** True when a 2xx response was read and turned into the result. */
    boolean isConnectSuccess();

    T getResult();

    /** The body as text, for string and JSON requests; null otherwise or when no body was read. */
    String getRawString();
}
