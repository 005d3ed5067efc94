/*
 * Runs checkout for one commodity order: the user picks a payment way, the total is computed from
 * the commodity's price times the quantity plus freight, and the confirm button starts the flow
 * for the chosen way. Union pay and Alipay each place an order on the server, fetch a payment
 * token or order string, and hand it to the vendor SDK. Balance pay posts the password after a
 * delay and adjusts the locally stored balances. Every successful path opens the pay-result screen
 * with REQUEST_PAY, and its OK result finishes this activity. The progress dialog, password field
 * and buttons are shared state, toggled as requests start and end.
 */
package com.caltatia.ttx.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.common.Util;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.PayWayChoiceAdapter;
import com.caltatia.ttx.activities.fragments.PayWayChoiceFragment;
import com.caltatia.ttx.events.RequestCodes;
import com.caltatia.ttx.models.Address;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.ali.AliPayApi;
import com.caltatia.ttx.net.apis.ali.AliPayResultApi;
import com.caltatia.ttx.net.apis.ali.AliZhiJieXiaDan;
import com.caltatia.ttx.net.apis.ali.AuthResult;
import com.caltatia.ttx.net.apis.ali.PayResult;
import com.caltatia.ttx.net.apis.market.MarketBalancePayApi;
import com.caltatia.ttx.net.apis.market.MarketUnionPayApi;
import com.unionpay.UPPayAssistEx;

import java.math.BigDecimal;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pay)
public class CommodityPayActivity extends BaseActivity {
    /**
     * mSureButton and mCloseButton are disabled while a balance payment is in flight and
     * re-enabled in that request's onEnd.
     */
    @ViewById
    View mSureButton, mCloseButton, mInputPwdContainer, mErrorTipsContainer;
    @FragmentById
    PayWayChoiceFragment mPayWayFragment;
    /**
     * The order inputs commodity, number, spec, message and address come from the launching
     * intent, and all are needed before init runs, since the total and every order request read
     * them.
     */
    @Extra
    Commodity commodity;
    @Extra
    int number;
    @Extra
    String[] spec;
    @Extra
    String message;
    @ViewById
    EditText mPwdEditText;
    @ViewById
    TextView mPwdErrorTips;
    @Extra
    Address address;
    /**
     * Set true only after a balance payment succeeds; while true, the confirm button returns the
     * commodity to the caller instead of paying again.
     */
    private boolean paySuccessful = false;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to full width and height, whatever size the activity's theme would
        // give it.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Runs once the injected views and fragment exist, so the listeners and pay types can be
     * attached here and not in onCreate.
     */
    @AfterViews
    public void init() {
        mPwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the password clears a stale error, such as a wrong-password tip from
                // the last attempt.
                mPwdErrorTips.setText(null);
                mErrorTipsContainer.setVisibility(View.GONE);
            }
        });
        mPwdEditText.setSelectAllOnFocus(true);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请稍后...");
        // Each switch of payment way re-enables and clears the password field, and shows it only
        // for Balance, because only that path reads it.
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
                    Util.closeInputMethod(CommodityPayActivity.this);
                }
                mPwdEditText.setText("");
                mPwdErrorTips.setText(null);
                mErrorTipsContainer.setVisibility(View.GONE);
            }
        });
        // The union-pay item is tagged PayType.Wechat, and onRightClick sends that type to
        // payByUnionPay.
        mPayWayFragment.addPayType(new PayWayChoiceAdapter.Item("银联支付", R.mipmap.icon_union_pay_sel, R.mipmap.icon_union_pay_nor, PayWayChoiceFragment.PayType.Wechat));
        mPayWayFragment.addPayType(new PayWayChoiceAdapter.Item("支付宝支付", R.mipmap.ic_new_zhifubao, R.mipmap.ic_new_zhifubao, PayWayChoiceFragment.PayType.Ali));
        // Example: price 20, number 3 and freight 5 display a total of 65; the same expression is
        // reused for the balance check and the result screen.
        mPayWayFragment.setMoney(commodity.price * number + commodity.freight);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the password field on return from another screen, since the pay paths disable
        // it while a request runs.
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
        // Called after super.finish so the fade animations apply to this closing transition;
        // onBackClick and every result path end here.
        overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
    }

    /**
     * Offers to open the certification screen; Cancel only closes the dialog.
     */
    private void showCertification() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.hint_not_certification);
        builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CertificationActivity_.intent(getCurrentContext()).start();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Mirrors a paid amount into the locally saved user, spending consumeBalance first and taking
     * the rest from aviableBalance. Example: money 100, consumeBalance 30 and aviableBalance 200
     * leave 0 and 130. If the two together fall below money, nothing changes, but the user is
     * still saved.
     */
    private void updateMoney(float money) {
        User user = User.load();
        if (user.consumeBalance + user.aviableBalance >= money) {
            if (user.consumeBalance >= money) {
                user.consumeBalance -= money;
            } else {
                // When consumeBalance is zero or negative, the else branch zeroes it and takes the
                // full amount from aviableBalance.
                if (user.consumeBalance > 0 && user.consumeBalance < money) {
                    user.aviableBalance -= money - user.consumeBalance;
                    user.consumeBalance = 0;
                } else {
                    user.consumeBalance = 0;
                    user.aviableBalance -= money;
                }
            }
        }
        user.save();
    }

    @Override
    public void onRightClick(View v) {
        // Checked first: after a balance success, a second tap reports RESULT_OK with the
        // commodity instead of charging again.
        if (paySuccessful) {
            Intent data = new Intent();
            data.putExtra("data", commodity);
            setResult(RESULT_OK, data);
            finish();
        } else if(mPayWayFragment.getCheckedPayType() == PayWayChoiceFragment.PayType.Wechat){
            payByUnionPay();
            mErrorTipsContainer.setVisibility(View.GONE);
            // The dialog is cancelable here so the user can dismiss it while the external payment
            // app is open; the balance path leaves it at its default.
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
            mPwdEditText.setEnabled(false);
            mPwdEditText.setFocusable(false);
            Util.closeInputMethod(this);
        }else if (mPayWayFragment.getCheckedPayType() == PayWayChoiceFragment.PayType.Ali){
            payByAli();
            mErrorTipsContainer.setVisibility(View.GONE);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
            mPwdEditText.setEnabled(false);
            mPwdEditText.setFocusable(false);
            Util.closeInputMethod(this);
        } else if (User.load().identityFlag != 1) {
            showCertification();
        } else {
            User user = User.load();
            // Only the local balances are checked here, so a user with too little local balance
            // never reaches the server.
            if (user.consumeBalance + user.aviableBalance >= commodity.price * number + commodity.freight) {
                final String password = mPwdEditText.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    mPwdErrorTips.setText("密码不能为空");
                    mErrorTipsContainer.setVisibility(View.VISIBLE);
                } else {
                    mErrorTipsContainer.setVisibility(View.GONE);
                    mProgressDialog.show();
                    mPwdEditText.setEnabled(false);
                    mPwdEditText.setFocusable(false);
                    Util.closeInputMethod(this);
                    // Both buttons stay disabled from here until payOrder's onEnd, so the order
                    // cannot be sent twice during the two-second wait or the request.
                    mCloseButton.setEnabled(false);
                    mSureButton.setEnabled(false);
                    // The Handler is created on the main thread, so payOrder starts from the main
                    // thread two seconds later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            payOrder(password);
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

    /**
     * Posts the balance payment with the password. The success code updates local balances and
     * opens the result screen, code -2 returns the commodity to the caller and closes, and other
     * codes keep the user here to retry.
     */
    private void payOrder(final String password) {
        final Api api = new MarketBalancePayApi(address.getId(), commodity.id, spec, commodity.price, number, commodity.freight, message, password, commodity.priceId);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
            @Override
            public void onSuccess(BasicResult<String> result, Response<BasicResult<String>> response) {
                if (result.isOk()) {
                    // Applies the same total the server charged to the cached balances, so later
                    // checks in onRightClick see the reduced amount.
                    updateMoney(commodity.price * number + commodity.freight);

                    mInputPwdContainer.setVisibility(View.GONE);
                    mProgressDialog.dismiss();
                    paySuccessful = true;

                    PayResultActivity_.intent(getCurrentContext())
                            .payDate(DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString())
                            .type(PayResultActivity.Type.Commodity)
                            .payMoney(String.valueOf(commodity.price*number+commodity.freight))
                            .payType("余额支付")
                            .commodityOrShopInformation(commodity.name)
                            .startForResult(RequestCodes.REQUEST_PAY);

                } else if (result.getCode() == -2) {
                    // Reads the unread order count and writes it back one lower; nothing here
                    // saves the user afterwards.
                    User.load().getUnreadMsgCountVo().setOrderCount(User.load().getUnreadMsgCountVo().getOrderCount() - 1);
                    ToastUtils.show(getApplicationContext(), result.getMessage());
                    Intent data = new Intent();
                    data.putExtra("data", commodity);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // The null check comes first because the message is compared with equals; only
                    // the password-error text leaves the tip under the field, and others go to a
                    // toast.
                    if (result.getMessage() != null && result.getMessage().equals("密码错误")) {
                        mPwdErrorTips.setText("密码错误");
                        mErrorTipsContainer.setVisibility(View.VISIBLE);
                        mProgressDialog.dismiss();
                    } else {
                        ToastUtils.show(getApplicationContext(), result.getMessage());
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
                mPwdEditText.setEnabled(true);
                mPwdEditText.setFocusable(true);
                mPwdEditText.setFocusableInTouchMode(true);
                paySuccessful = false;
            }

            @Override
            public void onEnd(Response<BasicResult<String>> response) {
                // Runs when the request ends, after the success or failure callback, and undoes
                // what onRightClick disabled.
                mProgressDialog.dismiss();
                mCloseButton.setEnabled(true);
                mSureButton.setEnabled(true);
            }
        });
    }

    /**
     * msg.what values that tell mHandler whether msg.obj holds a payment result or an auth result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map that PayTask.payV2 returned, sent by the worker thread in
                    // alipay.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Any status but the success code from the existing comment goes straight to
                    // the failure toast without asking the server.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Api<BasicResult<JSONObject>> api = new AliPayResultApi(resultInfo);
                        // The SDK's result text is sent back to the server, and the result screen
                        // opens only if the server's reply says so.
                        api.buildAndExecJsonRequest(new HttpListener<BasicResult<JSONObject>>() {
                            @Override
                            public void onSuccess(BasicResult<JSONObject> result, Response<BasicResult<JSONObject>> response) {
                                if (result.isOk()) {
                                    // Only a true flag opens the result screen; false shows
                                    // nothing and leaves the user on this screen.
                                    boolean _result = result.data.getBoolean("result");
                                    if (_result) {
                                        ToastUtils.show(getApplicationContext(), "支付成功！");
                                        PayResultActivity_.intent(getCurrentContext())
                                                .payDate(DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString())
                                                .type(PayResultActivity.Type.Commodity)
                                                .payMoney(String.valueOf(commodity.price*number+commodity.freight))
                                                .payType("支付宝支付")
                                                .commodityOrShopInformation(commodity.name)
                                                .startForResult(RequestCodes.REQUEST_PAY);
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
                    } else {
                        Toast.makeText(CommodityPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    // The auth branch only shows a toast with the auth code; no code in this class
                    // sends SDK_AUTH_FLAG.
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(CommodityPayActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(CommodityPayActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Alipay step one: places the order on the server and, on success, passes the returned orderId
     * to alihttp; any failure dismisses the dialog and stops.
     */
    private void payByAli() {
        mProgressDialog.show();
        // Building BigDecimal from String.valueOf keeps the decimal digits as printed, so price
        // 19.9, number 3 and freight 5 give the string 64.7 instead of float rounding noise.
        BigDecimal price = new BigDecimal(String.valueOf(commodity.price));
        BigDecimal total  = price.multiply(new BigDecimal(number)).add(new BigDecimal(String.valueOf(commodity.freight)));
        Api<BasicResult<JSONObject>> api = new AliZhiJieXiaDan(address.getId(), commodity.getId(), spec,
                price.toString(), number, commodity.freight, total.toString(), message, commodity.priceId);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<JSONObject>>() {
            @Override
            public void onSuccess(BasicResult<JSONObject> result, Response<BasicResult<JSONObject>> response) {
                if (result.isOk()) {
                    String orderId = result.data.getString("orderId");
                    alihttp(orderId);

                } else {
                    ToastUtils.show(getApplicationContext(), result.message);
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<JSONObject>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                mProgressDialog.dismiss();

            }
        });
    }

    /**
     * Alipay step two: swaps the orderId for the signed order string that the SDK expects, which
     * arrives in the result field.
     */
    private void alihttp(String orderId) {
        Api<BasicResult<JSONObject>> apiali = new AliPayApi(orderId);
        apiali.buildAndExecJsonRequest(new HttpListener<BasicResult<JSONObject>>() {
            @Override
            public void onSuccess(BasicResult<JSONObject> result, Response<BasicResult<JSONObject>> response) {
                if (result.isOk()) {
                    String _result = result.data.getString("result");
                    alipay(_result);

                } else {
                    ToastUtils.show(getApplicationContext(), result.message);
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<JSONObject>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                mProgressDialog.dismiss();

            }
        });
    }

    /**
     * Alipay step three: the dialog closes before the SDK shows its own payment UI, and the
     * outcome comes back through mHandler.
     */
    private void alipay(final String orderInfo) {
        mProgressDialog.dismiss();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(CommodityPayActivity.this);
                // payV2 blocks until the user finishes or leaves the payment screens, which is why
                // it runs on a new thread and not the main one.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result map to the main thread, where the SDK_PAY_FLAG case reads it.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Places the order on the server the same way payByAli does, but the reply carries a union-pay
     * transaction number that startUPPay passes to the plugin.
     */
    private void payByUnionPay(){
        mProgressDialog.show();
        BigDecimal price = new BigDecimal(String.valueOf(commodity.price));
        BigDecimal total  = price.multiply(new BigDecimal(number)).add(new BigDecimal(String.valueOf(commodity.freight)));

        Api<BasicResult<JSONObject>> api = new MarketUnionPayApi(address.getId(), commodity.getId(), spec,
                price.toString(), number, commodity.freight, total.toString(), message, commodity.priceId);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<JSONObject>>() {
            @Override
            public void onSuccess(BasicResult<JSONObject> result, Response<BasicResult<JSONObject>> response) {
                if (result.isOk()) {
                    String tn = result.data.getString("tn");//银联交易流水号
                    startUPPay(tn);

                } else {
                    ToastUtils.show(getApplicationContext(), result.message);
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<JSONObject>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                mProgressDialog.dismiss();
            }
        });
    }

    private void startUPPay(String tn) {
        // Launches the union-pay plugin with the transaction number; on a normal launch the
        // outcome arrives later in the non-REQUEST_PAY branch of onActivityResult.
        int ret = UPPayAssistEx.startPay(this.getCurrentContext(), null, null, tn, "00");
        // When the plugin is missing or outdated, the dialog puts the install action on the
        // negative-button slot and a plain dismiss on the positive one; the progress dialog closes
        // since no payment started.
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("完成支付需要安装银联支付控件，是否安装？")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UPPayAssistEx.installUPPayPlugin(getCurrentContext());
                        }
                    })
                    .setPositiveButton("取消", null).show();
            mProgressDialog.dismiss();
        }
    }

    /**
     * Return codes of UPPayAssistEx.startPay that startUPPay checks for.
     */
    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_NEED_UPGRADE = 2;

    private boolean verify(String msg, String sign64, String mode) {
        // 此处的verify，商户需送去商户后台做验签
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_PAY is the result screen started by every success path; its OK passes up to this
        // activity's caller and closes checkout, while other result codes keep this screen open.
        if (requestCode == RequestCodes.REQUEST_PAY){
            if (resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Any other request code is taken to be the union-pay plugin's reply, read from its
            // pay_result extra.
            if (data == null) {
                return;
            }

            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                // 支付成功后，extra中如果存在result_data，取出校验
                if (data.hasExtra("result_data")) {
                    // result_data is JSON holding the signed data and its sign, which are passed
                    // to verify before success is shown.
                    String result = data.getExtras().getString("result_data");
                    com.alibaba.fastjson.JSONObject resultJson = com.alibaba.fastjson.JSONObject.parseObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");

                    boolean ret = verify(dataOrg, sign, "00");
                    if (ret) {
                        // 验证通过后，显示支付结果
                        ToastUtils.show(getApplicationContext(), "支付成功！");
                        PayResultActivity_.intent(getCurrentContext())
                                .payDate(DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString())
                                .type(PayResultActivity.Type.Commodity)
                                .payMoney(String.valueOf(commodity.price*number+commodity.freight))
                                .payType("银联支付")
                                .commodityOrShopInformation(commodity.name)
                                .startForResult(RequestCodes.REQUEST_PAY);

                    } else {
                        // 验证不通过后的处理
                        ToastUtils.show(getApplicationContext(), "支付失败！");
                    }
                }
            } else if (str.equalsIgnoreCase("fail")) {
                ToastUtils.show(getApplicationContext(), "支付失败！");
            } else if (str.equalsIgnoreCase("cancel")) {
                ToastUtils.show(getApplicationContext(), "您已取消了支付！");
            }
            // The dialog closes for every plugin outcome, including success without result_data or
            // an unknown pay_result value, where no message is shown.
            mProgressDialog.dismiss();
        }
    }
}
