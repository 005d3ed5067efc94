/*
 * Result screen opened after a successful withdrawal. It shows the money extra with a yuan suffix
 * and the device's current time. Its right title action simply closes it.
 */
package com.caltatia.ttx.activities;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tx_result)
public class ExtractCashReplyStatusActivity extends BaseActivity {
    @Extra
    String money;

    @ViewById
    TextView mWithdrawMoneyTextView;
    @ViewById
    TextView mWithdrawDateTextView;

    @AfterViews
    public void init() {
        mWithdrawMoneyTextView.setText(String.format(Locale.CHINA, "%s元", money));
        // The time is taken when the screen initializes, not from the server; kk prints hours 01
        // to 24 in Android's DateFormat.
        mWithdrawDateTextView.setText(
                DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()));
    }

    @Override
    public void onRightClick(View v) {
        finish();
    }
}
