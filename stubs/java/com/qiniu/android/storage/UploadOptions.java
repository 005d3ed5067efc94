// Replacement for Qiniu's UploadOptions: written from the app's callers (custom params and crc check are not used).
package com.qiniu.android.storage;

import java.util.Map;

public class UploadOptions {

    final String mimeType;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.mimeType = mimeType;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
