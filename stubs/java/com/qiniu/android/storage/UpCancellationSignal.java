// Replacement for Qiniu's UpCancellationSignal: written from the app's callers.
package com.qiniu.android.storage;

public interface UpCancellationSignal {

    boolean isCancelled();
}
