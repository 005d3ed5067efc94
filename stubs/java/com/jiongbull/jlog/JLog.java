// Replacement for JLog's JLog: written from the app's callers, logs through android.util.Log.
package com.jiongbull.jlog;

import android.content.Context;
import android.util.Log;

public class JLog {
    private static boolean debug = true;

    public static void init(Context context) {
        init(context, true);
    }

    public static void init(Context context, boolean isDebug) {
        debug = isDebug;
    }

    public static void v(String tag, String msg) {
        if (debug) Log.v(tag, String.valueOf(msg));
    }

    public static void v(String tag, String format, Object... args) {
        if (debug) Log.v(tag, String.format(format, args));
    }
}
