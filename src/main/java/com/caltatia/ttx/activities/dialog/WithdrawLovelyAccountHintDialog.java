/*
 * Shows a title-less dialog with a message, a "not join" checkbox and a confirm button. Pressing
 * confirm passes the checkbox state to the listener from setOnSureButtonClickListener, and does
 * not close the dialog. Tapping the hint label flips the checkbox. The protocol label opens a web
 * page.
 */
package com.caltatia.ttx.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.WebDescriptionActivity_;

public class WithdrawLovelyAccountHintDialog extends Dialog {

    public interface OnSureButtonClickListener {
        /**
         * Receives the checkbox state at the moment confirm is pressed.
         */
        void onClick(boolean isNotJoinLovelyCheck);
    }

    private OnSureButtonClickListener listener;
    private Button mSureButton;
    private TextView mMessageTextView;
    private CheckBox mNotJoinCKBox;

    public WithdrawLovelyAccountHintDialog(@NonNull Context context) {
        super(context);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_withdraw_lovelyaccount_hint);

        mSureButton = (Button) findViewById(R.id.mSureButton);
        mSureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the press does nothing and the dialog stays open.
                if (listener != null) {
                    // The checkbox is looked up after this listener is attached, but it is read
                    // only on click, when it is already assigned.
                    listener.onClick(mNotJoinCKBox.isChecked());
                }
            }
        });
        mMessageTextView = (TextView) findViewById(R.id.mMessageTextView);
        mNotJoinCKBox = (CheckBox) findViewById(R.id.mNotJoinCKBox);
        findViewById(R.id.mNotJoinHintTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNotJoinCKBox.setChecked(!mNotJoinCKBox.isChecked());
            }
        });
        findViewById(R.id.mLovelyAccountProtocolTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the in-app web page activity with a fixed title and a URL made by running
                // replaceAll on a base string and appending a page path.
                WebDescriptionActivity_.intent(getContext()).titleName("爱心账户协议").url("http://api.shop-service.example/app-api/3.0.2".replaceAll("3.0.2", "") + "/loveNotice.html").start();
            }
        });
    }

    public void setMessage(String message) {
        mMessageTextView.setText(message);
    }

    public void setOnSureButtonClickListener(OnSureButtonClickListener listener) {
        this.listener = listener;
    }


}
