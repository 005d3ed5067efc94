// Replacement for AndroidAutoLayout's AutoUtils: written from the app's callers.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.autolayout.config.AutoLayoutConifg;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Scales sizes given in design px (see AutoLayoutConifg) to the screen: horizontal sizes and text by
 * the width ratio, vertical sizes by the height ratio. Views keep their design values, so scaling a
 * view again gives the same result.
 */
public class AutoUtils {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /** Index order of the design values: the same for the XML attributes and for a view's current values. */
    private static final String[] ATTRS = {"layout_width", "layout_height",
            "layout_marginLeft", "layout_marginTop", "layout_marginRight", "layout_marginBottom",
            "paddingLeft", "paddingTop", "paddingRight", "paddingBottom", "textSize"};
    private static final int WIDTH = 0, HEIGHT = 1, MARGIN = 2, PADDING = 6, TEXT = 10;
    private static final Map<Object, float[]> DESIGN = new WeakHashMap<>();

    /** Scales the view's width and height. */
    public static void autoSize(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) return;
        float[] d = designOf(view);
        if (d[WIDTH] > 0) lp.width = toWidth(view.getContext(), d[WIDTH]);
        if (d[HEIGHT] > 0) lp.height = toHeight(view.getContext(), d[HEIGHT]);
        view.setLayoutParams(lp);
    }

    /** Scales the view's width, height, margins, padding and text size. */
    public static void auto(View view) {
        autoSize(view);
        apply(view, designOf(view), false);
    }

    /** The design values of a view laid out in an Auto* layout: its attributes given in px, else NaN. */
    public static float[] readPx(AttributeSet attrs) {
        float[] d = new float[ATTRS.length];
        for (int i = 0; i < ATTRS.length; i++) {
            d[i] = px(attrs, ATTRS[i]);
            if (Float.isNaN(d[i]) && i >= MARGIN && i < TEXT) d[i] = px(attrs, i < PADDING ? "layout_margin" : "padding");
        }
        return d;
    }

    /** Records design values for the layout params an Auto* layout made for a child. */
    public static void remember(ViewGroup.LayoutParams lp, float[] design) {
        DESIGN.put(lp, design);
    }

    /** Called by Auto* layouts before measuring: sizes each child from its recorded design values. */
    public static void autoChildren(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            float[] d = DESIGN.get(child.getLayoutParams());
            if (d != null) apply(child, d, true);
        }
    }

    private static void apply(View view, float[] d, boolean size) {
        Context c = view.getContext();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (size && d[WIDTH] > 0) lp.width = toWidth(c, d[WIDTH]);
        if (size && d[HEIGHT] > 0) lp.height = toHeight(c, d[HEIGHT]);
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
            if (!Float.isNaN(d[MARGIN])) m.leftMargin = toWidth(c, d[MARGIN]);
            if (!Float.isNaN(d[MARGIN + 1])) m.topMargin = toHeight(c, d[MARGIN + 1]);
            if (!Float.isNaN(d[MARGIN + 2])) m.rightMargin = toWidth(c, d[MARGIN + 2]);
            if (!Float.isNaN(d[MARGIN + 3])) m.bottomMargin = toHeight(c, d[MARGIN + 3]);
        }
        int l = Float.isNaN(d[PADDING]) ? view.getPaddingLeft() : toWidth(c, d[PADDING]);
        int t = Float.isNaN(d[PADDING + 1]) ? view.getPaddingTop() : toHeight(c, d[PADDING + 1]);
        int r = Float.isNaN(d[PADDING + 2]) ? view.getPaddingRight() : toWidth(c, d[PADDING + 2]);
        int b = Float.isNaN(d[PADDING + 3]) ? view.getPaddingBottom() : toHeight(c, d[PADDING + 3]);
        if (l != view.getPaddingLeft() || t != view.getPaddingTop() || r != view.getPaddingRight() || b != view.getPaddingBottom()) {
            view.setPadding(l, t, r, b);
        }
        if (view instanceof TextView && !Float.isNaN(d[TEXT])) {
            float textSize = toWidth(c, d[TEXT]);
            if (((TextView) view).getTextSize() != textSize) ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /** A view's current values, taken as design px the first time it is scaled. */
    private static float[] designOf(View view) {
        float[] d = DESIGN.get(view);
        if (d != null) return d;
        d = new float[ATTRS.length];
        Arrays.fill(d, Float.NaN);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            d[WIDTH] = lp.width;
            d[HEIGHT] = lp.height;
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
            d[MARGIN] = m.leftMargin;
            d[MARGIN + 1] = m.topMargin;
            d[MARGIN + 2] = m.rightMargin;
            d[MARGIN + 3] = m.bottomMargin;
        }
        d[PADDING] = view.getPaddingLeft();
        d[PADDING + 1] = view.getPaddingTop();
        d[PADDING + 2] = view.getPaddingRight();
        d[PADDING + 3] = view.getPaddingBottom();
        if (view instanceof TextView) d[TEXT] = ((TextView) view).getTextSize();
        DESIGN.put(view, d);
        return d;
    }

    private static float px(AttributeSet attrs, String name) {
        String value = attrs.getAttributeValue(ANDROID, name);
        if (value == null || !value.endsWith("px")) return Float.NaN;
        try {
            return Float.parseFloat(value.substring(0, value.length() - 2));
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    private static int toWidth(Context c, float designPx) {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        return scaled(designPx, config.getScreenWidth(c), config.getDesignWidth(c));
    }

    private static int toHeight(Context c, float designPx) {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        return scaled(designPx, config.getScreenHeight(c), config.getDesignHeight(c));
    }

    /** A positive size stays at least 1px, so hairlines don't vanish. */
    private static int scaled(float designPx, int screen, int design) {
        int px = Math.round(designPx * screen / design);
        return designPx > 0 && px == 0 ? 1 : px;
    }
}
