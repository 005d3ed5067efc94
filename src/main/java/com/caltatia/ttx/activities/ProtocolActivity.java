/*
 * Sets the title bar of a screen built from the general web view layout to the protocol name.
 */
package com.caltatia.ttx.activities;

import android.webkit.WebView;

import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.widgets.TitleBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_general_webview)
public class ProtocolActivity extends BaseActivity {

    @ViewById
    TitleBar mTitleBar;
    @ViewById
    WebView mWebView;

    /**
     * Runs after view injection, so mTitleBar is non-null here.
     */
    @AfterViews
    public void init() {
        mTitleBar.setTitleText(R.string.protocol_name_);


    }
}
