package com.caltatia.ttx.wongchen;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.caltatia.ttx.R;

/**
 * 底部弹出的支付方式选择框. Choosing a way reports its id (0 支付宝, 8 银联支付) and leaves the
 * popup open; the caller dismisses it when the payment ends. The close button dismisses it.
 * The PopupWindow is held rather than extended, so that showAtLocation has only the View form.
 */
public class DialogPay implements View.OnClickListener {
    private static final int PAY_ALIPAY = 0;
    private static final int PAY_UNIONPAY = 8;

    private final PopupWindow mPopupWindow;
    private OnPayClickListener mOnPayClickListener;

    public DialogPay(Activity activity) {
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_pay, null);
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOutsideTouchable(true);
        content.findViewById(R.id.mAlipayView).setOnClickListener(this);
        content.findViewById(R.id.mUnionPayView).setOnClickListener(this);
        content.findViewById(R.id.mCloseView).setOnClickListener(this);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public void setOnPayClickListener(OnPayClickListener onPayClickListener) {
        mOnPayClickListener = onPayClickListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mCloseView) {
            dismiss();
        } else if (mOnPayClickListener != null) {
            mOnPayClickListener.onPayListener(id == R.id.mAlipayView ? PAY_ALIPAY : PAY_UNIONPAY);
        }
    }

    public interface OnPayClickListener {
        void onPayListener(int payId);
    }
}
