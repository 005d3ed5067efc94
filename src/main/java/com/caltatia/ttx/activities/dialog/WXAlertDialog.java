/*
 * Shows a message with a confirm button and a cancel button in a cancelable DialogPlus sheet built
 * from one layout. The constructor creates the dialog, fills its texts and sends both button
 * clicks to this object's onClick. Either button closes the sheet. Only confirm then forwards the
 * click to the caller's listener, 250 ms later. The setters can change the texts after
 * construction, and show must be called to display it.
 */
package com.caltatia.ttx.activities.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;
import com.caltatia.ttx.R;

public class WXAlertDialog implements View.OnClickListener {
    /**
     * Assigned only in the constructor, so it is set for the object's whole life.
     */
    private DialogPlus dialog;
    private View.OnClickListener onClickListener;

    private TextView mMessageTextView, mSureButton, mCancelButton;

    public WXAlertDialog(Context ctx, String message, String submitText, View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        ViewHolder holder = new ViewHolder(R.layout.dialog_wx_alert);
        DialogPlusBuilder builder = DialogPlus.newDialog(ctx);
        builder.setContentHolder(holder);
        builder.setCancelable(true);

        dialog = builder.create();


        // These lookups go through the created dialog, so they must come after create.
        mMessageTextView = (TextView) dialog.findViewById(R.id.mMessageTextView);
        mMessageTextView.setText(message);

        mSureButton = (TextView) dialog.findViewById(R.id.mSureButton);
        mSureButton.setText(submitText);
        mSureButton.setOnClickListener(this);

        // The cancel button keeps its text from the layout and only closes the sheet.
        mCancelButton = (TextView) dialog.findViewById(R.id.mCancelButton);
        mCancelButton.setOnClickListener(this);
    }

    public WXAlertDialog(Context ctx, int message, int submitText, View.OnClickListener onClickListener) {
        // Both ints are resolved with getString, so they must be string resource ids.
        this(ctx, ctx.getString(message), ctx.getString(submitText), onClickListener);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The sheet is closed before the click is forwarded. The listener receives the confirm
        // button's view.
        dismiss();
        if (id == R.id.mSureButton && onClickListener != null) {
            // A Handler built without a Looper uses the calling thread's looper, so the callback
            // runs on the UI thread 250 ms after the dismissal.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onClickListener.onClick(v);
                }
            }, 250);
        }
    }


    public void setMessage(String message) {
        mMessageTextView.setText(message);
    }

    public void setMessage(int message) {
        // This uses TextView's resource overload, so the int is a string id, not a number to
        // display.
        mMessageTextView.setText(message);
    }

    public void setSubmitText(String message) {
        mSureButton.setText(message);
    }

    public void setSubmitText(int message) {
        mSureButton.setText(message);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        // Does nothing when the sheet is not showing, so a repeated dismiss is harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
