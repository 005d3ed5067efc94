package com.caltatia.ttx.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.widgets.TitleBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows url (http(s) or file:///android_asset/...) in a web view under a title bar that reads
 * name. Links open in the same view, and back steps back through the pages before closing.
 */
@EActivity(R.layout.activity_general_webview)
public class BrowserActivity extends BaseActivity {
    @Extra
    String name;
    @Extra
    String url;

    @ViewById
    TitleBar mTitleBar;
    @ViewById
    WebView mWebView;

    @AfterViews
    public void init() {
        mTitleBar.setTitleText(name);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
