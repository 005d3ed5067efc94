/*
 * Lets the user change the password through three fields: the old password, the new one and a
 * repeat of the new one. Watchers strip spaces from the new password as it is typed. They also
 * enable the title bar's right-hand action only while all three fields hold text. Pressing that
 * action checks the input locally, then sends the old and new passwords through UpdatePasswordApi.
 * A progress dialog covers the request, and the screen closes once the server reports success.
 */
package com.caltatia.ttx.activities;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.widgets.WhiteTitleBar;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.UpdatePasswordApi;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

// 修改密码页面
@EActivity(R.layout.activity_modify_password)
public class ModifyPasswordActivity extends BaseActivity {

    @ViewById
    WhiteTitleBar mTitleBar;

    @ViewById
    EditText mOldPwdEditText;

    @ViewById
    EditText mNewPwdEditText;

    @ViewById
    EditText mReNewPwdEditText;

    // 取消输入密码中输入的空格
    private TextWatcher mPwdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 取消TextWatcher
            mNewPwdEditText.removeTextChangedListener(this);
            StringBuilder sb = new StringBuilder(s);
            // Walks from the end so that deleting a character never shifts an index still to be
            // visited; for example "a b c" loses indices 3 and then 1 and becomes "abc".
            for (int i = sb.length() - 1; i >= 0; i--) {
                if (sb.charAt(i) == ' ') {
                    sb.deleteCharAt(i);
                }
            }
            // Rewritten only when a space was stripped, so the cursor stays where the user types.
            // setText still notifies checkCanDoSaveTextWatcher, so the Save state follows the
            // stripped text.
            if (sb.length() != s.length()) {
                mNewPwdEditText.setText(sb.toString());
                // Moves the cursor to the end of the shortened text, for example position 3 for
                // "abc".
                mNewPwdEditText.setSelection(sb.length());
            }
            // 重新开启TextWatcher
            mNewPwdEditText.addTextChangedListener(this);
        }
    };
    /**
     * Shared by all three fields, so an edit in any of them re-evaluates whether the right-hand
     * action can be pressed.
     */
    private TextWatcher checkCanDoSaveTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkCanDoSave();
        }
    };

    @AfterViews
    public void init() {
        // Only the new-password field gets the space stripper, and it is registered before the
        // save-check watcher on that field.
        mNewPwdEditText.addTextChangedListener(mPwdTextWatcher);
        mOldPwdEditText.addTextChangedListener(checkCanDoSaveTextWatcher);
        mNewPwdEditText.addTextChangedListener(checkCanDoSaveTextWatcher);
        mReNewPwdEditText.addTextChangedListener(checkCanDoSaveTextWatcher);
    }

    private void checkCanDoSave() {
        // Checks raw length only, so a field holding nothing but spaces still counts as filled;
        // the length and match rules are left to onRightClick.
        if (mOldPwdEditText.getText().length() == 0
                || mNewPwdEditText.getText().length() == 0
                || mReNewPwdEditText.getText().length() == 0) {
            mTitleBar.setRightTextEnable(false);
        } else {
            mTitleBar.setRightTextEnable(true);
        }
    }

    @Override
    public void onRightClick(View v) {
        // Checks run in order and stop at the first failure, each with its own toast: old empty,
        // new empty, new shorter than 6, repeat not equal.
        String oldPassword = mOldPwdEditText.getText().toString();
        if(TextUtils.isEmpty(oldPassword)){
            ToastUtils.show(getApplicationContext(), R.string.password_not_be_empty);
            return;
        }

        String newPassword = mNewPwdEditText.getText().toString();
        if(TextUtils.isEmpty(newPassword)){
            ToastUtils.show(getApplicationContext(), R.string.password_not_be_empty);
            return ;
        }

        // Length is measured after space stripping, so "12345" is rejected and "123456" passes.
        if(newPassword.length()<6){
            ToastUtils.show(getApplicationContext(), R.string.password_length_error);
            return;
        }

        String reNewPassword = mReNewPwdEditText.getText().toString();
        // The repeat must match exactly, so spaces left in the repeat field make it differ from
        // the stripped new password.
        if(!newPassword.equals(reNewPassword)){
            ToastUtils.show(getApplicationContext(), R.string.password_not_same);
            return;
        }

        Api<BasicResult<String>> api = new UpdatePasswordApi(oldPassword, newPassword);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
            // Held by the listener so that onEnd can dismiss the dialog created in onStart.
            ProgressDialog progressDialog;
            @Override
            public void onStart(AbstractRequest<BasicResult<String>> request) {
                super.onStart(request);
                progressDialog = ProgressDialog.show(getCurrentContext(), null, "请稍后~");
            }

            @Override
            public void onSuccess(BasicResult<String> result, Response<BasicResult<String>> response) {
                // A not-ok result shows the server's message and keeps the screen open for another
                // try.
                if(result.isOk()){
                    ToastUtils.show(getApplicationContext(), R.string.modify_password_successful);
                    finish();
                } else {
                    ToastUtils.show(getApplicationContext(), result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<String>> response) {
                // Only the default handling runs here; the dialog is still closed in onEnd.
                super.onFailure(e, response);
            }

            @Override
            public void onEnd(Response<BasicResult<String>> response) {
                super.onEnd(response);
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }
}
