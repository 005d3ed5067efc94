/*
 * Collects free-text feedback, checks it locally and sends it through FeedbackApi, closing the
 * screen only when the server reports success. Validation and submission both happen in
 * onSubmitFeedbackClick, and every outcome is reported to the user as a toast.
 */
package com.caltatia.ttx.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.FeedbackApi;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

    @ViewById
    EditText mContentEditText;

    @AfterViews
    public void init() {
    }

    public void onSubmitFeedbackClick(View v) {
        // Trimming first means input made only of spaces counts as empty, and length is measured
        // without leading or trailing whitespace.
        String content = mContentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "请输入反馈内容!");
        } else if (content.length() < 10) {
            ToastUtils.show(getApplicationContext(), "反馈内容不能少于10个字哟!");
        } else {
            Api api = new FeedbackApi(content);
            api.buildAndExecJsonRequest(new HttpListener<BasicResult>() {
                @Override
                public void onSuccess(BasicResult result, Response<BasicResult> response) {
                    // A successful HTTP response can still carry a server-side rejection, so the
                    // activity closes only when the result reports ok; otherwise the server's
                    // message is shown and the text stays for editing.
                    if (result.isOk()) {
                        ToastUtils.show(getApplicationContext(), "谢谢您的反馈!");
                        finish();
                    } else {
                        ToastUtils.show(getApplicationContext(), result.message);
                    }
                }

                @Override
                public void onFailure(HttpException e, Response<BasicResult> response) {
                    // Transport failures are turned into a readable description by
                    // HttpExceptionHandler.
                    ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                }
            });
        }
    }
}
