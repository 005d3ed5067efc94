/*
 * Second step of password recovery: it takes the phone and SMS code passed as extras from the
 * first step, has the user type a new password twice, and submits all three through
 * FindPasswordApi. On success it returns RESULT_OK, so the first step closes as well. A text
 * watcher strips spaces from the password as it is typed, and a non-cancelable progress dialog
 * blocks input while the request runs.
 */
package com.caltatia.ttx.activities;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.FindPasswordApi;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_forget_password_step2)
public class ForgetPasswordStep2Activity extends BaseActivity implements TextView.OnEditorActionListener {

    @ViewById
    EditText mPasswordEditText;
    @ViewById
    EditText mRePasswordEditText;
    /**
     * Filled from the launching intent built by ForgetPasswordStep2Activity_ in the first step.
     */
    @Extra
    String phone;
    @Extra
    String verifyCode;
    private ProgressDialog mProgressDialog;

    @AfterViews
    public void init() {
        mPasswordEditText.addTextChangedListener(mPwdTextWatcher);
        mRePasswordEditText.setOnEditorActionListener(this);
        mProgressDialog = new ProgressDialog(getCurrentContext());
        mProgressDialog.setMessage("请稍后~");
        // Not cancelable, so back cannot dismiss it while the request is in flight; onEnd
        // dismisses it.
        mProgressDialog.setCancelable(false);
    }

    /**
     * Any editor action on the confirmation field submits, whatever the actionId.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        onFinishClick(null);
        return false;
    }
    public void onFinishClick(View v) {
        String password = mPasswordEditText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getApplicationContext(), R.string.password_not_be_empty);
        } else if (password.length() < 6) {
            ToastUtils.show(getApplicationContext(), R.string.password_length_error);
        } else {
            String rePassword = mRePasswordEditText.getText().toString();
            // The confirmation field has no space-stripping watcher, so a space typed there makes
            // this comparison fail.
            if (!password.equals(rePassword)) {
                ToastUtils.show(getApplicationContext(), R.string.password_not_same);
            } else {
                Api<BasicResult<String>> api = new FindPasswordApi(phone, password, verifyCode);
                api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {

                    @Override
                    public void onStart(AbstractRequest<BasicResult<String>> request) {
                        mProgressDialog.show();
                    }

                    @Override
                    public void onSuccess(BasicResult<String> result, Response<BasicResult<String>> response) {
                        if (result.isOk()) {
                            ToastUtils.show(getApplicationContext(), R.string.modify_password_successful);
                            // RESULT_OK tells ForgetPasswordActivity to finish as well.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.show(getApplicationContext(), result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, Response<BasicResult<String>> response) {
                        super.onFailure(e, response);
                        ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                    }

                    @Override
                    public void onEnd(Response<BasicResult<String>> response) {
                        super.onEnd(response);
                        mProgressDialog.dismiss();
                    }
                });
            }
        }
    }

    private TextWatcher mPwdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The listener is removed while setText runs, because setText would otherwise call
            // afterTextChanged again and recurse.
            mPasswordEditText.removeTextChangedListener(this);
            StringBuilder sb = new StringBuilder(s);
            // Walking backwards keeps the remaining indices valid after deleteCharAt; for "a b c"
            // it deletes index 3 and then index 1, leaving "abc".
            for (int i = sb.length() - 1; i >= 0; i--) {
                if (sb.charAt(i) == ' ') {
                    sb.deleteCharAt(i);
                }
            }
            mPasswordEditText.setText(sb.toString());
            // The cursor is moved to the end, since setText would otherwise reset its position.
            mPasswordEditText.setSelection(sb.length());
            mPasswordEditText.addTextChangedListener(this);
        }
    };
}
