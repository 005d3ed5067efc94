/*
 * First step of password recovery: the user enters a phone number, solves an image captcha fetched
 * for that number, requests an SMS code, and then moves on with the phone and SMS code to
 * ForgetPasswordStep2Activity. The captcha bitmap lives in imageVerifyCache, which the load
 * listener clears and refills and onDestroy recycles. After a successful SMS request, a
 * Handler-driven runnable counts down once per second from 60, keeping the send button disabled
 * until it reaches zero. When the second step returns RESULT_OK, this screen finishes too.
 */
package com.caltatia.ttx.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.BitmapRequest;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.common.StringUtils;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.Application;
import com.caltatia.ttx.R;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.sms.SendForgetPwdCodeApi;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * Holds the captcha currently shown; null means none is loaded, which triggers a fetch when
     * the captcha field gains focus and shows the fallback image after a load ends.
     */
    private Bitmap imageVerifyCache;
    @ViewById
    EditText mPhoneEditText;
    @ViewById
    EditText mImageVerifyCodeEditText;
    @ViewById
    EditText mVerifyCodeEditText;
    private ProgressDialog mProgressDialog;
    @ViewById
    TextView mSendVerifyCodeButton;
    @ViewById
    ImageView mVerifyImageView;
    @ViewById
    View mVerifyButton;

    @AfterViews
    public void init() {
        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phone = editable.toString();
                // Each edit that leaves a valid phone number fetches a fresh captcha, so the image
                // always matches the number currently typed.
                if (StringUtils.isPhone(phone)) {
                    onChangeImageVerifyClick(null);
                }
            }
        });
        mImageVerifyCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                // Fetches on focus only when nothing is cached, so moving between fields does not
                // replace a captcha the user may be reading.
                if (focus && imageVerifyCache == null) {
                    onChangeImageVerifyClick(null);
                }
            }
        });
        mVerifyCodeEditText.setOnEditorActionListener(this);
        mProgressDialog = new ProgressDialog(getCurrentContext());
        mProgressDialog.setMessage("请稍后~");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action on the SMS code field submits; returning false lets the keyboard
        // handle the action as well.
        if (v == mVerifyCodeEditText && actionId == EditorInfo.IME_ACTION_DONE) {
            onNextStepClick(v);
        }
        return false;
    }

    /**
     * Called from the view and with null from the listeners above; v is not used.
     */
    public void onChangeImageVerifyClick(View v) {
        String phone = mPhoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getApplicationContext(), "请先输入手机号码!");
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(getApplicationContext(), "手机号码不对!");
        } else {
            loadImageVerifyBitmap(phone);
        }
    }

    private void loadImageVerifyBitmap(String phone) {
        // The phone number is inserted into the query as typed, and the fixed key parameter
        // selects the forgotten-password captcha.
        String url = String.format("%s/verifyCode/getImageVerifyCode?phone=%s&key=forgetPwd",
                "http://api.example/app-api/3.0.2", phone);
        BitmapRequest request = new BitmapRequest(url);
        request.setHttpListener(new HttpListener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap, Response<Bitmap> response) {
                // A null bitmap leaves imageVerifyCache null, so onEnd falls back to the default
                // image.
                if (bitmap != null) {
                    imageVerifyCache = bitmap;
                    mVerifyImageView.setImageBitmap(imageVerifyCache);
                    mVerifyImageView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.umeng_socialize_fade_in));
                }
            }

            @Override
            public void onEnd(Response<Bitmap> response) {
                // onEnd runs after success or failure; with no cached bitmap it shows the default
                // drawable and reveals mVerifyButton, otherwise it hides that button. Both code
                // fields are cleared because a new captcha makes earlier input stale.
                if (imageVerifyCache == null) {
                    mVerifyImageView.setImageResource(R.drawable.ic_default_1);
                    mVerifyButton.setVisibility(View.VISIBLE);
                } else {
                    mVerifyButton.setVisibility(View.GONE);
                }
                mImageVerifyCodeEditText.setText("");
                mVerifyCodeEditText.setText("");
            }

            @Override
            public void onStart(AbstractRequest<Bitmap> request) {
                // The previous bitmap is released before the request runs, so imageVerifyCache is
                // null while loading; this is how onEnd detects a failed load.
                if (imageVerifyCache != null && !imageVerifyCache.isRecycled()) {
                    // The placeholder is set before recycle so the view no longer draws the bitmap
                    // being recycled.
                    mVerifyImageView.setImageResource(R.drawable.ic_default_1);
                    imageVerifyCache.recycle();
                    imageVerifyCache = null;
                }
            }
        });
        Application.instance.getLiteHttp().executeAsync(request);
    }

    public void onSendVerifyCodeClick(View v) {
        String phone = mPhoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getApplicationContext(), R.string.phone_not_be_empty);
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(getApplicationContext(), R.string.phone_format_error);
        } else {
            // Only emptiness of the captcha answer is checked here.
            String imageVerifyCode = mImageVerifyCodeEditText.getText().toString();
            if (TextUtils.isEmpty(imageVerifyCode)) {
                ToastUtils.show(getApplicationContext(), "请先输入图片验证码!");
            } else {
                Api<BasicResult<String>> api = new SendForgetPwdCodeApi(phone, imageVerifyCode);
                api.buildAndExecStringRequest(new HttpListener<String>() {

                    @Override
                    public void onStart(AbstractRequest<String> request) {
                        mProgressDialog.show();
                    }

                    @Override
                    public void onSuccess(String result, Response<String> response) {
                        // The response arrives as a raw string and is parsed here into a
                        // BasicResult.
                        BasicResult<String> basicResult = BasicResult.parse(result);
                        if (basicResult.isOk()) {
                            // Starts the countdown; the first tick comes one second later and
                            // drops time from 60 to 59.
                            mSendVerifyCodeIntervalHandler.postDelayed(runnable, 1000);
                        } else {
                            ToastUtils.show(getApplicationContext(), basicResult.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, Response<String> response) {
                        super.onFailure(e, response);
                        ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                    }

                    @Override
                    public void onEnd(Response<String> response) {
                        super.onEnd(response);
                        mProgressDialog.dismiss();
                    }

                });
            }
        }
    }

    public void onNextStepClick(View v) {
        String phone = mPhoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getApplicationContext(), R.string.phone_not_be_empty);
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(getApplicationContext(), R.string.phone_format_error);
        } else {
            String verifyCode = mVerifyCodeEditText.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtils.show(getApplicationContext(), R.string.verify_code_empty_error);
            } else {
                // Request code 1 is used so onActivityResult hears back from step two, though the
                // code itself is not checked there.
                ForgetPasswordStep2Activity_.intent(this).phone(phone).verifyCode(verifyCode).startForResult(1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK closes this screen, so a completed reset leaves both steps.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    private Handler mSendVerifyCodeIntervalHandler = new Handler();
    /**
     * Seconds left in the countdown; the runnable resets it to 60 on reaching zero so that a later
     * send starts from the full count.
     */
    private int time = 60;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Trace: 60 becomes 59 and shows "59s" with the button disabled, and this repeats each
            // second. On the 60th tick time hits 0, the button is re-enabled with the resend
            // label, and time returns to 60 without posting again.
            time--;
            if (time == 0) {
                mSendVerifyCodeButton.setEnabled(true);
                mSendVerifyCodeButton.setText(R.string.resend_verify_code);
                time = 60;
            } else {
                mSendVerifyCodeButton.setEnabled(false);
                mSendVerifyCodeButton.setText(String.format("%ds", time));
                mSendVerifyCodeIntervalHandler.postDelayed(runnable, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed so the runnable does not touch views after the activity is
        // destroyed.
        mSendVerifyCodeIntervalHandler.removeCallbacks(runnable);
        if (imageVerifyCache != null && !imageVerifyCache.isRecycled()) {
            // The view is detached from the bitmap before it is recycled.
            mVerifyImageView.setImageBitmap(null);
            imageVerifyCache.recycle();
        }
    }
}
