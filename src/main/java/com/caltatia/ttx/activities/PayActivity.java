/*
 * Collects payment for either a merchant bill or a mall commodity order, by account balance with a
 * password or by WeChat Pay, as chosen in the embedded pay-way fragment. The right-hand button
 * drives everything: before success it starts the chosen payment path, and after success it
 * returns the order to the caller. Balance payments finish in the HTTP callbacks. WeChat payments
 * only launch the WeChat app, and their outcome arrives later as a BaseResp event on the default
 * EventBus, so the bus registration in onCreate/onDestroy must bracket the activity's life.
 * Successful payments open PayResultActivity for a result, whose RESULT_OK makes this screen
 * finish too.
 */
package com.caltatia.ttx.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.common.Util;
import com.dalvanix.framework.context.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.fragments.PayWayChoiceFragment;
import com.caltatia.ttx.events.RequestCodes;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.models.MallOrder;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.models.Order;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.market.MarketWeChatPayApi;
import com.caltatia.ttx.net.apis.payment.MchBalancePaymentApi;
import com.caltatia.ttx.net.apis.payment.MchWeChatPaymentApi;
import com.caltatia.ttx.net.apis.user.order.ConfirmOrderApi;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pay)
public class PayActivity extends BaseActivity {
    /**
     * Set only after a confirmed payment. It switches onRightClick from "pay" to "return the order
     * to the caller", and it gates the result screen in payMchOrder's onEnd.
     */
    private boolean paySuccessful = false;

    /**
     * Chooses the API family: Mch pays a merchant by code and amount, Commodity pays a mall order
     * or an existing order.
     */
    public enum Type {
        Mch, Commodity
    }

    @Extra
    Type type;
    /**
     * Used only by the WeChat commodity path and by its result screen, so it must be supplied when
     * type is Commodity.
     */
    @Extra
    MallOrder mallOrder;
    /**
     * Source of the order id for balance payment and of the freight for WeChat commodity payment;
     * also handed back to the caller in the "data" extra.
     */
    @Extra
    Order data;
    /**
     * Needed whenever type is Mch: its code goes to both merchant payment APIs, and its name goes
     * to the result screen.
     */
    @Extra
    Merchant mch;
    /**
     * Amount as a string. It must parse as a float, because init and onRightClick call
     * Float.parseFloat on it, and a null or non-numeric value throws there.
     */
    @Extra
    String money;

    @ViewById
    View mBottomContainer;
    @ViewById
    View mInputPwdContainer;
    @ViewById
    EditText mPwdEditText;
    @ViewById
    View mErrorTipsContainer;
    @ViewById
    TextView mPwdErrorTips;
    @FragmentById
    PayWayChoiceFragment mPayWayFragment;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Stretches the window to full size in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops WeChat results from reaching a destroyed activity's views.
        EventBus.getDefault().unregister(this);
    }

    @AfterViews
    public void init() {
        // Any edit to the password clears a shown error, so a stale "wrong password" or "balance
        // too low" message disappears as the user retypes.
        mPwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mPwdErrorTips.setText(null);
                mErrorTipsContainer.setVisibility(View.GONE);
            }
        });
        mPwdEditText.setSelectAllOnFocus(true);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请稍后...");
        // Each switch of payment method re-enables the password field, shows it only for balance
        // payment, and wipes its text and any error, so no password carries over between methods.
        mPayWayFragment.setOnPayWayChangedListener(new PayWayChoiceFragment.OnPayWayChangedListener() {
            @Override
            public void onPayWayChanged(PayWayChoiceFragment.PayType type) {
                mPwdEditText.setEnabled(true);
                mPwdEditText.setFocusable(true);
                mPwdEditText.setFocusableInTouchMode(true);
                if (type == PayWayChoiceFragment.PayType.Balance) {
                    mPwdEditText.setVisibility(View.VISIBLE);
                } else {
                    mPwdEditText.setVisibility(View.INVISIBLE);
                }
                mPwdEditText.setText("");
                mPwdErrorTips.setText(null);
                mErrorTipsContainer.setVisibility(View.GONE);
            }
        });
        // The fragment receives the amount as a float, e.g. "12.50" becomes 12.5f.
        mPayWayFragment.setMoney(Float.parseFloat(money));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A payment attempt disables the field, so coming back to this screen (for example from
        // WeChat) makes it editable again.
        mPwdEditText.setEnabled(true);
        mPwdEditText.setFocusable(true);
        mPwdEditText.setFocusableInTouchMode(true);
    }

    @Override
    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
    }

    private void showCertification() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.hint_not_certification);
        builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CertificationActivity_.intent(getCurrentContext()).start();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Mirrors a merchant balance payment in the locally cached User, spending consumeBalance first
     * and then aviableBalance. Example: consume 30, available 100, pay 50 gives 30+100 >= 50 and
     * 30 < 50, so available becomes 100-(50-30)=80 and consume becomes 0. If the combined balance
     * is too small, nothing is deducted, but the user is still saved.
     */
    private void updateMoney(float selectMoney) {
        User user = User.load();
        if (user.consumeBalance + user.aviableBalance >= selectMoney) {
            if (user.consumeBalance >= selectMoney)
                user.consumeBalance -= selectMoney;
            else if (user.consumeBalance > 0 && user.consumeBalance < selectMoney) {
                user.aviableBalance -= (selectMoney - user.consumeBalance);
                user.consumeBalance = 0;
            } else {
                // Reached when consumeBalance is zero or below, so the whole amount comes from
                // aviableBalance and consume is reset to 0.
                user.consumeBalance = 0;
                user.aviableBalance -= selectMoney;
            }
        }
        user.save();
    }

    @Override
    public void onRightClick(View v) {
        // After success the same button acts as "done" and returns the paid order with RESULT_OK.
        if (paySuccessful) {
            Intent data = new Intent();
            data.putExtra("data", this.data);
            setResult(RESULT_OK, data);
            finish();
        } else {
            //支付方式已选择是否是微信
            if (mPayWayFragment.getCheckedPayType() == PayWayChoiceFragment.PayType.Wechat) {
                // The WeChat call returns at once. The dialog stays cancelable because it closes
                // only when the WeChat result event arrives in onEventMainThread.
                if (type == Type.Mch) {
                    payMchByWechat();
                } else {
                    payByWechat();
                }
                mErrorTipsContainer.setVisibility(View.GONE);
                mProgressDialog.setCancelable(true);
                mProgressDialog.show();
                mPwdEditText.setEnabled(false);
                mPwdEditText.setFocusable(false);
                Util.closeInputMethod(this);
            } else {
                // Balance payment needs identityFlag == 1; any other value offers the
                // certification screen instead of paying.
                if (User.load().identityFlag != 1) {
                    showCertification();
                } else {
                    User user = User.load();
                    // The check uses the cached balances. Example: consume 5 plus available 20
                    // covers money "24.5" but not "26".
                    if (user.consumeBalance + user.aviableBalance >= Float.parseFloat(money)) {
                        final String password = mPwdEditText.getText().toString();
                        if (TextUtils.isEmpty(password)) {
                            mPwdErrorTips.setText("密码不能为空");
                            mErrorTipsContainer.setVisibility(View.VISIBLE);
                        } else {
                            mErrorTipsContainer.setVisibility(View.GONE);
                            // The dialog cannot be cancelled while a balance payment is in flight;
                            // each callback path of payOrder/payMchOrder dismisses it.
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();
                            mPwdEditText.setEnabled(false);
                            mPwdEditText.setFocusable(false);
                            Util.closeInputMethod(this);
                            Handler handler = new Handler();
                            // The balance request starts 2000 ms after the dialog appears. The
                            // password is captured as a final local before the delay, so later
                            // edits cannot change it.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (type == Type.Mch) {
                                        payMchOrder(password);
                                    } else {
                                        payOrder(password);
                                    }
                                }
                            }, 2000);
                        }
                    } else {
                        ToastUtils.show(getApplicationContext(), "余额不足，不能使用余额支付!");
                        mPwdErrorTips.setText("余额不足，不能使用余额支付!");
                        mErrorTipsContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    //扣除余额支付
    private void payOrder(final String password) {
        // Pays an existing order from the balance. The server result decides among three outcomes:
        // paid, code -2, or an error that leaves the field editable for a retry.
        Api<BasicResult<String>> api = new ConfirmOrderApi(data.getOrderId(), true, password);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
            @Override
            public void onStart(AbstractRequest<BasicResult<String>> request) {

            }

            @Override
            public void onSuccess(BasicResult<String> result, Response<BasicResult<String>> response) {
                if (result.isOk()) {
                    mInputPwdContainer.setVisibility(View.GONE);
                    mProgressDialog.dismiss();
                    paySuccessful = true;
                    // Lowers the cached unread order count by one, since this order is now paid.
                    User.load().getUnreadMsgCountVo().setOrderCount(User.load().getUnreadMsgCountVo().getOrderCount() - 1);
                } else if (result.getCode() == -2) {
                    User.load().getUnreadMsgCountVo().setOrderCount(User.load().getUnreadMsgCountVo().getOrderCount() - 1);
                    ToastUtils.show(getApplicationContext(), result.getMessage());
                    Intent data = new Intent();
                    data.putExtra("data", PayActivity.this.data);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // Only a message equal to the fixed password-error text goes to the inline
                    // tip; any other message, including null, is shown as a toast.
                    if (result.getMessage() != null && result.getMessage().equals("密码错误")) {
                        mPwdErrorTips.setText("密码错误");
                        mErrorTipsContainer.setVisibility(View.VISIBLE);
                        mProgressDialog.dismiss();
                    } else {
                        ToastUtils.show(getApplicationContext(), result.getMessage());
                        mProgressDialog.dismiss();
                    }
                    mPwdEditText.setEnabled(true);
                    mPwdEditText.setFocusable(true);
                    mPwdEditText.setFocusableInTouchMode(true);
                    paySuccessful = false;
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<String>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                mProgressDialog.dismiss();
                mPwdEditText.setEnabled(true);
                mPwdEditText.setFocusable(true);
                mPwdEditText.setFocusableInTouchMode(true);
                paySuccessful = false;
            }

            @Override
            public void onEnd(Response<BasicResult<String>> response) {

            }
        });
    }
    //微信支付
    private void payByWechat() {
        // Without the WeChat package installed, no request is made and only a toast is shown.
        if (!isAppInstalled("com.tencent.mm")) {
            ToastUtils.show(getApplicationContext(), "您还没有安装微信,您必须先安装微信才能使用微信支付!");
        } else {
            Commodity commodity = mallOrder.getCommodity();
            //调用获取订单
            Api<BasicResult<JSONObject>> api = new MarketWeChatPayApi(mallOrder.getAddressId(), commodity.getId(), mallOrder.getSpec(), commodity.price, mallOrder.getBuyNumber(), (float) data.freight, (commodity.price * mallOrder.getBuyNumber()) + (float) data.freight,//商品合计金额包含运费
                    mallOrder.getComment(), commodity.priceId);
            api.buildAndExecJsonRequest(new HttpListener<BasicResult<JSONObject>>() {
                @Override
                public void onSuccess(BasicResult<JSONObject> result, Response<BasicResult<JSONObject>> response) {
                    if (result.isOk()) {
                        try {
                            // The server's JSON keys map one-to-one onto PayReq fields.
                            JSONObject param = result.data;
                            PayReq req = new PayReq();
                            req.appId = param.getString("appid");
                            req.partnerId = param.getString("partnerid");
                            req.prepayId = param.getString("prepayid");
                            req.nonceStr = param.getString("noncestr");
                            req.timeStamp = param.getString("timestamp");
                            req.packageValue = param.getString("package");
                            req.sign = param.getString("sign");
                            req.extData = null;
                            IWXAPI api = WXAPIFactory.createWXAPI(getCurrentContext(), "YOUR_WECHAT_APP_ID");
                            // If registration fails, sendReq is skipped; any exception while
                            // building or sending the request gets the same toast.
                            boolean register = api.registerApp("YOUR_WECHAT_APP_ID");
                            if (register) {
                                api.sendReq(req);
                            } else {
                                ToastUtils.show(getApplicationContext(), "未能调起微信支付，可能您还没有安装微信!");
                            }
                        } catch (Exception e) {
                            ToastUtils.show(getApplicationContext(), "未能调起微信支付，可能您还没有安装微信!");
                        }
                    } else {
                        ToastUtils.show(getApplicationContext(), result.message);
                    }
                }

                @Override
                public void onFailure(HttpException e, Response<BasicResult<JSONObject>> response) {
                    ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                }
            });
        }
    }

    /**
     * Pays a merchant from the balance by merchant code, amount and password. On success it also
     * deducts the amount from the cached balances through updateMoney.
     */
    private void payMchOrder(final String password) {
        Api api = new MchBalancePaymentApi(mch.code, money, password);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
            @Override
            public void onStart(AbstractRequest<BasicResult<String>> request) {

            }

            @Override public void onSuccess(BasicResult<String> result, Response<BasicResult<String>>
                        response) {
                if (result.isOk()) {
                    // Updates the local balance only after the server confirms, so a failed
                    // payment leaves the cache as it was.
                    updateMoney(Float.parseFloat(money));
                    mInputPwdContainer.setVisibility(View.GONE);
                    mProgressDialog.dismiss();
                    paySuccessful = true;
                } else {
                    if (result.getMessage() != null && result.getMessage().equals("密码错误")) {
                        mPwdErrorTips.setText("密码错误");
                        mErrorTipsContainer.setVisibility(View.VISIBLE);
                        mProgressDialog.dismiss();
                    } else {
                        ToastUtils.show(getApplicationContext(), result.getMessage());
                        // Unlike payOrder, a non-password error is shown both as a toast and in
                        // the inline tip.
                        mPwdErrorTips.setText(result.getMessage());
                        mErrorTipsContainer.setVisibility(View.VISIBLE);
                        mProgressDialog.dismiss();
                    }
                    mPwdEditText.setEnabled(true);
                    mPwdEditText.setFocusable(true);
                    mPwdEditText.setFocusableInTouchMode(true);
                    paySuccessful = false;
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<String>> response) {
                String exception = new HttpExceptionHandler(e).getExceptionDescription();
                ToastUtils.show(getApplicationContext(), exception);
                mPwdEditText.setEnabled(true);
                mPwdEditText.setFocusable(true);
                mPwdEditText.setFocusableInTouchMode(true);
                mPwdErrorTips.setText(exception);
                mErrorTipsContainer.setVisibility(View.VISIBLE);
                mProgressDialog.dismiss();
                paySuccessful = false;
            }

            @Override
            public void onEnd(Response<BasicResult<String>> response) {
                // onEnd runs after onSuccess or onFailure, so the result screen opens only once
                // paySuccessful has been set by a confirmed payment.
                if (paySuccessful) {
                    PayResultActivity_.intent(getCurrentContext()).payDate(
                            DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis
                                    ()).toString()).type(PayResultActivity.Type.Shop).payMoney
                            (money).payType("余额支付").commodityOrShopInformation(mch.name)
                            .startForResult(RequestCodes.REQUEST_PAY);
                }
            }
        });
    }

    /**
     * Merchant version of payByWechat. The server returns the prepay parameters as a string map
     * instead of JSON.
     */
    private void payMchByWechat() {
        if (!isAppInstalled("com.tencent.mm")) {
            ToastUtils.show(getApplicationContext(), "您还没有安装微信,您必须先安装微信才能使用微信支付!");
        } else {
            //调用获取订单
            Api<BasicResult<HashMap<String, String>>> api = new MchWeChatPaymentApi(mch.code, money);
            api.buildAndExecJsonRequest(new HttpListener<BasicResult<HashMap<String, String>>>() {
                @Override
                public void onSuccess(BasicResult<HashMap<String, String>> result, Response<BasicResult<HashMap<String, String>>> response) {
                    if (result.isOk()) {
                        try {
                            HashMap<String, String> param = result.data;
                            PayReq req = new PayReq();
                            // A missing key gives a null field here rather than an exception,
                            // because HashMap.get returns null.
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
                            } else {
                                ToastUtils.show(getApplicationContext(), "未能调起微信支付，可能您还没有安装微信!");
                            }

                        } catch (Exception e) {
                            ToastUtils.show(getApplicationContext(), "未能调起微信支付，可能您还没有安装微信!");
                        }
                    } else {
                        ToastUtils.show(getApplicationContext(), result.message);
                    }
                }

                @Override
                public void onFailure(HttpException e, Response<BasicResult<HashMap<String, String>>> response) {
                    ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                }
            });
        }
    }

    //微信支付响应
    public void onEventMainThread(final BaseResp resp) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (resp.errCode) {
                    case -2:
                        ToastUtils.show(getApplicationContext(), "您已取消支付!");
                        mProgressDialog.dismiss();
                        break;
                    case -1:
                        ToastUtils.show(getApplicationContext(), "支付失败，请检查微信是否正常登录!");
                        mProgressDialog.dismiss();
                        break;
                    case 0:
                        mInputPwdContainer.setVisibility(View.GONE);
                        mProgressDialog.dismiss();
                        // On success the screen switches to its "done" state, as after a balance
                        // payment, and opens the result screen for a result.
                        paySuccessful = true;
                        if (type == Type.Mch) {
                            PayResultActivity_.intent(getCurrentContext())
                                    .payDate(DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString())
                                    .type(PayResultActivity.Type.Shop)
                                    .commodityOrShopInformation(mch.name)
                                    .payMoney(money)
                                    .payType("微信支付")
                                    .startForResult(RequestCodes.REQUEST_PAY);
                        } else {
                            PayResultActivity_.intent(getCurrentContext())
                                    .payDate(DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString())
                                    .type(PayResultActivity.Type.Commodity)
                                    .payMoney(String.valueOf(mallOrder.getCommodity().price * mallOrder.getBuyNumber() + mallOrder.getCommodity().freight))
                                    .payType("微信支付")
                                    .commodityOrShopInformation(mallOrder.getCommodity().name)
                                    .startForResult(RequestCodes.REQUEST_PAY);
                        }
                        break;
                }
            }
        }, 1500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PayResultActivity sets RESULT_OK as soon as its views are ready, so returning from it in
        // any way closes this screen too and passes RESULT_OK, without the order extra, to the
        // caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
