/*
 * Shows a description page in a WebView and, from the join button, asks the server for payment
 * parameters, hands them to the WeChat SDK and waits for the payment result. The result comes back
 * as a BaseResp event on the EventBus, which init registers for and onDestroy unregisters. A
 * successful payment calls loadLovelyAccount, which opens the account screen and closes this one.
 * One progress dialog spans the whole flow, from the recharge request to the account load or a
 * failure, and a one-second watchdog runnable makes the dialog cancelable if no result arrives.
 */
package com.caltatia.ttx.activities;

import android.app.ProgressDialog;
import android.os.Handler;
import android.webkit.WebView;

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
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.GetLovelyAccountApi;
import com.caltatia.ttx.net.apis.user.LovelyAccountRechargeApi;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_join_loving_heart_account)
public class JoinLovingHeartAccountActivity extends BaseActivity {

    @ViewById
    WebView mLovingAccountDescWebView;

    private ProgressDialog mProgressDialog;
    private Handler mHandler = new Handler();
    /**
     * Tick counter for mRunnable; it is reset to 1 each time a payment request is sent and again
     * when the watchdog gives up.
     */
    private int castTime = 1;
    /**
     * Re-posts itself every second until castTime reaches 15. It never dismisses the dialog; it
     * only makes it cancelable and shows a hint if the dialog is still up.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            castTime++;
            if (castTime >= 15) {
                castTime = 1;
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.setCancelable(true);
                    ToastUtils.show(getApplicationContext(), "拉起微信支付失败，请检查是否已安装微信或者是否已登录微信?");
                }
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @AfterViews
    public void init() {
        EventBus.getDefault().register(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请稍后...");
        // The dialog starts out not cancelable, so the user cannot back out mid-request; only the
        // watchdog turns cancelling back on.
        mProgressDialog.setCancelable(false);

        String baseUrl = "http://api.app-backend.example/service-api/3.0.2";
        // Strips the version segment from the API base and appends the notice page path, so the
        // page comes from the unversioned service root.
        String lovelyDesc = baseUrl.replaceAll("3.0.2", "") + "/loveNotice.html";
        mLovingAccountDescWebView.loadUrl(lovelyDesc);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Click(R.id.join)
    public void onJoinClick() {
        // Checking for the package first avoids a server request whose payment could never be
        // started.
        if (!isAppInstalled("com.tencent.mm")) {
            ToastUtils.show(getApplicationContext(), "您还没有安装微信,您必须先安装微信才能使用微信支付!");
            return;
        }

        mProgressDialog.show();

        LovelyAccountRechargeApi api = new LovelyAccountRechargeApi();
        api.retryTime = 1;
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<HashMap<String, String>>>() {

            @Override
            public void onSuccess(BasicResult<HashMap<String, String>> result, Response<BasicResult<HashMap<String, String>>> response) {
                // Every failure branch below dismisses the dialog; only a successful sendReq
                // leaves it up.
                if (result.isOk()) {
                    try {
                        HashMap<String, String> param = result.data;

                        String appId = "YOUR_WECHAT_APP_ID";

                        PayReq req = new PayReq();
                        // The request fields are copied straight from the server's map under the
                        // SDK's lowercase keys. A missing key leaves that field null, and a null
                        // data map throws and lands in the catch below.
                        req.appId = param.get("appid");
                        req.partnerId = param.get("partnerid");
                        req.prepayId = param.get("prepayid");
                        req.nonceStr = param.get("noncestr");
                        req.timeStamp = param.get("timestamp");
                        req.packageValue = param.get("package");
                        req.sign = param.get("sign");
                        req.extData = null;

                        IWXAPI api = WXAPIFactory.createWXAPI(getCurrentContext(), appId);
                        boolean isOk = api.registerApp(appId);
                        if (isOk) {
                            // After a successful send the dialog stays up until the payment
                            // response event arrives; the watchdog lets it be closed after about
                            // 14 seconds without one.
                            api.sendReq(req);
                            castTime = 1;
                            // Removing any pending copy first keeps a single watchdog running if
                            // join is tapped again.
                            mHandler.removeCallbacks(mRunnable);
                            mHandler.postDelayed(mRunnable, 1000);
                        } else {
                            ToastUtils.show(getApplicationContext(), "未能调起微信支付，可能您还没有安装微信!");
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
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

    /**
     * EventBus calls this on the main thread for each posted BaseResp, and handling waits 1.5
     * seconds before acting on the error code.
     */
    public void onEventMainThread(final BaseResp resp) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        /**
                         * 来自app的支付回复
                         */
                        loadLovelyAccount();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        mProgressDialog.dismiss();
                        ToastUtils.show(getApplicationContext(), "您已取消支付!");
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        mProgressDialog.dismiss();
                        ToastUtils.show(getApplicationContext(), "支付失败，请检查微信是否正常登录!");
                        break;
                    // Any other error code only closes the progress dialog.
                    default:
                        mProgressDialog.dismiss();
                        break;
                }
            }
        }, 1500);
    }

    private void loadLovelyAccount() {
        GetLovelyAccountApi api = new GetLovelyAccountApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<LovelyAccount>>() {
            @Override
            public void onSuccess(BasicResult<LovelyAccount> result, Response<BasicResult<LovelyAccount>> response) {
                if (result.isOk()) {
                    LovelyAccount data = result.data;

                    // The loaded account is passed to the account screen and this screen finishes,
                    // so back does not return to the join page.
                    LovingHeartAccountActivity_.intent(JoinLovingHeartAccountActivity.this)
                            .data(data)
                            .start();
                    mProgressDialog.dismiss();
                    finish();
                } else if (result.code == 2048) {
                    mProgressDialog.dismiss();
                } else {
                    ToastUtils.show(getApplicationContext(), result.getMessage());
                    mProgressDialog.dismiss();
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<LovelyAccount>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                mProgressDialog.dismiss();
                finish();
            }
        });
    }
}
