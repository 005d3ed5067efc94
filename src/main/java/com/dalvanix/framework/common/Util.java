package com.dalvanix.framework.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dalvanix.framework.context.GeneralApplication;

public class Util {

    /**
     * 获取versionName, or null when the package cannot be read.
     */
    public static String getApplicaitonVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Hides the soft keyboard from whichever view of the activity holds it; nothing happens when no
     * view has focus.
     */
    public static void closeInputMethod(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses view and shows the soft keyboard for it.
     */
    public static void showInputMethod(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * When the activity draws under a translucent status bar, moves the view's content down by the
     * status bar height (and makes a fixed-height view that much taller). Otherwise does nothing.
     */
    public static void fitHintStatusBar(View view) {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                || !(view.getContext() instanceof Activity)) {
            return;
        }
        int flags = ((Activity) view.getContext()).getWindow().getAttributes().flags;
        if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
            return;
        }
        int resourceId = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resourceId > 0 ? view.getResources().getDimensionPixelSize(resourceId) : 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            view.setLayoutParams(params);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Pages of GeneralApplication.PAGE_SIZE the adapter already holds; a part page counts as one,
     * so the next request (getPage + 1) asks for the page after it.
     */
    public static int getPage(BasicAdapter<?> adapter) {
        return (adapter.getCount() + GeneralApplication.PAGE_SIZE - 1) / GeneralApplication.PAGE_SIZE;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
