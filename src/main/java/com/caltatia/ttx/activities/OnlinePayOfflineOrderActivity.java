/*
 * Lets the user enter an amount to pay a merchant passed in as an extra, then opens the payment
 * screen for it. The amount field trims input as it is typed. Confirming by button or keyboard
 * action checks that the amount is at least 20 and that a user with a token is logged in, and
 * offers login otherwise. A successful login comes back here and retries the confirm, and a
 * successful payment closes this screen. Each resume posts an event asking for user info to be
 * refreshed.
 */
package com.caltatia.ttx.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.dalvanix.framework.common.Util;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.widgets.WhiteTitleBar;
import com.caltatia.ttx.events.BasicEvent;
import com.caltatia.ttx.events.Events;
import com.caltatia.ttx.events.RequestCodes;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.models.User;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_online_pay_offline_order)
public class OnlinePayOfflineOrderActivity extends BaseActivity {

    @Extra
    Merchant data;
    @ViewById
    WhiteTitleBar mTitleBar;
    @ViewById
    EditText mMoneyEditText;

    private ProgressDialog mProgressDialog;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the login and pay screens.
        EventBus.getDefault().post(new BasicEvent<>(Events.RefreshUserInfo));
    }

    @AfterViews
    public void init() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.setCancelable(false);

        // The merchant extra has to be present, since its name is read here without a check.
        mTitleBar.setTitleText(data.name);
        mMoneyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action runs the same checks as the confirm button. Returning false
                // leaves the action unconsumed.
                onConfirmClick(null);
                return false;
            }
        });
        mMoneyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //防止小数点数字越界
                String inputStr = s.toString();
                // Caps input at two decimals and nine integer digits. For "1234567890.123" the dot
                // is at 10, so text from 13 on is cut to give "1234567890.12", then digits 9 up to
                // the dot are removed, giving "123456789.12".
                int posDot = inputStr.indexOf(".");
                // A dot at position 0, as in ".5", takes the else branch, where only the total
                // length is capped.
                if (posDot > 0) {
                    if (s.length() - posDot > 2) {
                        s.delete(posDot + 3, s.length());//从小数点后第3位时开始删除
                    }
                    if(posDot>9){
                        // Editing the Editable inside afterTextChanged calls this watcher again
                        // with the shorter text, which then passes the checks.
                        s.delete(9,posDot);
                    }
                }else{
                    if(s.length()>9){
                        s.delete(9,s.length());
                    }
                }
            }
        });
    }

    /**
     * Needs a logged-in user with a non-empty token. Otherwise it offers login, which comes back
     * with request code REQUEST_LOGIN.
     */
    private boolean checkLogin() {
        boolean canGo = false;
        if (User.hasUserLogined() && !TextUtils.isEmpty(User.load().token)) {
            canGo = true;
        } else {
            // Showing the dialog returns false at once, so the caller stops; the confirm only
            // continues through onActivityResult after a login.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您还没有登录，是否登录");
            builder.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginActivity_.intent(getCurrentContext()).startForResult(RequestCodes.REQUEST_LOGIN);
                }
            });
            // With a null listener the button just dismisses the dialog.
            builder.setNegativeButton("取消", null);
            builder.show();
        }
        return canGo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestCodes.REQUEST_LOGIN:
                    // Repeats the confirm with the amount still in the field, now that the user is
                    // logged in.
                    onConfirmClick(null);
                    break;
                case RequestCodes.REQUEST_PAY:
                    finish();
                    break;
            }
        }
    }

    public void onConfirmClick(View v) {
        final String money = mMoneyEditText.getText().toString();
        if (TextUtils.isEmpty(money)) {
            ToastUtils.show(getApplicationContext(), "请先输入支付金额!");
        } else {
            // A lone decimal point counts as zero.
            float amount = ".".equals(money) ? 0 : Float.parseFloat(money);
            if(amount==0){
                ToastUtils.show(getApplicationContext(), "请输入大于0的金额!");
            }else if(amount<20){
                ToastUtils.show(getApplicationContext(), "消费金额不得小于20元!");
            }else {
                if (checkLogin()) {
                    // The input method is closed first, and the pay screen opens 200 ms later.
                    Util.closeInputMethod(this);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The typed text is passed on as the amount, not the parsed float, so
                            // "25.5" reaches the pay screen exactly as entered. The pay screen is
                            // started for REQUEST_PAY.
                            PayActivity_.intent(getCurrentContext()).type(PayActivity.Type.Mch).mch(data).money(money).startForResult(RequestCodes.REQUEST_PAY);
                            overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
                        }
                    }, 200);
                }
            }
        }
    }
}
