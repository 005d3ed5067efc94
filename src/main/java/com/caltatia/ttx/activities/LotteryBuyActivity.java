/*
 * Presents a bottom sheet where a logged-in user picks a quantity for the passed Lottery and
 * submits a purchase. init wires the number listener, prepares a progress dialog and slides the
 * bottom container in. Every exit (back button, back click, successful purchase) goes through the
 * overridden finish, which plays a slide-out animation and only closes the activity when it ends.
 * onNumberChanged caps the chosen quantity at data.countNum, and onBuyClick either sends the
 * purchase through doBuy or offers to open the login screen.
 */
package com.caltatia.ttx.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.widgets.NumberView;
import com.caltatia.ttx.models.Lottery;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.discover.LotteryBuyApi;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_buy_lottery)
public class LotteryBuyActivity extends BaseActivity implements NumberView.OnNumberChangedListener{

    @ViewById
    NumberView mNumberView;

    @ViewById
    View mBottomContainer;

    /**
     * Lottery supplied as an intent extra: its id is sent with the purchase and its countNum caps
     * the quantity, so it must be set before init runs.
     */
    @Extra
    Lottery data;

    private ProgressDialog mProgressDialog;
    @AfterViews
    public void init(){
        mNumberView.setOnNumberChangedListener(this);
        // The dialog is not cancelable, so it stays up for the whole request and only doBuy's
        // onEnd callback removes it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.setCancelable(false);

        Animation anim = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.umeng_socialize_slide_in_from_bottom);
        mBottomContainer.startAnimation(anim);
    }

    /**
     * Defers the real finish until the slide-out animation ends; setFillAfter keeps the container
     * at its off-screen end position instead of snapping back while the activity closes.
     */
    @Override
    public void finish() {
        Animation anim = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.umeng_socialize_slide_out_from_bottom);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls super.finish because calling this.finish here would start the slide-out
                // animation again instead of closing the activity; the pending transition then
                // swaps the default window animation for a fade.
                LotteryBuyActivity.super.finish();
                LotteryBuyActivity.this.overridePendingTransition(R.anim.no_anim, R.anim.umeng_socialize_fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mBottomContainer.startAnimation(anim);
    }

    @Override
    public void onRightClick(View v) {
        BrowserActivity_.intent(this).name("").url("").start();
    }

    @Override
    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Only an upper bound is enforced here: with countNum 5, entering 8 resets the view to 5,
     * while 3 is left alone.
     */
    @Override
    public void onNumberChanged(int number) {
        if(number > data.countNum)
            mNumberView.setNumber(data.countNum);
    }

    /**
     * The current quantity is read at click time; without a logged-in user nothing is bought, and
     * the purchase is not retried after logging in.
     */
    public void onBuyClick(View v){
        if(User.hasUserLogined()) {
            int number = mNumberView.getNumber();
            doBuy(number);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("需要登录才能继续浏览，是否去登录?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginActivity_.intent(getCurrentContext()).start();
                        }
                    }).show();
        }
    }

    /**
     * Shows the blocking dialog before the request; onEnd dismisses it whatever the outcome, a
     * successful result closes the sheet through the animated finish, and a refused one leaves it
     * open showing the server's message.
     */
    private void doBuy(int number){
        mProgressDialog.show();
        Api<BasicResult> api = new LotteryBuyApi(data.id, number);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult>() {
            @Override
            public void onSuccess(BasicResult result, Response<BasicResult> response) {
                if(result.isOk()){
                    ToastUtils.show(getApplicationContext(), "购买成功,请等待开奖!");
                    finish();
                } else
                    ToastUtils.show(getApplicationContext(), result.message);
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
            }

            @Override
            public void onEnd(Response<BasicResult> response) {
                mProgressDialog.dismiss();
            }
        });
    }
}
