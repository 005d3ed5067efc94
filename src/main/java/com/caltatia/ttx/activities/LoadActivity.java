/*
 * Enables push messaging, waits 1.5 seconds, then opens the main screen and closes itself with a
 * fade transition.
 */
package com.caltatia.ttx.activities;

import android.os.Handler;

import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.umeng.message.PushAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_load)
public class LoadActivity extends BaseActivity {

    @AfterViews
    public void init() {
        PushAgent.getInstance(this).enable();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                jump();
            }
        }, 1500);
    }

    private void jump() {
        MainActivity_.intent(getCurrentContext()).start();
        finish();
        // This runs after finish so the custom animations replace this screen's default exit
        // transition.
        overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_out);
    }
}
