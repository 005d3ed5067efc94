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
 * A rules or protocol page: url in a web view, titled by the string resource titleNameRes when
 * given, otherwise by titleName.
 */
@EActivity(R.layout.activity_general_webview)
public class WebDescriptionActivity extends BaseActivity {
    @Extra
    String titleName;
    @Extra
    int titleNameRes;
    @Extra
    String url;

    @ViewById
    TitleBar mTitleBar;
    @ViewById
    WebView mWebView;

    @AfterViews
    public void init() {
        if (titleNameRes != 0) {
            mTitleBar.setTitleText(titleNameRes);
        } else {
            mTitleBar.setTitleText(titleName);
        }
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }
}
