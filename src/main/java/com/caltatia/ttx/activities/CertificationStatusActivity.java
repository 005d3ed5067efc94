/*
 * Displays the real name and ID number passed in as extras and writes them, together with an
 * idVerifyReqFlag of 1, to the stored user. Its one button opens bank card binding and closes this
 * screen.
 */
package com.caltatia.ttx.activities;

import android.widget.TextView;

import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.User;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_certification_status)
public class CertificationStatusActivity extends BaseActivity {
    @Extra
    int requestStatus;

    @Extra
    String mIdCardNumber;

    @Extra
    String mRealName;

    @Extra
    String requestMessage;

    @ViewById
    TextView mRealNameTextView;

    @ViewById
    TextView mIdCardNumberTextView;

    @ViewById
    TextView mGoToBindBankCardButton;

    @AfterViews
    public void init() {
        mRealNameTextView.setText(String.format(Locale.CHINA, "真实姓名：%s",
                mRealName));
        mIdCardNumberTextView.setText(String.format(Locale.CHINA, "身份证号：%s",
                mIdCardNumber));

        // Each time the views are set up, the stored user's ID fields take whatever the extras
        // hold and the pending-request flag is set to 1.
        User user = User.load();
        user.idVerifyReqFlag = 1;
        user.idcard = mIdCardNumber;
        user.idcardName = mRealName;
        user.save();
    }

    @Click(R.id.go_to_bind_bank_card_button)
    public void onGoToBindBankCardClick(){
        BindBankCardActivity_.intent(this).start();
        // Finishing here keeps this status screen out of the back stack behind the bank card
        // screen.
        finish();
    }
}
