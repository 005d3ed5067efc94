/*
 * Validates a phone number and password and sends them, with the device's push registration id, to
 * the login API. On success it stores the returned user and remembers the phone for next time. The
 * screen reports success to its caller with RESULT_OK, either after its own login or when the
 * registration screen it started returns RESULT_OK. A non-cancelable progress dialog covers the
 * request and is closed in onEnd whatever the outcome.
 */
package com.caltatia.ttx.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.common.StringUtils;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.LoginApi;
import com.caltatia.ttx.pref.GeneralPref_;
import com.umeng.message.UmengRegistrar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements TextView.OnEditorActionListener {

    @ViewById
    EditText mPhoneEditText;
    @ViewById
    EditText mPasswordEditText;
    @ViewById
    View mLogoImageView;

    @Pref
    GeneralPref_ mGeneralPref;

    private ProgressDialog mProgressDialog;

    @AfterViews
    public void init() {
        mPasswordEditText.setSelectAllOnFocus(true);
        mPasswordEditText.setOnEditorActionListener(this);
        // Prefills the phone saved after the last successful login.
        mPhoneEditText.setText(mGeneralPref.lastLoginPhone().get());
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("登录中,请稍后...");
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action on the password field submits the form, whatever its id; returning
        // false still lets the keyboard run its default handling.
        onLoginClick(null);
        return false;
    }

    public void onLoginClick(View v) {
        // Guards against a late submit after the activity is gone, when the dialog could no longer
        // be shown.
        if (isActivityDestroyed()) {
            return;
        }

        final String phone = mPhoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getApplicationContext(), R.string.account_not_be_empty);
            return;
        }

        // Checks run in order and stop at the first failure: empty phone, phone format, empty
        // password, then length. A five-character password such as abcde fails only the last
        // check.
        if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(getApplicationContext(), R.string.account_phone_format_error);
            return;
        }

        String password = mPasswordEditText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getApplicationContext(), R.string.password_not_be_empty);
            return;
        }

        if (password.length() < 6) {
            ToastUtils.show(getApplicationContext(), R.string.password_length_error);
            return;
        }

        mProgressDialog.show();

        // 发送请求
        LoginApi api = new LoginApi(phone, password, UmengRegistrar.getRegistrationId(this));
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<User>>() {
            @Override
            public void onSuccess(BasicResult<User> result, Response<BasicResult<User>> response) {
                if (result.isOk()) {
                    // A successful result without a user object still completes the login; no user
                    // is saved.
                    if (result.getData() != null) {
                        User user = result.data;

                        user.setPhone(phone);
                        user.save();
                    }
                    // The phone is saved only after a successful response, so a failed attempt
                    // keeps the previous prefill.
                    mGeneralPref.lastLoginPhone().put(phone);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.show(getApplicationContext(), result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<User>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
            }

            @Override
            public void onEnd(Response<BasicResult<User>> response) {
                super.onEnd(response);

                // onEnd follows both onSuccess and onFailure, so this is the one place a login
                // request closes the dialog, even when onSuccess has already called finish.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    public void onForgetPasswordClick(View v) {
        ForgetPasswordActivity_.intent(this).start();
    }

    public void onRegistrationClick(View v) {
        // Started for a result so that a completed registration can close this screen too.
        RegistrationActivity_.intent(this).startForResult(0);
    }

    @Override
    public void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; a RESULT_OK from the child is passed through to this
        // screen's caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
