// Replacement for Qiniu's UpProgressHandler: written from the app's callers.
package com.qiniu.android.storage;

public interface UpProgressHandler {

    void progress(String key, double percent);
}
