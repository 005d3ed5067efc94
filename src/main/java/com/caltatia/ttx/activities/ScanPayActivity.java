/*
 * Takes a merchant code, name and amount from the caller, checks the amount, shows the merchant
 * and amount, and refreshes the merchant name from the server. A logged-in user can then pay
 * either through the balance payment screen or through WeChat. For WeChat, a server call returns
 * signed order fields, which are sent to the WeChat app through the SDK; a one-second watchdog on
 * mHandler then hides the shared progress dialog if it is still up after about 14 seconds. The
 * payment answer comes back as a BaseResp event over EventBus, which is registered only once init
 * accepts the amount and is unregistered in onDestroy.
 */
package com.caltatia.ttx.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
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
import com.caltatia.ttx.activities.fragments.PayWayChoiceFragment;
import com.caltatia.ttx.events.RequestCodes;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.mch.GetDetailsApi;
import com.caltatia.ttx.net.apis.payment.MchWeChatPaymentApi;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_scan_pay)
public class ScanPayActivity extends BaseActivity {
    /**
     * Shown in the name row and replaced by the server's name when loadMchInfo succeeds; the
     * current value is passed on to the balance and result screens.
     */
    @Extra
    String mchName;
    @Extra
    String mchCode;
    /**
     * Kept as the caller's text and forwarded unchanged to the payment API and the next screens;
     * it is only parsed for the checks. The default "0.00" parses to 0, so init closes the screen
     * when no amount is passed.
     */
    @Extra
    String money = "0.00";

    /**
     * Shared by the merchant load, the WeChat order request, the watchdog and the payment event;
     * it is created only in init's accepted branch.
     */
    private ProgressDialog mProgressDialog;

    @ViewById
    TextView mMchNameTextView;
    @ViewById
    TextView mMoneyTextView;

    @FragmentById
    PayWayChoiceFragment mPayWayFragment;

    /**
     * Created while the activity is built on the main thread, so the watchdog ticks run on the
     * main looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Counts watchdog ticks; reset to 1 before each watchdog start.
     */
    private int castTime = 1;
    /**
     * Each tick raises castTime and reposts itself a second later. Starting from 1, the nth tick
     * sets castTime to n+1, so the 14th tick (about 14 seconds after the send) reaches 15, resets
     * the counter and stops. If the dialog is still showing at that point, it is hidden and a
     * toast says WeChat could not be launched.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            castTime++;
            if (castTime >= 15) {
                castTime = 1;
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    ToastUtils.show(getApplicationContext(), "拉起微信支付失败，请检查是否已安装微信或者是否已登录微信?");
                }
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * An empty amount, zero or anything below 20 shows a toast and finishes. For example, "15.5"
     * parses to 15.5, which is below 20, so the screen closes. Only an amount of at least 20
     * registers for events, fills the views, shows the dialog and starts loading.
     */
    @AfterViews
    public void init() {
        if(TextUtils.isEmpty(money)){
            ToastUtils.show(getApplicationContext(), "请先输入支付金额!");
            finish();
        }else{
            float moneyFloat = Float.parseFloat(money);
            if (moneyFloat == 0f) {
                ToastUtils.show(getApplicationContext(), "请输入大于0的金额!");
                finish();
            } else if (moneyFloat < 20f) {
                ToastUtils.show(getApplicationContext(), "消费金额不得小于20元!");
                finish();
            } else {
                // Registration happens only in this branch, so payment events reach this screen
                // only after the amount was accepted.
                EventBus.getDefault().register(this);
                mMchNameTextView.setText(mchName);
                // "%s" inserts the raw string, so an amount of "20" shows as ￥20 rather than
                // ￥20.00.
                mMoneyTextView.setText(String.format(Locale.CHINA, "￥%s", money));
                // Neither cancelable by touch nor by back, so the screen stays blocked until
                // loadMchInfo's onEnd dismisses it.
                mProgressDialog = ProgressDialog.show(this, null, "请稍后...", false, false);
                loadMchInfo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only a non-null OK result overwrites mchName and the view; otherwise the name from the
     * caller stays. onEnd dismisses the dialog that init showed.
     */
    private void loadMchInfo() {
        Api<BasicResult<Merchant>> api = new GetDetailsApi(mchCode);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<Merchant>>() {
            @Override
            public void onSuccess(BasicResult<Merchant> result, Response<BasicResult<Merchant>> response) {
                if (result != null && result.isOk()) {
                    mchName = result.data.name;
                    mMchNameTextView.setText(mchName);
                }
            }

            @Override
            public void onEnd(Response<BasicResult<Merchant>> response) {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Counts as logged in only if a stored user exists and has a non-empty token. Otherwise it
     * offers login under REQUEST_LOGIN and returns false.
     */
    private boolean checkLogin() {
        if (!(User.hasUserLogined() && !TextUtils.isEmpty(User.load().token))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您还没有登录，是否登录");
            builder.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginActivity_.intent(getCurrentContext()).startForResult(RequestCodes.REQUEST_LOGIN);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
            return false;
        }
        return true;
    }

    /**
     * Only RESULT_OK matters. REQUEST_LOGIN means login succeeded, so the confirm step is retried.
     * REQUEST_PAY comes from the balance payment or the result screen, and this screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCodes.REQUEST_LOGIN) {
                onConfirmClick(null);
            } else if (requestCode == RequestCodes.REQUEST_PAY) {
                finish();
            }
        }
    }

    /**
     * Checks for an empty or zero amount, then login. If the user is not logged in, a dialog is
     * shown and nothing else happens; after a successful login, onActivityResult calls this again
     * with a null view. The fragment's Balance choice goes to the payment screen, and every other
     * choice goes to WeChat.
     */
    public void onConfirmClick(View v) {
        if(TextUtils.isEmpty(money)){
            ToastUtils.show(getApplicationContext(), "请先输入支付金额!");
        }else if (Float.parseFloat(money) == 0f) {
            ToastUtils.show(getApplicationContext(), "请输入大于0的金额!");
        } else if (checkLogin()) {
            if (mPayWayFragment.getCheckedPayType() == PayWayChoiceFragment.PayType.Balance) {
                Merchant mch = new Merchant();
                mch.code = mchCode;
                mch.name = mchName;
                // Started under REQUEST_PAY so that an OK result from the balance payment closes
                // this screen too.
                PayActivity_.intent(this)
                        .type(PayActivity.Type.Mch)
                        .mch(mch)
                        .money(money)
                        .startForResult(RequestCodes.REQUEST_PAY);
                overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
            } else {// wechat
                payByWechat(money);
            }
        }
    }

    /**
     * Checks that the WeChat package is installed before any network call, then shows the shared
     * dialog for the order request. Every failure branch dismisses it; after a successful send it
     * stays up until the watchdog or a payment event hides it.
     */
    private void payByWechat(String money) {
        if (!isAppInstalled("com.tencent.mm")) {
            ToastUtils.show(getApplicationContext(), "您还没有安装微信,您必须先安装微信才能使用微信支付!");
            return;
        }

        mProgressDialog.show();
        Api<BasicResult<HashMap<String, String>>> api = new MchWeChatPaymentApi(mchCode, money);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<HashMap<String, String>>>() {
            @Override
            public void onSuccess(BasicResult<HashMap<String, String>> result, Response<BasicResult<HashMap<String, String>>> response) {
                // The response data is a map whose keys are copied one by one into PayReq. Any
                // exception while building or sending the request lands in the catch, which shows
                // a toast and dismisses the dialog.
                if (result.isOk()) {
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
                        if (register) {
                            api.sendReq(req);
                            // The watchdog starts only after a successful send, so it never runs
                            // when registration or the request fails; a retry starts it afresh.
                            castTime = 1;
                            // Removing pending ticks first keeps a single chain, so two quick
                            // sends do not double the tick rate.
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
                // The HTTP failure is turned into a readable message for the toast.
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Delivered by EventBus on the main thread. It shows the dialog again, waits 1.5 s, then hides
     * it and acts on errCode: -1 shows a failure toast, 0 opens the result screen stamped with the
     * current device time, and -2 shows a cancel toast. Any other code only hides the dialog.
     */
    public void onEventMainThread(final BaseResp resp) {
        mProgressDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                switch (resp.errCode) {
                    case -1:
                        ToastUtils.show(getApplicationContext(), "支付失败，请检查微信是否正常登录!");
                        break;
                    case 0:
                        // Started under REQUEST_PAY, so an OK return from the result screen
                        // also closes this one.
                        PayResultActivity_.intent(getCurrentContext())
                                .payDate(DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString())
                                .type(PayResultActivity.Type.Shop)
                                .commodityOrShopInformation(mchName)
                                .payMoney(money)
                                .payType("微信支付")
                                .startForResult(RequestCodes.REQUEST_PAY);
                        break;
                    case -2:
                        ToastUtils.show(getApplicationContext(), "您已取消支付!");
                        break;
                }
            }
        }, 1500);
    }
}
