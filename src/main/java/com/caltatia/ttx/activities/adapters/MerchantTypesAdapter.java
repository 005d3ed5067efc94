/*
 * Supplies a row of equal-width, text-only RadioButtons, one per type name, built in code rather
 * than inflated. The button at selectedIndex gets the dark text color and all others the light
 * one. setSelectedIndex stores a new index and redraws every row, so the highlight always follows
 * the last value the caller set, starting at 0.
 */
package com.caltatia.ttx.activities.adapters;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;

public class MerchantTypesAdapter extends BasicAdapter<String> {
    /**
     * Not range-checked: a value outside 0..count-1 simply leaves every button in the light color.
     */
    private int selectedIndex = 0;

    /**
     * Width 0 with weight 1 gives each button an equal share of a horizontal LinearLayout. This
     * single params object is applied to every button built here.
     */
    private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT) {{
        weight = 1.0f;
    }};

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }


    @Override
    public View buildView(int position, View convertView, ViewGroup parent, String data) {
        RadioButton radioButton = null;
        if(convertView == null) {
            radioButton = new RadioButton(parent.getContext());
            radioButton.setGravity(Gravity.CENTER);
            // A transparent drawable replaces the radio circle, so only the text shows.
            radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            radioButton.setMaxLines(1);
            radioButton.setEllipsize(TextUtils.TruncateAt.END);
            // sp
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            convertView = radioButton;
        } else {
            // The cast relies on recycled views being the RadioButtons created in the branch
            // above.
            radioButton = (RadioButton) convertView;
        }

        Resources res = parent.getResources();

        // Both branches set a color because a recycled button may still carry the other state.
        if(position == selectedIndex) {
            radioButton.setTextColor(res.getColor(R.color.text_color_424242));
        } else{
            radioButton.setTextColor(res.getColor(R.color.text_color_b4b4b4));
        }

        radioButton.setLayoutParams(params);

        radioButton.setText(data);

        return convertView;
    }

}
