// Replacement for lite-http's HttpBody: written from the app's callers.
package com.litesuits.http.request.content;

/**
 * What a POST request writes after its headers.
 */
public abstract class HttpBody {

    public abstract String getContentType();

    public abstract byte[] getBytes();
}
