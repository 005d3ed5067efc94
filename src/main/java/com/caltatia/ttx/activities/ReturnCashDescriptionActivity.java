/*
 * Shows the return-cash description screen on the shared general web-view layout, and once the
 * views are bound sets only the title bar text from a string resource.
 */
package com.caltatia.ttx.activities;

import android.webkit.WebView;

import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.widgets.TitleBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 返现说明
 */
@EActivity(R.layout.activity_general_webview)
public class ReturnCashDescriptionActivity extends BaseActivity {
    @ViewById
    WebView mWebView;
    @ViewById
    TitleBar mTitleBar;
    @AfterViews
    public void init() {
        mTitleBar.setTitleText(R.string.return_cash_description);
    }
}
