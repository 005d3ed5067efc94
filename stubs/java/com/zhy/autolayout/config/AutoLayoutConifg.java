// Replacement for AndroidAutoLayout's AutoLayoutConifg: written from the app's callers.
package com.zhy.autolayout.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The design size (manifest meta-data design_width / design_height, in px) and the screen size that
 * layout sizes are scaled between.
 */
public class AutoLayoutConifg {
    private static final AutoLayoutConifg INSTANCE = new AutoLayoutConifg();
    private boolean useDeviceSize;
    private int designWidth, designHeight;

    public static AutoLayoutConifg getInstance() {
        return INSTANCE;
    }

    /** Scale to the whole display, not only the part the app window gets. */
    public AutoLayoutConifg useDeviceSize() {
        useDeviceSize = true;
        return this;
    }

    public int getDesignWidth(Context context) {
        readDesignSize(context);
        return designWidth;
    }

    public int getDesignHeight(Context context) {
        readDesignSize(context);
        return designHeight;
    }

    /**
     * The screen size is read from the display on every call, so it follows rotation and window
     * changes; the library's config reads it once, when it is initialised.
     */
    public int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private DisplayMetrics metrics(Context context) {
        if (!useDeviceSize) return context.getResources().getDisplayMetrics();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    private void readDesignSize(Context context) {
        if (designWidth != 0) return;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            designWidth = Integer.parseInt(String.valueOf(meta.get("design_width")));
            designHeight = Integer.parseInt(String.valueOf(meta.get("design_height")));
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            throw new RuntimeException("you must set design_width and design_height in your manifest file.", e);
        }
    }
}
