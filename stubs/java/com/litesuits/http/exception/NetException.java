// Replacement for lite-http's NetException: written from the app's callers.
package com.litesuits.http.exception;

public enum NetException {
    /** The device reports no connected network. */
    NetworkNotAvilable,
    /** The server could not be reached or the connection broke. */
    NetworkUnstable,
    /** The network is switched off (not raised by this replacement: no network is NetworkNotAvilable). */
    NetworkDisabled,
    /** Connecting or reading timed out. */
    NetworkConnectTimeOut
}
