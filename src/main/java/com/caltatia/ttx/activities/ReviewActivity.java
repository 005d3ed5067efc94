/*
 * Lets a logged-in user write a review for an order passed in as an extra. init closes the screen
 * at once if no user is logged in or no order was given; otherwise it fills the header from the
 * order. The order's channel decides both the header layout and which request onRightClick sends.
 * Channel 2 goes to the commodity review API and any other value goes to the merchant comment API,
 * both keyed by the order's commentId. An accepted review returns the order to the caller as the
 * "data" extra with RESULT_OK.
 */
package com.caltatia.ttx.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.Order;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.market.ReviewCommodityApi;
import com.caltatia.ttx.net.apis.user.comment.AddCommentApi;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 评论
 */
@EActivity(R.layout.activity_review_commodity)
public class ReviewActivity extends BaseActivity {
    /**
     * init finishes the activity when this is null.
     */
    @Extra
    Order data;
    @ViewById
    ImageView mLogoImageView;
    @ViewById
    TextView mCommodityNameTextView;
    @ViewById
    TextView mCommodityDescTextView;
    @ViewById
    EditText mReviewContentEditText;

    @AfterViews
    public void init() {
        // The login check comes before the order check, so a logged-out user sees only the login
        // prompt.
        if (!User.hasUserLogined()) {
            ToastUtils.show(getApplicationContext(), "请先登录");
            finish();
        } else {
            if (data == null) {
                ToastUtils.show(getApplicationContext(), "数据加载除了点问题!");
                finish();
            } else {
                // The same default drawable serves as the placeholder while loading and as the
                // image when loading fails.
                Glide.with(this).load(data.pic).placeholder(R.drawable.ic_default_2)
                        .error(R.drawable.ic_default_2).animate(R.anim.umeng_socialize_fade_in).into(mLogoImageView);
                if (data.channel == 2) {
                    mCommodityNameTextView.setText(data.goodsName);
                    // With spec "Red" and quantity 2 this yields "Red/", the quantity label and 2,
                    // then the transaction time on a new line. An empty spec drops both the spec
                    // and the slash. Locale.CHINA fixes how the number is formatted.
                    mCommodityDescTextView.setText(String.format(Locale.CHINA, "%s%s数量：%d\n%s", TextUtils.isEmpty(data.spec)?"":data.spec,
                            TextUtils.isEmpty(data.spec)?"":"/", data.quantity, data.tranTime));
                } else {
                    // Other channels show the merchant name and only the transaction time.
                    mCommodityNameTextView.setText(data.mchName);
                    mCommodityDescTextView.setText(data.tranTime);
                }
            }
        }
    }

    @Override
    public void onRightClick(View v) {
        // Uses the same channel test as init, so the request sent matches the header shown.
        if (data.channel == 2) {
            reviewCommodity();
        } else {
            reviewMch();
        }
    }

    public void reviewMch() {
        final String content = mReviewContentEditText.getText().toString();
        // Only null or zero-length text is refused locally; the request is never sent in that
        // case.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "请输入评论内容~");
            return;
        }
        Api<BasicResult<String>> api = new AddCommentApi(data.commentId, content);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
            // Each request's listener holds its own dialog, created in onStart and dismissed in
            // onEnd.
            ProgressDialog mProgressDialog;

            @Override
            public void onStart(AbstractRequest<BasicResult<String>> request) {
                // The dialog is not cancelable, so it stays up until the request ends.
                mProgressDialog = ProgressDialog.show(getCurrentContext(), null, "请稍后~", false, false);
            }

            @Override
            public void onSuccess(BasicResult<String> result, Response<BasicResult<String>> response) {
                if (result.isOk()) {
                    Intent intent = new Intent();
                    // The same order object the screen received is returned as the "data" extra.
                    intent.putExtra("data", data);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // On a rejection the screen and the typed text stay as they are, so the review
                    // can be sent again.
                    ToastUtils.show(getApplicationContext(), result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<String>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
            }

            @Override
            public void onEnd(Response<BasicResult<String>> response) {
                // This is the only place the dialog is dismissed, after either outcome.
                mProgressDialog.dismiss();
            }
        });

    }
    /**
     * Same flow as reviewMch, but the review goes through the commodity review API.
     */
    public void reviewCommodity() {
        final String content = mReviewContentEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "请输入评论内容~");
            return;
        }
        Api api = new ReviewCommodityApi(data.commentId, content);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
            ProgressDialog mProgressDialog;

            @Override
            public void onStart(AbstractRequest<BasicResult<String>> request) {
                mProgressDialog = ProgressDialog.show(getCurrentContext(), null, "请稍后~", false, false);
            }

            @Override
            public void onSuccess(BasicResult<String> result, Response<BasicResult<String>> response) {
                // Handles success and rejection exactly as reviewMch does.
                if (result.isOk()) {
                    Intent intent = new Intent();
                    intent.putExtra("data", data);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.show(getApplicationContext(), result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<String>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
            }

            @Override
            public void onEnd(Response<BasicResult<String>> response) {
                mProgressDialog.dismiss();
            }
        });
    }
}
