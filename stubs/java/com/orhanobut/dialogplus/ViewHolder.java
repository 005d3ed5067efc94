// Replacement for DialogPlus's ViewHolder (older 1.x API the app uses): written from the app's callers.
package com.orhanobut.dialogplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The content of a DialogPlus: a layout to inflate or a ready view. */
public class ViewHolder {
    private final int layoutId;
    private View view;
    private int backgroundColorResId = -1;

    public ViewHolder(int layoutId) {
        this.layoutId = layoutId;
    }

    public ViewHolder(View view) {
        this.layoutId = -1;
        this.view = view;
    }

    public void setBackgroundColor(int colorResId) {
        backgroundColorResId = colorResId;
    }

    View getView(LayoutInflater inflater, ViewGroup parent) {
        if (view == null) view = inflater.inflate(layoutId, parent, false);
        if (backgroundColorResId != -1) view.setBackgroundColor(parent.getResources().getColor(backgroundColorResId));
        return view;
    }
}
