/*
 * Withdrawal form that checks login, shows the available balance, and previews the money actually
 * received as the amount is typed. Each onResume shows the shared progress dialog and fetches the
 * bound bank card, whose rate drives the preview; a failed fetch closes the screen. onTXClick
 * validates the amount and password, then loadHintDialog asks the server whether a donation hint
 * applies. When it does, the hint dialog's choice goes to doWithdrawWithDonate; otherwise
 * doWithdrawWithoutDonate runs directly. A successful withdrawal opens
 * ExtractCashReplyStatusActivity and finishes. mProgressDialog spans these steps, and each path
 * that ends a request dismisses it.
 */
package com.caltatia.ttx.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.common.Util;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.dialog.WithdrawLovelyAccountHintDialog;
import com.caltatia.ttx.models.Bank;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.GetWithdrawDonateHint;
import com.caltatia.ttx.net.apis.user.withdraw.GetBindedBankCardApi;
import com.caltatia.ttx.net.apis.user.withdraw.WithdrawApi;
import com.caltatia.ttx.net.apis.user.withdraw.WithdrawWithDonateApi;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_extract_cash)
public class ExtractCashActivity extends BaseActivity implements TextWatcher {
    /**
     * Bound card with its withdraw rate; null until loadWithdrawRate succeeds, and the preview is
     * skipped while it is null.
     */
    private Bank mBankInfo;
    private ProgressDialog mProgressDialog;
    private WithdrawLovelyAccountHintDialog mLovelyAccountHintDialog;
    /**
     * Balance read once in init; it both caps typed input and bounds onTXClick validation.
     */
    private double canWithdrawMoney;
    @ViewById
    TextView mBankRateHintTextView;
    @ViewById
    EditText mLoginPwdEditText;
    @ViewById
    TextView mMoneyTextView;
    @ViewById
    EditText mMoneyExtractCashEditText;
    @ViewById
    TextView mMoneyActualToAccountTextView;
    @ViewById
    TextView mVipHintTextView;
    @Extra
    int vip;
    @ViewById
    TextView mExtractCashGRSDSTips;

    @AfterViews
    public void init() {
        if (User.hasUserLogined() == false) {
            ToastUtils.show(getApplicationContext(), "请先登录");
            finish();
        } else {
            mLovelyAccountHintDialog = new WithdrawLovelyAccountHintDialog(this);
            mLovelyAccountHintDialog
                    .setOnSureButtonClickListener(new WithdrawLovelyAccountHintDialog.OnSureButtonClickListener() {
                        @Override
                        public void onClick(boolean notJoin) {
                            mLovelyAccountHintDialog.dismiss();
                            doWithdrawWithDonate(!notJoin);
                        }
                    });

            Util.fitHintStatusBar(findViewById(R.id.mTitleContainer));

            canWithdrawMoney = User.load().getAviableBalance();
            mMoneyTextView.setText(String.format("%.2f", canWithdrawMoney));
            mMoneyExtractCashEditText.addTextChangedListener(this);

            // Shows a received amount of 0 before anything is typed.
            mMoneyActualToAccountTextView.setText(getString(R.string.actual_income_money, 0f));
            mProgressDialog = new ProgressDialog(getCurrentContext());
            mProgressDialog.setMessage("请稍后~");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refetches the card and rate; loadWithdrawRate's onEnd dismisses this
        // dialog.
        mProgressDialog.show();
        loadWithdrawRate();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Removing the watcher keeps the setText below from re-entering afterTextChanged; it is
        // re-added once the rewrite is done.
        mMoneyExtractCashEditText.removeTextChangedListener(this);
        String text = s.toString();

        // A trailing point is stripped, so "50." is treated as "50".
        if (text.endsWith(".")) {
            text = text.replace(".", "");
        }

        long totalMoney = 0;

        if (!TextUtils.isEmpty(text)) {
            // Read as a decimal, so a decimal point or an over-long number is capped below
            // instead of failing.
            totalMoney = (long) Double.parseDouble(text);

            // cap at the largest multiple of 10 within the balance
            if (totalMoney > canWithdrawMoney) {
                // Example: balance 1234.56 and input 5000 give 1234.56 % 10 = 4.56, so the field
                // becomes 1230.
                totalMoney = (long) (canWithdrawMoney - (canWithdrawMoney % 10));
                text = String.valueOf(totalMoney);
            }

            // Input that truncates to zero, such as "0.5" or "00", is rewritten to "0".
            if (totalMoney == 0) {
                totalMoney = 0;
                text = "0";
            }
        }

        mMoneyExtractCashEditText.setText(text);
        // Puts the cursor after the rewritten text so typing continues at the end.
        mMoneyExtractCashEditText.setSelection(text.length());
        mMoneyExtractCashEditText.addTextChangedListener(this);

        System.out.println("totalMoney:" + totalMoney);
        // The fee needs the bound card's rate; until its answer arrives none is shown.
        if (mBankInfo == null) {
            return;
        }
        // a fixed fee applies only when the bank has no withdraw rate
        float actualMoney = (float) (totalMoney - (totalMoney * mBankInfo.withdrawRate)
                - (mBankInfo.withdrawRate == 0 ? (mBankInfo.isNYYH() ? 2 : 6) : 0));

        System.out.println("actualMoney:" + actualMoney);
        // Example: 1000 at rate 0.01 gives 1000 - 10 = 990; at rate 0 a fixed 2 or 6 is taken,
        // giving 998 or 994. A result below zero, such as 3 - 6, is shown as 0.
        mMoneyActualToAccountTextView.setText(getString(R.string.actual_income_money,
                actualMoney < 0 ? 0 : actualMoney));
    }

    /**
     * The right title-bar action opens the withdrawal rules page in WebDescriptionActivity.
     */
    @Override
    public void onRightClick(View v) {
        WebDescriptionActivity_.intent(this).titleName("提现规则说明").url("http://www.shop.example/html5/forapp/getMoney-notice.html").start();
    }

    /**
     * Checks run in order: non-empty, at least 100, within the balance, a multiple of 10, then a
     * non-empty password. Example: 105 fails because 105 % 10 is 5, while 150 passes. Only then is
     * the hint request sent.
     */
    public void onTXClick(View v) {
        String moneyString = mMoneyExtractCashEditText.getText().toString();

        if (TextUtils.isEmpty(moneyString)) {
            ToastUtils.show(getApplicationContext(), "请输入提现金额");
        } else {
            float money = Float.parseFloat(moneyString);

            if (money < 100) {
                ToastUtils.show(getApplicationContext(), "提现金额不能小于100元");
            } else if (money > canWithdrawMoney) {
                ToastUtils.show(getApplicationContext(), "输入金额大于可提现金额");
            } else if (money % 10 > 0) {
                ToastUtils.show(getApplicationContext(), "输入金额不是10的整倍数");
            } else {
                String loginPwd = mLoginPwdEditText.getText().toString();

                if (TextUtils.isEmpty(loginPwd)) {
                    ToastUtils.show(getApplicationContext(), "请输入登录密码");
                } else {
                    loadHintDialog();
                }
            }
        }
    }

    private void loadWithdrawRate() {
        Api<BasicResult<Bank>> api = new GetBindedBankCardApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<Bank>>() {

            @Override
            public void onSuccess(BasicResult<Bank> bankBasicResult,
                                  Response<BasicResult<Bank>> response) {
                if (bankBasicResult.isOk()) {
                    mBankInfo = bankBasicResult.data;

                    // With no rate description the generic rate hint shows; otherwise the
                    // description text shows in its place.
                    if (TextUtils.isEmpty(mBankInfo.withdrawRateDesc)) {
                        mBankRateHintTextView.setVisibility(View.VISIBLE);
                        mExtractCashGRSDSTips.setVisibility(View.GONE);
                    } else {
                        mBankRateHintTextView.setVisibility(View.GONE);
                        mExtractCashGRSDSTips.setVisibility(View.VISIBLE);
                    }

                    mExtractCashGRSDSTips.setText(mBankInfo.withdrawRateDesc);

                } else {
                    ToastUtils.show(getApplicationContext(), "数据加载失败，请稍后再试!");
                    // A non-ok card answer closes the screen, as does a network failure below.
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                ToastUtils.show(getApplicationContext(), "数据加载失败，请稍后再试!");
                finish();
            }

            @Override
            public void onEnd(Response response) {
                // Dismisses only a showing dialog, and any exception thrown while dismissing is
                // ignored.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * This listener has no onEnd, so each branch ends the progress dialog itself; the no-donation
     * branch leaves it showing for doWithdrawWithoutDonate, which dismisses it in its own onEnd.
     */
    private void loadHintDialog() {
        mProgressDialog.show();
        Api<BasicResult<GetWithdrawDonateHint.Result>> api = new GetWithdrawDonateHint(
                mLoginPwdEditText.getText().toString());
        api.buildAndExecJsonRequest(
                new HttpListener<BasicResult<GetWithdrawDonateHint.Result>>() {
                    @Override
                    public void onSuccess(BasicResult<GetWithdrawDonateHint.Result> result,
                                          Response<BasicResult<GetWithdrawDonateHint.Result>> response) {
                        if (result.isOk()) {
                            GetWithdrawDonateHint.Result data = result.data;
                            // notifyFlag true shows the donation dialog with the server's text;
                            // false withdraws at once without asking.
                            if (data.notifyFlag) {
                                mProgressDialog.dismiss();
                                mLovelyAccountHintDialog.setMessage(data.content);
                                mLovelyAccountHintDialog.show();
                            } else {
                                doWithdrawWithoutDonate();
                            }
                        } else {
                            ToastUtils.show(getApplicationContext(), result.getMessage());
                            mProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e,
                                          Response<BasicResult<GetWithdrawDonateHint.Result>> response) {
                        ToastUtils.show(getApplicationContext(),
                                new HttpExceptionHandler(e).getExceptionDescription());
                        mProgressDialog.dismiss();
                    }
                });
    }

    private void doWithdrawWithoutDonate() {
        final String moneyString = mMoneyExtractCashEditText.getText().toString();
        final String loginPwd = mLoginPwdEditText.getText().toString();

        Api api = new WithdrawApi(loginPwd, moneyString);
        api.retryTime = 1;
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
            @Override
            public void onSuccess(BasicResult<String> result,
                                  Response<BasicResult<String>> response) {
                if (result.isOk()) {
                    // The status screen gets the amount as typed; the donate variant passes the
                    // server's result.data instead.
                    ExtractCashReplyStatusActivity_.intent(getCurrentContext())
                            .money(moneyString).start();
                    finish();
                } else {
                    ToastUtils.show(getApplicationContext(), result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<String>> response) {
                ToastUtils.show(getApplicationContext(),
                        new HttpExceptionHandler(e).getExceptionDescription());
            }

            @Override
            public void onEnd(Response<BasicResult<String>> response) {
                mProgressDialog.dismiss();
            }
        });
    }

    private void doWithdrawWithDonate(boolean donate) {
        final String moneyString = mMoneyExtractCashEditText.getText().toString();
        final String loginPwd = mLoginPwdEditText.getText().toString();
        // Shown again because loadHintDialog dismissed it before opening the hint dialog.
        mProgressDialog.show();
        Api api = new WithdrawWithDonateApi(loginPwd, moneyString, donate);
        api.retryTime = 1;
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
            @Override
            public void onSuccess(BasicResult<String> result,
                                  Response<BasicResult<String>> response) {
                if (result.isOk()) {
                    ExtractCashReplyStatusActivity_.intent(getCurrentContext())
                            .money(result.data).start();
                    finish();
                } else {
                    ToastUtils.show(getApplicationContext(), result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<String>> response) {
                ToastUtils.show(getApplicationContext(),
                        new HttpExceptionHandler(e).getExceptionDescription());
            }

            @Override
            public void onEnd(Response<BasicResult<String>> response) {
                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result closes this screen, whatever the request or result code.
        finish();
    }
}
