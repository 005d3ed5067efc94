/*
 * Displays the user's love-account balance and, when data.recharge is set, lets them top it up
 * through WeChat Pay. onRechargeClick fetches payment parameters from the server, builds a PayReq
 * and hands it to the WeChat SDK while the progress dialog stays up. mRunnable then checks once a
 * second and, if the dialog is still showing when its count runs out, makes it cancelable and
 * reports a launch failure. The payment outcome arrives as a BaseResp over EventBus, received
 * because init registers the activity and onDestroy unregisters it. A success triggers
 * loadLovelyAccount, which refreshes the balance and the recharge button.
 */
package com.caltatia.ttx.activities;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.LovelyAccount;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.GetLovelyAccountApi;
import com.caltatia.ttx.net.apis.user.LovelyAccountRechargeApi;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_loving_heart_account)
public class LovingHeartAccountActivity extends BaseActivity{
    /**
     * Account passed as an extra; its amount and recharge flag drive the display, and
     * loadLovelyAccount replaces it after a successful payment.
     */
    @Extra
    LovelyAccount data;

    @ViewById
    WebView mLovingAccountDescWebView;

    @ViewById
    TextView mMoneyTextView;

    @ViewById
    TextView mRechargeButton;

    private ProgressDialog mProgressDialog;

    @AfterViews
    public void init(){
        // Without this registration onEventMainThread is never called; it pairs with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.setCancelable(false);
        mMoneyTextView.setText(String.valueOf(data.amount));
        // INVISIBLE rather than GONE keeps the button's space in the layout when no recharge is
        // needed.
        if(data.recharge)
            mRechargeButton.setVisibility(View.VISIBLE);
        else
            mRechargeButton.setVisibility(View.INVISIBLE);
        // Strip the API version from the base url to reach the static notice page
        mLovingAccountDescWebView.loadUrl("http://api.shop.example/app-api/3.0.2".replaceAll("3.0.2", "") + "/loveNotice.html");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Checks run in order: recharge flag, then whether WeChat is installed. Only after both pass
     * is the blocking dialog shown and the request sent.
     */
    public void onRechargeClick(View v){
        if(!data.recharge)
            ToastUtils.show(getApplicationContext(), "您目前无需充值!");
        else {
            if (!isAppInstalled("com.tencent.mm")) {
                ToastUtils.show(getApplicationContext(), "您还没有安装微信,您必须先安装微信才能使用微信支付!");
                return;
            }
            mProgressDialog.show();
            Api<BasicResult<HashMap<String, String>>> api = new LovelyAccountRechargeApi();
            api.buildAndExecJsonRequest(new HttpListener<BasicResult<HashMap<String, String>>>() {
                @Override
                public void onSuccess(BasicResult<HashMap<String, String>> result, Response<BasicResult<HashMap<String, String>>> response) {
                    // On this path the dialog is deliberately left open; the payment result or the
                    // watchdog deals with it later.
                    if(result.isOk()){
                        // Any exception while reading the parameters, creating the SDK client or
                        // sending the request is reported the same way as a failed registration,
                        // and the dialog is closed.
                        try {
                            HashMap<String, String> param = result.data;
                            PayReq req = new PayReq();
                            req.appId = param.get("appid");
                            req.partnerId = param.get("partnerid");
                            req.prepayId = param.get("prepayid");
                            req.nonceStr = param.get("noncestr");
                            req.timeStamp = param.get("timestamp");
                            req.packageValue = param.get("package");
                            req.sign = param.get("sign");
                            req.extData = null;
                            IWXAPI api = WXAPIFactory.createWXAPI(getCurrentContext(), "YOUR_WECHAT_APP_ID");
                            boolean register = api.registerApp("YOUR_WECHAT_APP_ID");
                            if(register) {
                                api.sendReq(req);
                                // Starts the watchdog that reports a launch failure if the dialog
                                // is still showing, in place of one left from an earlier recharge.
                                castTime = 1;
                                mHandler.removeCallbacks(mRunnable);
                                mHandler.postDelayed(mRunnable, 1000);
                            } else {
                                ToastUtils.show(getApplicationContext(), "未能调起微信支付，可能您还没有安装微信!");
                                mProgressDialog.dismiss();
                            }
                        } catch (Exception e){
                            ToastUtils.show(getApplicationContext(), "未能调起微信支付，可能您还没有安装微信!");
                            mProgressDialog.dismiss();
                        }
                    } else {
                        ToastUtils.show(getApplicationContext(), result.message);
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(HttpException e, Response<BasicResult<HashMap<String, String>>> response) {
                    ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Created with the activity on the main thread, so mRunnable and its toasts run on the UI
     * thread.
     */
    private Handler mHandler = new Handler();
    // Starts at 1 and rises once per second, so it reaches 15 on the 14th run, about 14
    // seconds after sendReq. Each recharge starts it again from 1.
    private int castTime = 1;

    // Checks once a second; if the dialog is still up after the time runs out, WeChat likely failed to open
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            castTime = castTime + 1;
            if(castTime >= 15){
                // The count is reset here as well, so the watchdog has stopped rescheduling itself
                // before the next recharge starts it.
                castTime = 1;
                if(mProgressDialog.isShowing()){
                    // The toast appears only if no payment result has closed the dialog in the
                    // meantime; making the dialog cancelable lets the user leave it.
                    mProgressDialog.setCancelable(true);
                    ToastUtils.show(getApplicationContext(), "拉起微信支付失败，请检查是否已安装微信或者是否已登录微信?");
                }
            } else
                mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * EventBus calls this on the main thread for each posted BaseResp. Handling waits 1.5 seconds.
     * Other codes only close the dialog.
     */
    public void onEventMainThread(final BaseResp resp){
        // Any BaseResp posted on the default bus reaches this method while the activity is
        // registered, not only the response to its own request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (resp.errCode) {
                    // The dialog stays open on success because loadLovelyAccount closes it once
                    // the refreshed account arrives.
                    case BaseResp.ErrCode.ERR_OK:
                        loadLovelyAccount();
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        mProgressDialog.dismiss();
                        ToastUtils.show(getApplicationContext(), "支付失败，请检查微信是否正常登录!");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        mProgressDialog.dismiss();
                        ToastUtils.show(getApplicationContext(), "您已取消支付!");
                        break;
                    default:
                        mProgressDialog.dismiss();
                        break;
                }
            }
        }, 1500);
    }

    /**
     * Refreshes the account after a payment. A result code of 2048 opens
     * JoinLovingHeartAccountActivity_ and closes this screen, any other refusal shows the server
     * message, and a network failure both shows a message and closes the activity.
     */
    private void loadLovelyAccount(){
        Api<BasicResult<LovelyAccount>> api = new GetLovelyAccountApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<LovelyAccount>>() {
            @Override
            public void onSuccess(BasicResult<LovelyAccount> result, Response<BasicResult<LovelyAccount>> response) {
                if(result.isOk()){
                    // Replacing the field means later clicks on onRechargeClick test the refreshed
                    // recharge flag rather than the one from the original extra.
                    data = result.data;
                    mMoneyTextView.setText(String.valueOf(data.amount));
                    if(data.recharge)
                        mRechargeButton.setVisibility(View.VISIBLE);
                    else
                        mRechargeButton.setVisibility(View.INVISIBLE);
                    mProgressDialog.dismiss();
                } else if(result.code == 2048) {
                    JoinLovingHeartAccountActivity_.intent(LovingHeartAccountActivity.this).start();
                    LovingHeartAccountActivity.this.finish();
                    mProgressDialog.dismiss();
                }else {
                    ToastUtils.show(getApplicationContext(), result.getMessage());
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<LovelyAccount>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                mProgressDialog.dismiss();
                LovingHeartAccountActivity.this.finish();
            }
        });
    }
}
