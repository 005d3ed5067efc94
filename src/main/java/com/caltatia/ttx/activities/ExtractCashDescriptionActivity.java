/*
 * Screen on the general web-view layout; its setup only sets the title bar text to the
 * extract-cash description string resource.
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
public class ExtractCashDescriptionActivity extends BaseActivity {
    @ViewById
    WebView mWebView;
    @ViewById
    TitleBar mTitleBar;

    @AfterViews
    public void init() {
        mTitleBar.setTitleText(R.string.extract_cash_description);
    }
}
