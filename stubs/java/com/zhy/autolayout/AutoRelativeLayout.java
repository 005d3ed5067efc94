// Replacement for AndroidAutoLayout's AutoRelativeLayout: written from the app's callers.
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zhy.autolayout.utils.AutoUtils;

/** A RelativeLayout whose children's sizes given in px (design px) are scaled to the screen. */
public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context) {
        super(context);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        LayoutParams lp = super.generateLayoutParams(attrs);
        AutoUtils.remember(lp, AutoUtils.readPx(attrs));
        return lp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AutoUtils.autoChildren(this);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
