/*
 * Runs the first registration step, where the user enters a phone number, an image verify code
 * fetched for that number, and an SMS verify code, then moves on to RegistrationStep2Activity. A
 * valid phone number, or focus on the image code field, loads the verify image. That bitmap is
 * kept in imageVerifyCache and recycled whenever a new one is requested or the screen is
 * destroyed. Sending the SMS code needs the phone and image code text; an ok reply starts a
 * 60-tick countdown that disables the send button. When step 2 returns RESULT_OK or RESULT_ERROR,
 * this screen passes the code back and finishes.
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
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.sms.SendCommonCodeApi;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_registration)
public class RegistrationActivity extends BaseActivity implements TextView.OnEditorActionListener {

    @ViewById
    EditText mPhoneEditText;

    @ViewById
    EditText mImageVerifyCodeEditText;

    @ViewById
    EditText mVerifyCodeEditText;

    @ViewById
    ImageView mVerifyImageView;

    @ViewById
    TextView mSendVerifyCodeButton;


    /**
     * Shown only when no verify image is loaded and hidden once one is, as set in
     * loadImageVerifyBitmap's onEnd.
     */
    @ViewById
    TextView mVerifyButton;


    /**
     * Created in init and set to null in onDestroy, which is why the send-code callbacks check it
     * before use.
     */
    private ProgressDialog mProgressDialog;

    @AfterViews
    public void init() {
        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each edit that leaves a valid phone number fetches a new image, for example once the
            // last digit is typed. That discards the previous image and clears both code fields.
            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();

                if (StringUtils.isPhone(phone)) {

                    onChangeImageVerifyClick(null);
                }
            }
        });

        mImageVerifyCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fetches only when no image is held, so refocusing the field does not replace an
                // image already shown. onChangeImageVerifyClick still validates the phone and may
                // only show a toast.
                if (hasFocus && imageVerifyCache == null) {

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


        // Pressing done on the SMS code field acts like the next-step button.
        if (v == mVerifyCodeEditText && actionId == EditorInfo.IME_ACTION_DONE) {


            onNextStepClick(v);
        }


        // Returning false leaves the action unconsumed, so the keyboard's default handling still
        // runs.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending countdown tick so the runnable does not touch the button after the
        // screen is gone.
        mSendVerifyCodeIntervalHandler.removeCallbacks(runnable);

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;

        if (imageVerifyCache != null) {
            if (!imageVerifyCache.isRecycled()) {
                // The view is detached from the bitmap before recycling so it never draws a
                // recycled bitmap.
                mVerifyImageView.setImageBitmap(null);
                imageVerifyCache.recycle();
            }
        }
    }

    /**
     * Holds the verify image currently shown. It is null before the first load, after a failed
     * load, and from the start of each new request.
     */
    private Bitmap imageVerifyCache;

    /**
     * Takes a View parameter so it can serve as a click handler; init's listeners call it with
     * null. Either phone check stops it with a toast before any request is made.
     */
    public void onChangeImageVerifyClick(View view) {
        String phone = mPhoneEditText.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getApplicationContext(), "请先输入手机号码!");
            return;
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(getApplicationContext(), "手机号码不对!");
            return;
        }


        loadImageVerifyBitmap(phone);
    }


    private void loadImageVerifyBitmap(final String phone) {
        // The phone is inserted into the query as typed; the only caller shown has already passed
        // it through the phone check.
        String url = String.format("%s/verifyCode/getImageVerifyCode?phone=%s&key=%s", "http://api.shop.example/app-api/3.0.2", phone, "register");

        BitmapRequest request = new BitmapRequest(url);
        request.setHttpListener(new HttpListener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap, Response<Bitmap> response) {

                if (bitmap != null) {
                    imageVerifyCache = bitmap;
                    mVerifyImageView.setImageBitmap(bitmap);

                    mVerifyImageView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.umeng_socialize_fade_in));

                }
            }


            @Override
            public void onEnd(Response<Bitmap> response) {

                // onEnd runs after success or failure. A null cache here means no bitmap arrived,
                // so the placeholder is set and mVerifyButton is shown.
                if (imageVerifyCache == null) {
                    mVerifyImageView.setImageResource(R.drawable.ic_default_1);
                    mVerifyButton.setVisibility(View.VISIBLE);
                } else {
                    mVerifyButton.setVisibility(View.GONE);
                }
                // Codes typed for the previous image are cleared, along with the SMS code field.
                mImageVerifyCodeEditText.setText("");
                mVerifyCodeEditText.setText("");
            }

            @Override
            public void onStart(AbstractRequest<Bitmap> request) {

                // Runs before the request is sent. The old bitmap is swapped for the placeholder
                // and recycled, so imageVerifyCache stays null until onSuccess stores a new one.
                if (imageVerifyCache != null && !imageVerifyCache.isRecycled()) {
                    mVerifyImageView.setImageResource(R.drawable.ic_default_1);
                    imageVerifyCache.recycle();
                    imageVerifyCache = null;
                }


            }
        });

        Application.instance.getLiteHttp().executeAsync(request);
    }

    private Handler mSendVerifyCodeIntervalHandler = new Handler();
    /**
     * Seconds left. It is reset to 60 when the countdown reaches zero, so the next send starts
     * from the full interval.
     */
    private int time = 60;
    // Counts down once per second until the verify code may be resent
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Worked count: the first run, 1000 ms after an ok send, lowers 60 to 59 and shows
            // "59s". The sixtieth run reaches 0, re-enables the button and stops reposting, about
            // 60 seconds after the send.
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

    /**
     * Checks phone presence, phone format and image code text in that order and shows the first
     * failing check as a toast; only then is the request sent.
     */
    public void onSendVerifyCodeClick(View v) {
        String phone = mPhoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getApplicationContext(), R.string.phone_not_be_empty);
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(getApplicationContext(), R.string.phone_format_error);
        } else {
            String imageVerifyCode = mImageVerifyCodeEditText.getText().toString();

            if (TextUtils.isEmpty(imageVerifyCode)) {
                ToastUtils.show(getApplicationContext(), "请先输入图片验证码!");
                return;
            }


            SendCommonCodeApi api = new SendCommonCodeApi(phone, imageVerifyCode);
            api.buildAndExecStringRequest(new HttpListener<String>() {
                @Override
                public void onStart(AbstractRequest<String> request) {
                    if (mProgressDialog != null) {
                        mProgressDialog.show();

                    }
                }

                @Override
                public void onSuccess(String data, Response<String> response) {

                    // The reply arrives as a raw string and is parsed here. A non-ok result shows
                    // the server's message and starts no countdown.
                    BasicResult<String> result = BasicResult.parse(data);

                    if (result.isOk()) {
                        // The first tick runs one second after the ok reply, and the button is
                        // disabled from that tick on.
                        mSendVerifyCodeIntervalHandler.postDelayed(runnable, 1000);
                    } else {
                        ToastUtils.show(getApplicationContext(), result.getMessage());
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
                    // Checked because onDestroy nulls the dialog, and the request may end after
                    // that.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Requires a valid phone and a non-empty SMS code; the image code is not checked here. Both
     * values go to step 2 with request code 1.
     */
    public void onNextStepClick(View v) {
        String phone = mPhoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getApplicationContext(), R.string.phone_not_be_empty);
            return;
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(getApplicationContext(), R.string.phone_format_error);
        } else {
            String verifyCode = mVerifyCodeEditText.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtils.show(getApplicationContext(), R.string.verify_code_empty_error);

            } else {

                RegistrationStep2Activity_.intent(this).phone(phone).verifyCode(verifyCode).startForResult(1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_ERROR from step 2 is handled like RESULT_OK: this screen finishes and passes the
        // same code on.
        if (resultCode == RESULT_OK || resultCode == RESULT_ERROR) {
            // Forwards step 2's code unchanged; any other result code, such as a cancel, keeps
            // this screen open.
            setResult(resultCode);
            finish();
        }

    }
}
