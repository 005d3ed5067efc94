/*
 * Makes RadioButtons inside a wrapping layout act as one group: each RadioButton added gets a
 * shared listener, and when one becomes checked the listener unchecks every other RadioButton
 * child and reports the checked button's id to the group's listener. Children that are not
 * RadioButtons are laid out but otherwise ignored.
 */
package com.caltatia.ttx.activities.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.caltatia.ttx.shangcheng.AutoWrapViewGroup;

/**
 * RadioGroup whose buttons flow left to right and wrap onto new rows (as AutoWrapViewGroup lays them out). Checking one RadioButton
 * child unchecks the others and reports the checked button's id.
 */
public class FlowRadioGroup extends AutoWrapViewGroup {
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The unchecks made by the loop below come back here with isChecked false and stop, so
            // only the newly checked button is reported.
            if (!isChecked) {
                return;
            }
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != buttonView && child instanceof RadioButton) {
                    ((RadioButton) child).setChecked(false);
                }
            }
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(FlowRadioGroup.this, buttonView.getId());
            }
        }
    };

    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Inflation and the other addView overloads of ViewGroup end up in this one, so each
        // RadioButton child gets the listener, replacing any it had.
        if (child instanceof RadioButton) {
            ((RadioButton) child).setOnCheckedChangeListener(mChildListener);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(FlowRadioGroup group, int checkedId);
    }
}
