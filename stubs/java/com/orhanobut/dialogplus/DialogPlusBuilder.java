// Replacement for DialogPlus's DialogPlusBuilder (older 1.x API the app uses): written from the app's callers.
package com.orhanobut.dialogplus;

import android.content.Context;
import android.view.Gravity;

public class DialogPlusBuilder {
    final Context context;
    /**
     * There is no default holder here, so create() without setContentHolder fails with a
     * NullPointerException, whereas DialogPlus falls back to a list holder.
     */
    ViewHolder holder;
    boolean cancelable = true;
    int gravity = Gravity.BOTTOM;
    int[] padding;
    final int[] margin = new int[4];
    int backgroundColorResId = android.R.color.white;

    DialogPlusBuilder(Context context) {
        this.context = context;
    }

    public DialogPlusBuilder setContentHolder(ViewHolder holder) {
        this.holder = holder;
        return this;
    }

    /** Whether back and a tap outside the content close the dialog. */
    public DialogPlusBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogPlusBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public DialogPlusBuilder setPadding(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
        return this;
    }

    public DialogPlusBuilder setMargin(int left, int top, int right, int bottom) {
        margin[0] = left;
        margin[1] = top;
        margin[2] = right;
        margin[3] = bottom;
        return this;
    }

    public DialogPlusBuilder setBackgroundColorResourceId(int colorResId) {
        backgroundColorResId = colorResId;
        return this;
    }

    public DialogPlus create() {
        return new DialogPlus(this);
    }
}
