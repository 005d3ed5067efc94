/*
 * Lets a logged-in user bind a new bank card, or edit the card passed in as the `data` extra.
 * `init` fills the form from that extra and from the stored `User`, rewriting bank and province
 * names so they match the pick lists. The bank and the province are chosen from dialogs. The
 * branch point and then the bank of deposit are fetched from the server through `GetBankPointApi`,
 * and each earlier choice clears the later ones. A checkbox switches between picking the bank of
 * deposit and typing it by hand. `onBindClick` checks the form, sends `BindBankCardApi` or
 * `UpdateBankCardApi`, and on success saves card details on the local `User` and closes.
 */
package com.caltatia.ttx.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.common.StringUtils;
import com.dalvanix.framework.common.Util;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.widgets.WhiteTitleBar;
import com.caltatia.ttx.models.Bank;
import com.caltatia.ttx.models.BankPoint;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.withdraw.BindBankCardApi;
import com.caltatia.ttx.net.apis.user.withdraw.GetBankPointApi;
import com.caltatia.ttx.net.apis.user.withdraw.UpdateBankCardApi;

import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_bind_back_card)
public class BindBankCardActivity extends BaseActivity {

    @ViewById
    WhiteTitleBar mTitleBar;

    @ViewById
    EditText mBankCardNumberEditText;

    @ViewById
    TextView mBankTextView;

    @ViewById
    TextView mAddressOfOpenAccountTextView;

    @ViewById
    EditText mNameEditText;

    @ViewById
    EditText mBankNumberOfDepositEditText;

    @ViewById
    EditText mReceiverPhoneEditText;

    @ViewById
    CheckBox mNoZHCBox;

    @ViewById
    ImageView mNoZHCBoxImageView;

    @ViewById
    EditText mIDCardEditText;

    @ViewById
    View mKHHSelectContainer;

    @ViewById
    TextView mKHWDEditText;

    @ViewById
    TextView mBankOfDepositEditText;

    @ViewById
    View mBankOfDepositInputByHandContainer;

    @ViewById
    EditText mBankOfDepositInputByHandEditText;

    @ViewById
    TextView mBindButton;

    /**
     * When non-null the screen is in edit mode: `init` prefills the form from it, the button text
     * becomes save, and `onBindClick` sends the update request instead of the bind request.
     */
    @Extra
    Bank data;

    private ProgressDialog mProgressDialog;

    /**
     * Item arrays for the selection dialogs; a dialog's `which` index reads straight from the
     * array that was shown.
     */
    private String[] province;
    private String[] mBankOfDeposit;
    private String[] mBankPoint;

    private String selectedProvince;
    /**
     * Starts at 0, which `onBindClick` rejects because it requires a value above zero, so a bank
     * must be picked or come from `data`.
     */
    private int selectedBankId = 0;
    private String selectedBankName;
    private String selectedPoint;
    private String selectedBankOfDeposit;

    /**
     * Built with an instance initializer; list order is the order shown in the bank dialog, and
     * the ids need not be consecutive (the last is 30).
     */
    private LinkedList<Bank> banks = new LinkedList<Bank>() {{
        add(new Bank(1, "中国银行"));
        add(new Bank(2, "农业银行"));
        add(new Bank(3, "工商银行"));
        add(new Bank(4, "建设银行"));
        add(new Bank(5, "招商银行"));
        add(new Bank(6, "成都银行"));
        add(new Bank(7, "民生银行"));
        add(new Bank(30, "交通银行"));
    }};

    @AfterViews
    public void init() {
        // Without a login the activity closes at once and nothing below runs, so `mProgressDialog`
        // is never created.
        if (!User.hasUserLogined()) {
            ToastUtils.show(getApplicationContext(), "请先登录");
            finish();
        } else {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("请稍后~");
            mProgressDialog.setCancelable(false);

            mNoZHCBox.setOnCheckedChangeListener(mOnCheckedChangeListener);

            province = getResources().getStringArray(R.array.province);
            if (data != null) {
                mBankCardNumberEditText.setText(data.bankAccount);

                selectedBankId = data.bankId;
                selectedBankName = data.bankName;

                // Normalize the stored bank name to the short names used by the selection list
                if (selectedBankName != null) {
                    if (!"中国银行".equals(selectedBankName))
                        selectedBankName = selectedBankName.replaceAll("中国", "");

                    if ("中国邮政储蓄银行".equals(selectedBankName)
                            || "邮政储蓄银行".equals(selectedBankName)
                            || "中国邮政储蓄".equals(selectedBankName)
                            || "邮政储蓄".equals(selectedBankName))
                        selectedBankName = "邮储银行";

                    if ("邮储银行".equals(selectedBankName)
                            || "农村信用社".equals(selectedBankName))
                        selectedBankName = null;
                }

                // A null name leaves the view empty, and `loadBankPoint` then asks for a bank
                // before it queries anything.
                mBankTextView.setText(selectedBankName);

                selectedProvince = data.bankAccountPro;

                // Strip administrative suffixes so the name matches the province list
                if (selectedProvince != null) {
                    if (selectedProvince.contains("市"))
                        selectedProvince = selectedProvince.replaceAll("市", "");
                    if (selectedProvince.contains("省"))
                        selectedProvince = selectedProvince.replaceAll("省", "");
                    if (selectedProvince.contains("特别行政区"))
                        selectedProvince = selectedProvince.replaceAll("特别行政区", "");
                    if (selectedProvince.contains("壮族自治区"))
                        selectedProvince = selectedProvince.replaceAll("壮族自治区", "");
                    if (selectedProvince.contains("回族自治区"))
                        selectedProvince = selectedProvince.replaceAll("回族自治区", "");
                    if (selectedProvince.contains("维吾尔自治区"))
                        selectedProvince = selectedProvince.replaceAll("维吾尔自治区", "");
                    if (selectedProvince.contains("自治区"))
                        selectedProvince = selectedProvince.replaceAll("自治区", "");
                }

                mAddressOfOpenAccountTextView.setText(selectedProvince);
                mBankNumberOfDepositEditText.setText(data.bankBranchNo);
                mNameEditText.setText(data.realName);
                mReceiverPhoneEditText.setText(data.bankPhone);
                mIDCardEditText.setText(data.identity);

                // An empty point means the branch was typed by hand. The listener is already
                // attached, so a state change here runs it and clears both selections; the fields
                // are assigned after `setChecked` so they survive that.
                if (TextUtils.isEmpty(data.bankPoint)) {
                    mNoZHCBox.setChecked(true);
                    selectedBankOfDeposit = data.bankBranch;
                    mBankOfDepositInputByHandEditText.setText(selectedBankOfDeposit);
                } else {
                    mNoZHCBox.setChecked(false);
                    selectedPoint = data.bankPoint;
                    mKHWDEditText.setText(selectedPoint);
                    selectedBankOfDeposit = data.bankPointBranch;
                    mBankOfDepositEditText.setText(selectedBankOfDeposit);
                }

                mBindButton.setText(R.string.save);
            }

            // When a stored user exists, its ID name and ID card number replace the values just
            // copied from `data`.
            User user = User.load();
            if (user != null) {
                mNameEditText.setText(user.idcardName);
                mIDCardEditText.setText(user.idcard);
            }
        }
    }

    /**
     * Switches between typing the bank of deposit by hand and choosing point and branch from
     * lists. Both directions clear `selectedPoint` and `selectedBankOfDeposit` and empty the other
     * mode's inputs, so `onBindClick` does not pick up a stale value from the hidden mode.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (checked) {
                mBankOfDepositInputByHandContainer.setVisibility(View.VISIBLE);
                mKHHSelectContainer.setVisibility(View.GONE);
                mBankOfDepositInputByHandEditText.requestFocusFromTouch();

                mKHWDEditText.setText("");
                mBankOfDepositEditText.setText("");

                selectedBankOfDeposit = null;
                selectedPoint = null;

                mNoZHCBoxImageView.setImageResource(R.mipmap.icon_mine_selected);
            } else {
                mBankOfDepositInputByHandContainer.setVisibility(View.GONE);
                mKHHSelectContainer.setVisibility(View.VISIBLE);

                Util.closeInputMethod(getCurrentContext());

                selectedBankOfDeposit = null;
                selectedPoint = null;

                mBankOfDepositInputByHandEditText.setText("");

                mNoZHCBoxImageView.setImageResource(R.mipmap.icon_mine_unselected);
            }
        }
    };

    /**
     * Passes true so `loadBankPoint` lists branch points for the chosen bank and province.
     */
    public void onKHWDClick(View v) {

        loadBankPoint(true);
    }

    /**
     * Passes false so `loadBankPoint` lists banks of deposit under the already chosen point.
     */
    public void onBankOfDepositClick(View v) {
        loadBankPoint(false);
    }

    public void onBankClick(View v) {
        Util.closeInputMethod(this);

        // Names are copied in list order so the dialog index `which` maps back to the same `Bank`
        // in `banks`.
        String[] bankNameItems = new String[banks.size()];

        for (int i = 0, j = banks.size(); i < j; i++) {

            Bank bank = banks.get(i);
            bankNameItems[i] = bank.bankName;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(bankNameItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bank bank = banks.get(which);

                selectedBankId = bank.bankId;
                selectedBankName = bank.bankName;

                mBankTextView.setText(selectedBankName);

                // The point and bank of deposit depend on the bank, so a new bank resets them and
                // the manual entry to empty.
                selectedPoint = "";
                mKHWDEditText.setText(selectedPoint);
                selectedBankOfDeposit = "";
                mBankOfDepositEditText.setText(selectedBankOfDeposit);
                mBankOfDepositInputByHandEditText.setText("");
            }
        });

        builder.show();
    }

    public void onProvinceClick(View v) {
        Util.closeInputMethod(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(province, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes the same resource array the dialog shows, then resets the point and bank
                // of deposit, which depend on the province.
                selectedProvince = province[which];

                mAddressOfOpenAccountTextView.setText(selectedProvince);

                selectedPoint = "";
                mKHWDEditText.setText(selectedPoint);
                selectedBankOfDeposit = "";
                mBankOfDepositEditText.setText(selectedBankOfDeposit);
                mBankOfDepositInputByHandEditText.setText("");
            }
        });

        builder.show();
    }

    /**
     * With `wd` true it fetches the points for the bank and province. With false it also needs
     * `selectedPoint` and fetches the branches under it. Either list is shown as a dialog; an
     * empty or missing list gives a toast instead.
     */
    private void loadBankPoint(final boolean wd) {
        if (TextUtils.isEmpty(selectedBankName) || TextUtils.isEmpty(selectedProvince)) {
            ToastUtils.show(getApplicationContext(), "请先选择开户地和银行!");
        } else if (!wd && TextUtils.isEmpty(selectedPoint)) {
            ToastUtils.show(getApplicationContext(), "请先选择开户网点!");
        } else {
            mProgressDialog.show();

            // No point is sent when listing points; when listing branches the chosen point narrows
            // the query.
            Api<BasicResult<BankPoint>> api = new GetBankPointApi(selectedBankName, selectedProvince, wd ? null : selectedPoint);
            api.buildAndExecJsonRequest(new HttpListener<BasicResult<BankPoint>>() {
                @Override
                public void onSuccess(BasicResult<BankPoint> result, Response<BasicResult<BankPoint>> response) {
                    if (result.isOk()) {
                        if (wd) {
                            mBankPoint = result.data.points;

                            if (mBankPoint != null && mBankPoint.length != 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentContext());
                                builder.setItems(mBankPoint, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choosing a new point clears the bank of deposit, because
                                        // the branch list depends on the point.
                                        selectedPoint = mBankPoint[which];
                                        mKHWDEditText.setText(selectedPoint);
                                        selectedBankOfDeposit = null;
                                        mBankOfDepositEditText.setText("");
                                        mBankOfDepositInputByHandEditText.setText("");
                                    }
                                });
                                builder.show();
                            } else {
                                ToastUtils.show(getApplicationContext(), "未找到相关开户网点!");
                            }
                        } else {
                            mBankOfDeposit = result.data.childs;

                            if (mBankOfDeposit != null && mBankOfDeposit.length != 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentContext());
                                builder.setItems(mBankOfDeposit, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        selectedBankOfDeposit = mBankOfDeposit[which];
                                        mBankOfDepositEditText.setText(selectedBankOfDeposit);
                                        mBankOfDepositInputByHandEditText.setText("");
                                    }
                                });
                                builder.show();
                            } else {
                                ToastUtils.show(getApplicationContext(), "未找到相关开户行!");
                            }
                        }
                    }
                }

                @Override
                public void onEnd(Response<BasicResult<BankPoint>> response) {
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    @Click(R.id.bindButton)
    public void onBindClick(View v) {

        // Checks run in order and stop at the first problem with a toast: card number, bank,
        // province, bank of deposit, branch number, name, then phone.
        final String bankCardNumber = mBankCardNumberEditText.getText().toString().trim();

        if (TextUtils.isEmpty(bankCardNumber)) {
            ToastUtils.show(getApplicationContext(), "请输入银行卡号");
        } else if (bankCardNumber.length() < 16 || bankCardNumber.length() > 19) {
            ToastUtils.show(getApplicationContext(), "请输入16-19银行卡号");
        } else if (selectedBankId <= 0) {
            ToastUtils.show(getApplicationContext(), "请选择发卡银行");
        } else if (TextUtils.isEmpty(selectedProvince)) {
            ToastUtils.show(getApplicationContext(), "请选择开户地");
        } else {
            // The picked bank of deposit is used first; only if that view is empty is the
            // hand-typed value used. The checkbox listener keeps one of them empty.
            String bankOfDeposit = mBankOfDepositEditText.getText().toString().trim();
            if (TextUtils.isEmpty(bankOfDeposit)) {
                bankOfDeposit = mBankOfDepositInputByHandEditText.getText().toString().trim();
                if (TextUtils.isEmpty(bankOfDeposit)) {
                    ToastUtils.show(getApplicationContext(), "请输入开户行");
                    return;
                }
            }

            String bankNumberOfDeposit = mBankNumberOfDepositEditText.getText().toString().trim();
            // The branch number is optional, but when present its length must be exactly 12; only
            // the length is checked here.
            if (!TextUtils.isEmpty(bankNumberOfDeposit) && bankNumberOfDeposit.length() != 12) {
                ToastUtils.show(getApplicationContext(), "开户行行号(联行号)必须为12位数字");
                return;
            }

            // Unlike the other inputs the name is not trimmed, so surrounding spaces are sent as
            // typed.
            final String name = mNameEditText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(getApplicationContext(), "请输入持卡人姓名");
            } else {
                final String phone = mReceiverPhoneEditText.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(getApplicationContext(), "请输入银行预留手机号码");
                } else if (!StringUtils.isPhone(phone)) {
                    ToastUtils.show(getApplicationContext(), "请输入正确的手机号码");
                } else {

                    final String idCard = mIDCardEditText.getText().toString().trim();

                    Api api;

                    // Four request forms. `data` picks bind versus update. The checkbox picks the
                    // shorter constructor without a point, for hand entry, or the longer one that
                    // also sends `selectedPoint`.
                    if (data == null) {
                        if (mNoZHCBox.isChecked())
                            api = new BindBankCardApi(selectedBankId, bankCardNumber, name, phone, selectedProvince, idCard, bankOfDeposit, bankNumberOfDeposit);
                        else
                            api = new BindBankCardApi(selectedBankId, bankCardNumber, name, phone, selectedProvince, idCard, selectedPoint, bankOfDeposit, bankNumberOfDeposit);
                    } else {
                        if (mNoZHCBox.isChecked())
                            api = new UpdateBankCardApi(selectedBankId, bankCardNumber, name, phone, selectedProvince, idCard, bankOfDeposit, bankNumberOfDeposit);
                        else
                            api = new UpdateBankCardApi(selectedBankId, bankCardNumber, name, phone, selectedProvince, idCard, selectedPoint, bankOfDeposit, bankNumberOfDeposit);
                    }

                    api.retryTime = 1;

                    api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
                        // This listener's own dialog hides the activity's `mProgressDialog` field,
                        // so the two never get mixed up.
                        ProgressDialog mProgressDialog;

                        @Override
                        public void onStart(AbstractRequest<BasicResult<String>> request) {
                            mProgressDialog = ProgressDialog.show(getCurrentContext(), null, "请稍后~", false, false);
                        }

                        @Override
                        public void onSuccess(BasicResult<String> result, Response<BasicResult<String>> response) {
                            // Handles a null result explicitly here; a result that is not OK shows
                            // the server's message.
                            if (result == null) {
                                ToastUtils.show(getApplicationContext(), "数据加载错误!");
                            } else if (result.isOk()) {
                                if (data == null)
                                    ToastUtils.show(getApplicationContext(), "银行卡绑定成功");
                                else
                                    ToastUtils.show(getApplicationContext(), "银行卡修改成功");
                                // After success the local user is marked as bound, its card number
                                // and holder name are updated, and it is saved before the screen
                                // closes.
                                User.load().setBindingFlag(1);
                                User.load().setBankAccount(bankCardNumber);
                                User.load().setBankAccountRealName(name);
                                User.load().save();
                                finish();
                            } else {
                                ToastUtils.show(getApplicationContext(), result.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, Response<BasicResult<String>> response) {
                            // Network or HTTP errors are turned into a readable description by
                            // `HttpExceptionHandler` and shown as a toast.
                            ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                        }

                        @Override
                        public void onEnd(Response<BasicResult<String>> response) {
                            try {
                                // Dismisses only if `onStart` created the dialog and it is still
                                // showing.
                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }
    }
}
