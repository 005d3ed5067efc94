/*
 * Declares an activity bound to the activity_main2 layout whose after-views hook does nothing.
 */
package com.caltatia.ttx.activities;

import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_main2)
public class MainActivity2 extends BaseActivity {

    @AfterViews
    public void init() {

    }
}
