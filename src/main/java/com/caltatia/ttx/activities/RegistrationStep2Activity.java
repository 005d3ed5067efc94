/*
 * Second registration screen: it takes the phone and verification code passed in as extras, checks
 * a password typed twice, registers the account, then logs in with the same credentials and saves
 * the returned user. The password field strips spaces as it is typed, so the checks see the
 * stripped text. One progress dialog spans both requests. Registration's onStart shows it, and it
 * is dismissed on a registration failure or rejection, or by login's onEnd after a successful
 * registration. RESULT_OK is set only when the logged-in user was saved; any login problem after
 * registration sets RESULT_ERROR.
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
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.LoginApi;
import com.caltatia.ttx.net.apis.user.RegistrationApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 密码设置
 */
@EActivity(R.layout.activity_registration_step2)
public class RegistrationStep2Activity extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * Injected from the launching intent and used as the account name for both the registration
     * and the login request.
     */
    @Extra
    String phone;
    /**
     * Injected from the launching intent and sent only with the registration request.
     */
    @Extra
    String verifyCode;
    @ViewById
    EditText mPasswordEditText;
    @ViewById
    EditText mRePasswordEditText;
    /**
     * Shared by the registration and login callbacks; onDestroy sets it to null, which is why each
     * callback checks it before use.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Runs once the views are bound, so the view fields are non-null here. The space-stripping
     * watcher goes only on the first password field, while the confirm field submits through its
     * editor action.
     */
    @AfterViews
    public void init() {
        mPasswordEditText.addTextChangedListener(mPwdTextWatcher);
        mRePasswordEditText.setOnEditorActionListener(this);
        mProgressDialog = new ProgressDialog(getCurrentContext());
        mProgressDialog.setMessage("请稍后~");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action on the confirm field, such as the keyboard's done key, submits the
        // form; returning false leaves the event to default handling as well.
        onFinishClick(null);
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the dialog below makes late network callbacks skip it rather than touch a dialog
        // of a destroyed activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    /**
     * Opens the user agreement page in the generic web activity, with its title taken from a
     * string resource.
     */
    public void onProtocolClick(View v) {
        WebDescriptionActivity_.intent(this)
                .url("http://www.app-portal.example/html5/forapp/xy_user.html")
                .titleNameRes(R.string.protocol_name_).start();
    }

    /**
     * The checks run in a fixed order: empty first, then length, then match. Each failure shows a
     * toast and returns without a request. For example "12345" fails the length check, while
     * "123456" typed in both fields goes on to registration.
     */
    public void onFinishClick(View v) {
        String password = mPasswordEditText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getApplicationContext(), R.string.password_not_be_empty);
            return;
        }
        if (password.length() < 6) {
            ToastUtils.show(getApplicationContext(), R.string.password_length_error);
            return;
        }
        String rePassword = mRePasswordEditText.getText().toString();
        if (!password.equals(rePassword)) {
            ToastUtils.show(getApplicationContext(), R.string.password_not_same);
            return;
        }
        Api<BasicResult<String>> api = new RegistrationApi(phone, password, verifyCode);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
            @Override
            public void onStart(AbstractRequest<BasicResult<String>> request) {
                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }
            }

            @Override
            public void onSuccess(BasicResult<String> result, Response<BasicResult<String>> response) {
                // On acceptance the dialog stays open, because login starts at once and its onEnd
                // dismisses it. The analytics event is recorded only for accepted registrations.
                if (result.isOk()) {
                    ToastUtils.show(getApplicationContext(), R.string.registration_successful);
                    MobclickAgent.onEvent(getApplicationContext(), "NewRegistrationUser");
                    login(phone, password);
                } else {
                    // A rejected registration shows the server's message and closes the dialog
                    // here, since no login follows.
                    ToastUtils.show(getApplicationContext(), result.getMessage());
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<String>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * The phone parameter is final so the anonymous listener can capture it. The Umeng push
     * registration id is sent along with the login.
     */
    private void login(final String phone, String password) {
        LoginApi api = new LoginApi(phone, password, UmengRegistrar.getRegistrationId(this));
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<User>>() {
            @Override
            public void onSuccess(BasicResult<User> result, Response<BasicResult<User>> response) {
                if (result.isOk() && result.data != null) {
                    try {
                        // The phone is set on the returned user before saving, so the stored user
                        // carries the number entered in the previous step.
                        result.data.setPhone(phone);
                        result.data.save();
                        setResult(RESULT_OK);
                        finish();
                    } catch (Exception e) {
                        ToastUtils.show(getApplicationContext(), "注册成功但登录失败!");
                        // RESULT_ERROR tells the caller the account was created but no user
                        // was saved; RESULT_OK only follows a successful save.
                        setResult(RESULT_ERROR);
                        finish();
                    }
                } else {
                    // Login answered but was not OK or carried no user. The account still exists,
                    // so the caller gets RESULT_ERROR rather than RESULT_OK.
                    ToastUtils.show(getApplicationContext(), "注册成功但登录失败!");
                    setResult(RESULT_ERROR);
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<User>> response) {
                // The exception handler's description is embedded in the toast text so the cause
                // of the login failure is visible.
                ToastUtils.show(getApplicationContext(), String.format("注册成功但登录失败(%s)", new HttpExceptionHandler(e).getExceptionDescription()));
                setResult(RESULT_ERROR);
                finish();
            }

            @Override
            public void onEnd(Response<BasicResult<User>> response) {
                // Closes the dialog that registration's onStart opened, whatever the login
                // outcome.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }


    // Strips spaces from the password as it is typed
    private TextWatcher mPwdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Detaching first keeps the setText call below from re-entering this method; the
            // watcher is reattached at the end.
            mPasswordEditText.removeTextChangedListener(this);
            StringBuilder sb = new StringBuilder(s);
            // Walking backward means a deletion never shifts characters not yet checked; for
            // example "a b c" becomes "abc".
            for (int i = sb.length() - 1; i >= 0; i--) {
                if (sb.charAt(i) == ' ') {
                    sb.deleteCharAt(i);
                }
            }
            mPasswordEditText.setText(sb.toString());
            // The cursor always goes to the end of the cleaned text; for "a b" it lands at index 2
            // even if the space was typed mid-text.
            mPasswordEditText.setSelection(sb.length());
            mPasswordEditText.addTextChangedListener(this);
        }
    };
}
