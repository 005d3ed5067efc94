// Replacement for Qiniu's ResponseInfo: written from the app's callers; the status of one upload.
package com.qiniu.android.http;

import org.json.JSONObject;

public class ResponseInfo {

    /** The upload was stopped by its UpCancellationSignal. */
    public static final int CANCELLED = -2;
    /** The upload host could not be reached or the transfer broke. */
    public static final int NETWORK_ERROR = -1;

    public final int statusCode;
    public final String error;
    /** The upload host's JSON answer ({"key":..., "hash":...}) when the upload succeeded, else null. */
    public final JSONObject response;

    public ResponseInfo(int statusCode, String error, JSONObject response) {
        this.statusCode = statusCode;
        this.error = error;
        this.response = response;
    }

    public boolean isOK() {
        return statusCode == 200;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", error:" + error + "}";
    }
}
