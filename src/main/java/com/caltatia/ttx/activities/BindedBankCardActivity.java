/*
 * Shows the user's bound bank card. Each time the screen resumes, it fetches the card record from
 * the server behind a blocking progress dialog and, on success, fills the text views through
 * update(). If the record is missing or its branch is empty, checkBankInfo first offers a prompt
 * that opens the bind screen with that record; the right-hand action opens the same screen.
 * Because loading runs in onResume, returning from the bind screen reloads and redraws the card.
 */
package com.caltatia.ttx.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.Bank;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.withdraw.GetBindedBankCardApi;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_binded_back_card)
public class BindedBankCardActivity extends BaseActivity {

    @ViewById
    TextView mBankCardNumberTextView;
    @ViewById
    TextView mBankTextView;
    @ViewById
    TextView mAddressOfOpenAccountTextView;
    @ViewById
    TextView mBankNumberOfDepositTextView;
    @ViewById
    TextView mNameTextView;
    @ViewById
    TextView mReceiverPhoneTextView;
    @ViewById
    TextView mIDCardTextView;
    @ViewById
    TextView mKHWDTextView;
    @ViewById
    TextView mBankOfDepositTextView;

    /**
     * Last card record received; it stays null until a successful response carries one, and it is
     * what onRightClick passes to the bind screen.
     */
    private Bank data;
    /**
     * Normalized display values, written only by update().
     */
    private String selectedBankName;
    private String selectedProvince;
    private String selectedPoint;
    private String selectedBankOfDeposit;
    private ProgressDialog mProgressDialog;
    /**
     * Kept so checkBankInfo can tell whether its prompt is already on screen before building
     * another.
     */
    private AlertDialog mCompletionDialog;

    @AfterViews
    public void init() {
        mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so the user can't dismiss it while the request runs; only onEnd or
        // onDestroy close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("请稍后...");
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBankInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a still-showing dialog so its window is not left attached to a destroyed
        // activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void loadBankInfo() {
        // Nothing is shown or requested once isActivityDestroyed reports true.
        if (!isActivityDestroyed()) {
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }

            Api<BasicResult<Bank>> api = new GetBindedBankCardApi();
            api.buildAndExecJsonRequest(new HttpListener<BasicResult<Bank>>() {
                @Override
                public void onSuccess(BasicResult<Bank> bankBasicResult, Response<BasicResult<Bank>> response) {
                    if (bankBasicResult.isOk()) {
                        // The check runs before the null test below, so a successful response with
                        // no card still gets the completion prompt while the views keep their
                        // previous text.
                        checkBankInfo(bankBasicResult.data);
                        data = bankBasicResult.data;
                        if (data != null) {
                            update();
                        }
                    }
                }

                @Override
                public void onEnd(Response<BasicResult<Bank>> response) {
                    // onEnd closes the dialog whatever the outcome; any exception from dismiss is
                    // swallowed so a vanished window cannot crash the callback.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            });
        }
    }

    private void checkBankInfo(final Bank bank) {
        // No prompt on a destroyed window, and none stacked over one still open.
        if ((bank == null || bank.isBankBranchEmpty()) && !isActivityDestroyed()
                && (mCompletionDialog == null || !mCompletionDialog.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.bank_card_completion_tips);
            builder.setNegativeButton("去完善", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Passes the record, which may be null here, on to the bind screen.
                    BindBankCardActivity_.intent(BindedBankCardActivity.this).data(bank).start();
                }
            });
            // The second button only closes the dialog.
            builder.setPositiveButton("取消",null);
            mCompletionDialog = builder.show();
        }
    }

    private void update() {
        mBankCardNumberTextView.setText(data.bankAccount);
        //入账银行
        selectedBankName = data.bankName;

        // Drops 中国 from every bank name except the exact 中国银行, so 中国工商银行 becomes 工商银行; the
        // postal-savings spellings checked next are then collapsed to one short name.
        if (selectedBankName != null) {
            if (!"中国银行".equals(selectedBankName)) {
                selectedBankName = selectedBankName.replaceAll("中国","");
            }
            if("中国邮政储蓄银行".equals(selectedBankName) || "邮政储蓄银行".equals(selectedBankName) || "中国邮政储蓄".equals(selectedBankName) || "邮政储蓄".equals(selectedBankName)) {
                selectedBankName = "邮储银行";
            }

        }
        mBankTextView.setText(selectedBankName);
        //开户地
        selectedProvince = data.bankAccountPro;
        // Strips administrative suffixes so only the region name remains: 北京市 becomes 北京 and
        // 香港特别行政区 becomes 香港. The specific autonomous-region forms are removed before the bare
        // 自治区, so 广西壮族自治区 becomes 广西 rather than 广西壮族.
        if (selectedProvince != null) {
            if (selectedProvince.contains("市")) {
                selectedProvince = selectedProvince.replaceAll("市","");
            }
            if (selectedProvince.contains("省")) {
                selectedProvince = selectedProvince.replaceAll("省","");
            }
            if (selectedProvince.contains("特别行政区")) {
                selectedProvince = selectedProvince.replaceAll("特别行政区","");
            }
            if (selectedProvince.contains("壮族自治区")) {
                selectedProvince = selectedProvince.replaceAll("壮族自治区","");
            }
            if (selectedProvince.contains("回族自治区")) {
                selectedProvince = selectedProvince.replaceAll("回族自治区","");
            }
            if (selectedProvince.contains("维吾尔自治区")) {
                selectedProvince = selectedProvince.replaceAll("维吾尔自治区","");
            }
            if (selectedProvince.contains("自治区")) {
                selectedProvince = selectedProvince.replaceAll("自治区","");
            }
        }


        mAddressOfOpenAccountTextView.setText(selectedProvince);

        mBankNumberOfDepositTextView.setText(data.bankBranchNo);

        mNameTextView.setText(data.realName);

        mReceiverPhoneTextView.setText(data.bankPhone);

        mIDCardTextView.setText(data.identity);

        //开户网点
        selectedPoint = data.bankPoint;

        mKHWDTextView.setText(selectedPoint);
        //开户支行
        selectedBankOfDeposit = data.bankPointBranch;
        mBankOfDepositTextView.setText(selectedBankOfDeposit);

        // A non-empty bankBranch replaces the bankPointBranch text just set in the same view.
        if (!TextUtils.isEmpty(data.bankBranch)) {
            mBankOfDepositTextView.setText(data.bankBranch);
        }

        //开户人姓名

        mNameTextView.setText(User.load().idcardName);
        //身份证号
        mIDCardTextView.setText(User.load().idcard);
    }

    @Override
    public void onRightClick(View v) {
        // data is still null if no load has succeeded yet.
        BindBankCardActivity_.intent(this).data(data).start();
    }
}
