// Replacement for lite-http's HttpMethods: written from the app's callers.
package com.litesuits.http.request.param;

public enum HttpMethods {
    Get, Post
}
