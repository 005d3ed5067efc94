// Replacement for lite-http's CacheMode: written from the app's callers.
package com.litesuits.http.request.param;

/**
 * Accepted by requests and the config; this replacement keeps no cache, so every mode reads the network.
 */
public enum CacheMode {
    NetOnly, NetFirst, CacheFirst
}
