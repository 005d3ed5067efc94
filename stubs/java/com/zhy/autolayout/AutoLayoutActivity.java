// Replacement for AndroidAutoLayout's AutoLayoutActivity: written from the app's callers.
package com.zhy.autolayout;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the app's activities: FrameLayout, LinearLayout and RelativeLayout tags in its layouts
 * become Auto* layouts, which scale their children's px sizes from the design size to the screen.
 */
public class AutoLayoutActivity extends FragmentActivity {

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        switch (name) {
            case "FrameLayout":
                return new AutoFrameLayout(context, attrs);
            case "LinearLayout":
                return new AutoLinearLayout(context, attrs);
            case "RelativeLayout":
                return new AutoRelativeLayout(context, attrs);
            default:
                return super.onCreateView(name, context, attrs);
        }
    }
}
