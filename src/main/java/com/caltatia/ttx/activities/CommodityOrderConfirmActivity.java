/*
 * Shows a single commodity's order summary, takes payment for it, and then opens a result screen
 * on success. Startup fills the views from the intent extras and fetches the user's addresses.
 * Changing the quantity recomputes the total. The confirm button branches on the commodity's
 * payType: 0 hands off to a separate pay activity, and anything else offers a bottom dialog to
 * pick the Alipay or UnionPay route. The Alipay route chains three server calls around an SDK call
 * made on a worker thread and posted back through mHandler. The UnionPay route gets a transaction
 * number, launches the plugin and reads its reply in onActivityResult.
 */
package com.caltatia.ttx.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.widgets.NumberView;
import com.caltatia.ttx.events.RequestCodes;
import com.caltatia.ttx.models.Address;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.ali.AliPayApi;
import com.caltatia.ttx.net.apis.ali.AliPayResultApi;
import com.caltatia.ttx.net.apis.ali.AliZhiJieXiaDan;
import com.caltatia.ttx.net.apis.ali.AuthResult;
import com.caltatia.ttx.net.apis.ali.PayResult;
import com.caltatia.ttx.net.apis.market.MarketBlendPayApi;
import com.caltatia.ttx.net.apis.market.MarketUnionPayApi;
import com.caltatia.ttx.net.apis.user.userInfo.address.AddressGetApi;
import com.caltatia.ttx.wongchen.DialogPay;
import com.unionpay.UPPayAssistEx;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 商品订单确认
 */
@EActivity(R.layout.activity_confirm_order)
public class CommodityOrderConfirmActivity extends BaseActivity implements NumberView.OnNumberChangedListener {

    @ViewById
    View root;

    @ViewById
    View mAddressContainer;

    @ViewById
    TextView mReceiverName;

    @ViewById
    TextView mReceiverPhone;

    @ViewById
    TextView mReceiverAddress;

    @ViewById
    ImageView mCommodityLogoImageView;

    @ViewById
    TextView mCommodityNameTextView;

    @ViewById
    TextView mCommoditySizeTextView;

    @ViewById
    TextView mCommodityPriceTextView;

    @ViewById
    TextView mCommoditySendWayTextView;

    /**
     * The quantity picker; init seeds it with buyNumber, and every later change arrives through
     * onNumberChanged.
     */
    @ViewById
    NumberView mNumberView;

    @ViewById
    EditText mBuyCommentEditText;

    @ViewById
    TextView mMoneyLabelTextView;

    @ViewById
    TextView mCommodityNumberTextView;

    @ViewById
    TextView mMoney1TextView;
    /**
     * Created only in onSureClick's certified branch, and dismissed by mHandler when the Alipay
     * flow ends.
     */
    private DialogPay dialogPay;

    /**
     * Item count for the order; it starts from the extra and is overwritten by onNumberChanged, so
     * totals and requests always use the current picker value.
     */
    @Extra
    int buyNumber;

    /**
     * Commodity being bought; init finishes the activity when it is null, so every later method
     * can read it freely.
     */
    @Extra
    Commodity data;

    /**
     * Chosen spec values, sent as-is with every order request; init pairs them by index with
     * specType.
     */
    @Extra
    String[] spec;

    /**
     * Spec labels; each entry needs a matching spec entry at the same index or building the size
     * text fails.
     */
    @Extra
    String[] specType;

    /**
     * Stays null until loadAddress or the address picker supplies one; onSureClick refuses to
     * continue while it is null.
     */
    private Address mAddress;

    /**
     * Return codes of UPPayAssistEx.startPay that startUPPay compares against; the two non-valid
     * ones trigger the install prompt.
     */
    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NEED_UPGRADE = 2;

    /**
     * Shared busy indicator for the address load and both payment routes; each path that ends a
     * request is responsible for dismissing it.
     */
    private ProgressDialog mProgressDialog;


    /**
     * Message codes for mHandler; SDK_PAY_FLAG carries the Map returned by PayTask.payV2.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Built as a field initializer, so it is bound to the main looper; results from the pay thread
     * are posted here so that dialogs and views are touched only on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the what code picks the branch; msg.obj must be the SDK's String map, or the
            // cast fails.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    final String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only "9000" counts as a client-side success, and even then the server is
                    // asked to confirm before the result screen opens.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Api<BasicResult<JSONObject>> apiali = new AliPayResultApi(resultInfo);
                        // Second check against the server: result.data must hold a boolean
                        // "result" that says whether the payment really went through.
                        apiali.buildAndExecJsonRequest(new HttpListener<BasicResult<JSONObject>>() {
                            @Override
                            public void onSuccess(BasicResult<JSONObject> result, Response<BasicResult<JSONObject>> response) {
                                if (result.isOk()) {
                                    boolean _result = result.data.getBoolean("result");
                                    if (_result) {
                                        mProgressDialog.dismiss();
                                        dialogPay.dismiss();
                                        ToastUtils.show(
                                                getApplicationContext(),
                                                "支付成功！"
                                        );
                                        // The amount shown is recomputed as price times buyNumber
                                        // plus freight, e.g. 12.5 x 3 + 5 = 42.5, rather than
                                        // taken from the server.
                                        PayResultActivity_
                                                .intent(getCurrentContext())
                                                .payDate(DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString())
                                                .type(PayResultActivity.Type.Commodity)
                                                .payMoney(String.valueOf(data.price * buyNumber + data.freight))
                                                .payType("支付宝支付")
                                                .commodityOrShopInformation(data.name)
                                                .startForResult(RequestCodes.REQUEST_PAY);
                                        // Finishes straight after starting the result screen, so
                                        // the REQUEST_PAY result this activity asked for is never
                                        // received by it.
                                        finish();
                                    } else {
                                        mProgressDialog.dismiss();
                                        dialogPay.dismiss();
                                        ToastUtils.show(getApplicationContext(), "支付失败！");
                                    }
                                } else {
                                    // A server-side error message ends the flow the same way as a
                                    // failed check: both dialogs are closed and the message is
                                    // shown.
                                    dialogPay.dismiss();
                                    mProgressDialog.dismiss();
                                    ToastUtils.show(getApplicationContext(), result.message);
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, Response<BasicResult<JSONObject>> response) {
                                // Network failure of the confirmation call; the payment may still
                                // have succeeded, but only the error text is shown.
                                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(error).getExceptionDescription());
                                dialogPay.dismiss();
                                mProgressDialog.dismiss();
                            }
                        });

                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        Toast.makeText(CommodityOrderConfirmActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        // Any non-"9000" status, including a user cancel, is reported as failure
                        // and closes both dialogs.
                        dialogPay.dismiss();
                        mProgressDialog.dismiss();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    // Success needs both the status "9000" and the result code "200"; either one
                    // alone falls into the failure toast.
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(CommodityOrderConfirmActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(CommodityOrderConfirmActivity.this,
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
     * Runs after the views are injected; bails out with a toast and finish when nobody is logged
     * in or the commodity extra is missing, before any view is filled.
     */
    @AfterViews
    public void init() {
        if (!User.hasUserLogined()) {
            ToastUtils.show(getApplicationContext(), "请先登录");
            finish();
        } else if (data == null) {
            ToastUtils.show(getApplicationContext(), "数据加载除了点问题!");
            finish();
        } else {
            // The same default drawable is used both while the cover image loads and when it fails
            // to load.
            Glide.with(this).load(data.coverImage).placeholder(R.drawable.ic_default_2).error(R.drawable.ic_default_2).into(mCommodityLogoImageView);
            mCommodityNameTextView.setText(data.name);
            mCommodityPriceTextView.setText(String.format("￥%.2f元", data.price));
            mNumberView.setNumber(buyNumber);
            mNumberView.setOnNumberChangedListener(this);
            // A freight of 0 shows as free shipping; any other value shows as the amount followed
            // by 元.
            mCommoditySendWayTextView.setText(String.format("快递：%s", data.freight == 0 ? "包邮" : String.valueOf(data.freight) + "元"));
            mCommodityNumberTextView.setText(String.format(Locale.CHINA, "共%d件商品", buyNumber));
            // Initial total, e.g. price 12.5, buyNumber 3, freight 5 gives "￥42.50元".
            mMoney1TextView.setText(String.format(Locale.CHINA, "￥%.2f元", data.price * buyNumber + data.freight));

            // Joins label/value pairs with "：" and separates pairs with "/", e.g. specType {颜色,
            // 尺码} and spec {红, L} give "颜色：红/尺码：L"; a null specType leaves the text empty.
            StringBuilder sbSpec = new StringBuilder();
            if (specType != null) {
                for (int i = 0; i < specType.length; i++) {
                    sbSpec.append(specType[i]).append("：").append(spec[i]);
                    if (i != specType.length - 1) {
                        sbSpec.append("/");
                    }
                }
            }
            mCommoditySizeTextView.setText(sbSpec);

            // The dialog has to exist before loadAddress, which shows it at once; it cannot be
            // cancelled, so only code paths dismiss it.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("请稍后~");
            mProgressDialog.setCancelable(false);

            // The address fetch is the last step of init and runs only when both startup checks
            // passed.
            loadAddress();
        }
    }

    /**
     * Fetches the user's addresses and picks one; the progress dialog and the container's
     * visibility are handled in onEnd, so they run on success and on failure alike.
     */
    private void loadAddress() {
        mProgressDialog.show();
        Api<BasicListResult<Address>> api = new AddressGetApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicListResult<Address>>() {
            @Override
            public void onSuccess(BasicListResult<Address> result, Response<BasicListResult<Address>> response) {
                if (result.isOk()) {
                    List<Address> data = result.data;
                    if (data != null && !data.isEmpty()) {
                        // The first entry whose defaultFlag is 1 wins, and later defaults are
                        // ignored.
                        for (Address address : data) {
                            if (address.getDefaultFlag() == 1) {
                                mAddress = address;
                                break;
                            }
                        }

                        // With no default address, the first entry in the list is used.
                        if (mAddress == null) {
                            mAddress = data.get(0);
                        }

                        // Runs only for a non-empty list; an empty or null list leaves mAddress
                        // null, so onEnd hides the address block.
                        updateAddressInfo(mAddress);
                    }
                } else {
                    ToastUtils.show(getApplicationContext(), result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException error, Response<BasicListResult<Address>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(error).getExceptionDescription());
            }

            // Runs after onSuccess or onFailure, so the address block is shown exactly when an
            // address was found.
            @Override
            public void onEnd(Response<BasicListResult<Address>> response) {
                mProgressDialog.dismiss();

                if (mAddress == null) {
                    mAddressContainer.setVisibility(View.GONE);

                } else {
                    mAddressContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Writes the receiver's name, phone and address with their label prefixes; null clears all
     * three fields.
     */
    private void updateAddressInfo(Address address) {
        if (address == null) {
            mReceiverName.setText("");
            mReceiverPhone.setText("");
            mReceiverAddress.setText("");
        } else {
            mReceiverName.setText("收货人：" + address.getName());
            mReceiverPhone.setText("电话：" + address.getPhone());
            mReceiverAddress.setText("收货地址：" + address.getAddressDetail());
        }
    }

    /**
     * Called by NumberView; it stores the new count so that later order requests and the result
     * screen use it, and it refreshes the count and total labels.
     */
    @Override
    public void onNumberChanged(int number) {
        buyNumber = number;
        mCommodityNumberTextView.setText(String.format(Locale.CHINA, "共%d件商品", number));
        // Same formula as init, e.g. 4 items at 12.5 plus 5 freight gives "￥55.00元".
        mMoney1TextView.setText(String.format(Locale.CHINA, "￥%.2f元", data.price * number + data.freight));
    }

    /**
     * Handles three cases: request code 1 from onAddressClick, REQUEST_PAY coming back from the
     * pay activity, and any other result with an intent, which is read as the UnionPay plugin's
     * reply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The parameter data shadows the commodity field here, which is why the UnionPay branch
        // below uses this.data.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The picker's "data" extra replaces the current address, and a null value hides the
            // address block.
            mAddress = data.getParcelableExtra("data");
            updateAddressInfo(mAddress);

            if (mAddress == null) {
                mAddressContainer.setVisibility(View.GONE);
            } else {
                mAddressContainer.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == RequestCodes.REQUEST_PAY && resultCode == RESULT_OK) {
            // A successful REQUEST_PAY result from the pay activity closes this screen as well.
            finish();
        } else if (data != null) {
            /*************************************************
             * 处理银联手机支付控件返回的支付结果
             ************************************************/
            String str = data.getExtras().getString("pay_result");
            // The plugin returns "success", "fail" or "cancel" in pay_result; any other value
            // shows nothing and only closes the progress dialog.
            if (str.equalsIgnoreCase("success")) {
                if (data.hasExtra("result_data")) {
                    String result = data.getExtras().getString("result_data");
                    // result_data is a JSON string whose "data" and "sign" fields are passed to
                    // verify.
                    JSONObject resultJson = JSONObject.parseObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    // Whether the result screen opens or the failure toast shows depends on
                    // verify's answer.
                    boolean ret = verify(dataOrg, sign, "00");
                    // 此处的verify，商户需送去商户后台做验签
                    if (ret) {
                        // 验证通过后，显示支付结果
                        ToastUtils.show(getApplicationContext(), "支付成功！");
                        // Opens the result screen with the recomputed total from the commodity
                        // field, then finishes this activity.
                        PayResultActivity_
                                .intent(getCurrentContext())
                                .payDate(DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString())
                                .type(PayResultActivity.Type.Commodity)
                                .payMoney(String.valueOf(this.data.price * buyNumber + this.data.freight))
                                .payType("银联支付")
                                .commodityOrShopInformation(this.data.name)
                                .startForResult(RequestCodes.REQUEST_PAY);
                        finish();
                    } else {
                        // 验证不通过后的处理
                        // 建议通过商户后台查询支付结果
                        ToastUtils.show(getApplicationContext(), "支付失败！");
                    }
                }
            } else if (str.equalsIgnoreCase("fail")) {
                ToastUtils.show(getApplicationContext(), "支付失败！");
            } else if (str.equalsIgnoreCase("cancel")) {
                ToastUtils.show(getApplicationContext(), "您已取消了支付！");
            }
            // Runs for every plugin reply, so the dialog shown by blendPay is closed whatever the
            // outcome.
            mProgressDialog.dismiss();
        }
    }

    /**
     * Opens the address picker with the current address; its answer comes back under request code
     * 1 in onActivityResult.
     */
    public void onAddressClick(View v) {
        AddressSelectActivity_.intent(this).data(mAddress).startForResult(1);
    }

    /**
     * Checks run in order: an address must be chosen, then payType 0 goes to the separate pay
     * activity, and any other payType needs identityFlag 1 before the payment dialog appears.
     */
    public void onSureClick(View v) {
        if (mAddress == null) {
            ToastUtils.show(getApplicationContext(), "请选择收货地址");
        } else if (data.payType == 0) {
            // Hands the commodity, address, spec, quantity and trimmed note to the pay activity; a
            // RESULT_OK under REQUEST_PAY then closes this screen.
            CommodityPayActivity_
                    .intent(this)
                    .commodity(data)
                    .address(mAddress)
                    .spec(spec)
                    .number(buyNumber)
                    .message(mBuyCommentEditText.getText().toString().trim())
                    .startForResult(RequestCodes.REQUEST_PAY);
            overridePendingTransition(
                    R.anim.umeng_socialize_fade_in,
                    R.anim.umeng_socialize_fade_out);
        } else {
            // Users whose identityFlag is not 1 are offered the certification screen instead of
            // the payment dialog.
            if (User.load().identityFlag != 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.hint_not_certification);
                builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CertificationActivity_
                                .intent(getCurrentContext())
                                .start();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            } else {
                /*************************************************
                 * 底部弹出框（提交订单，选择支付方式）
                 ************************************************/
                dialogPay = new DialogPay(CommodityOrderConfirmActivity.this);
                // The dialog is anchored to the bottom of the root view.
                dialogPay.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
                dialogPay.setOnPayClickListener(new DialogPay.OnPayClickListener() {
                    @Override
                    public void onPayListener(int payId) {//支付（0: 支付宝；8：银联支付）
                        // As the inline comment says, 0 starts the Alipay route and 8 the UnionPay
                        // route; any other id does nothing.
                        switch (payId) {
                            case 0://支付宝
                                alizhifu();
                                break;
                            case 8://银联支付
                                blendPay();
                                break;
                        }
                    }
                });
            }
        }
    }

    /*************************************************
     * 支付宝支付
     ***********************************************/
    private void alizhifu() {
        // First step of the Alipay route: it creates the order and passes the returned orderId on
        // to alihttp.
        mProgressDialog.show();
        // Amounts go through BigDecimal built from strings to avoid float rounding, e.g. "12.5" x
        // 3 + "5" gives exactly 42.5.
        BigDecimal price = new BigDecimal(String.valueOf(data.price));
        BigDecimal total = price.multiply(new BigDecimal(buyNumber)).add(new BigDecimal(String.valueOf(data.freight)));
        // Sends the address, commodity, spec, unit price, quantity, freight, total, trimmed note
        // and priceId; mAddress is non-null here because onSureClick checked it.
        Api<BasicResult<JSONObject>> api = new AliZhiJieXiaDan(mAddress.getId(), data.getId(),
                spec, price.toString(), buyNumber, data.freight, total.toString(),
                mBuyCommentEditText.getText().toString().trim(), data.priceId);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<JSONObject>>() {

            @Override
            public void onSuccess(BasicResult<JSONObject> result, Response<BasicResult<JSONObject>> response) {
                if (result.isOk()) {
                    // The server's "orderId" is the only value carried on to the next request.
                    String orderId = result.data.getString("orderId");
                    // The progress dialog stays open while the chain continues into alihttp.
                    alihttp(orderId);
                } else {
                    ToastUtils.show(getApplicationContext(), result.message);
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, Response<BasicResult<JSONObject>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(error).getExceptionDescription());
                mProgressDialog.dismiss();
            }
        });
    }

    /*************************************************
     * 混合支付,银联支付
     ***********************************************/
    private void blendPay() {
        // Builds a UnionPay order and passes the returned tn to startUPPay; the order type depends
        // on payType.
        mProgressDialog.show();
        Api<BasicResult<JSONObject>> api;
        BigDecimal price = new BigDecimal(String.valueOf(data.price));
        BigDecimal total = price.multiply(new BigDecimal(buyNumber)).add(new BigDecimal(String.valueOf(data.freight)));
        // payType 1 uses the plain UnionPay order, and every other non-zero payType sends the
        // blend order with the cash, balance and expected amounts added.
        if (data.payType == 1) {
            api = new MarketUnionPayApi(mAddress.getId(), data.getId(),
                    spec, price.toString(), buyNumber, data.freight, total.toString(),
                    mBuyCommentEditText.getText().toString().trim(), data.priceId);
        } else {
            // Identical to the branch above except for the last four values, which come straight
            // from the commodity.
            api = new MarketBlendPayApi(mAddress.getId(), data.getId(),
                    spec, price.toString(), buyNumber, data.freight, total.toString(),
                    mBuyCommentEditText.getText().toString().trim(), data.priceId,
                    data.payType, data.cashAmount, data.balanceAmount, data.expectAmount);
        }
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<JSONObject>>() {

            @Override
            public void onSuccess(BasicResult<JSONObject> result, Response<BasicResult<JSONObject>> response) {
                if (result.isOk()) {
                    // The "tn" transaction number is all the plugin needs to start paying.
                    String tn = result.data.getString("tn");
                    startUPPay(tn);//银联支付
                } else {
                    ToastUtils.show(getApplicationContext(), result.message);
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, Response<BasicResult<JSONObject>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(error).getExceptionDescription());
                mProgressDialog.dismiss();
            }
        });
    }

    /***************************************************
     * 支付宝的http
     **************************************************/
    private void alihttp(String orderId) {
        // Second Alipay step: it swaps the orderId for the order string the SDK expects, taken
        // from "result".
        Api<BasicResult<JSONObject>> apiali = new AliPayApi(orderId);
        apiali.buildAndExecJsonRequest(new HttpListener<BasicResult<JSONObject>>() {
            @Override
            public void onSuccess(BasicResult<JSONObject> result, Response<BasicResult<JSONObject>> response) {
                if (result.isOk()) {
                    // The string is passed on unchanged to alipay and through it to payV2.
                    String _result = result.data.getString("result");
                    alipay(_result);
                } else {
                    ToastUtils.show(getApplicationContext(), result.message);
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, Response<BasicResult<JSONObject>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(error).getExceptionDescription());
                mProgressDialog.dismiss();
            }
        });
    }

    /***************************************************
     * 支付宝 支付业务
     **************************************************/
    private void alipay(final String orderInfo) {
        // PayTask.payV2 blocks until the user leaves the payment screen, so it runs on a new
        // thread and posts its result map to mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(CommodityOrderConfirmActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // The result goes back as SDK_PAY_FLAG, so mHandler's pay branch parses it on the
                // main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        // A new thread is started for each payment attempt; nothing here joins it or keeps a
        // reference to it.
        payThread.start();
    }


    /*****************************************************
     * 银联支付
     ***************************************************/
    private void startUPPay(String tn) {
        // Launches the UnionPay plugin with the transaction number; when it starts normally, its
        // reply arrives in onActivityResult, which closes the progress dialog.
        int ret = UPPayAssistEx.startPay(getCurrentContext(), null, null, tn, "00");
        // A missing plugin or one that needs an upgrade gets an install prompt; any other return
        // value goes on and waits for onActivityResult.
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            //需要重新安装控件
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("完成支付需要安装银联支付控件，是否安装？")
                    .setNegativeButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    UPPayAssistEx.installUPPayPlugin(getCurrentContext());
                                }
                            })
                    .setPositiveButton("取消", null).show();
            // No plugin reply will come in this case, so the progress dialog is closed here
            // instead.
            mProgressDialog.dismiss();
        }
    }

    private boolean verify(String msg, String sign64, String mode) {
        return true;
    }

}
