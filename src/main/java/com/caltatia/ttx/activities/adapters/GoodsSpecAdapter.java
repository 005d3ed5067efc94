/*
 * Shows one row per spec attribute, with a FlowRadioGroup of its options. Each group stores its
 * GoodsSpec as a tag and its row position as its id, and each button id encodes row and option.
 * onCheckedChanged decodes these to fill one slot of selectedSpec per row, then passes the whole
 * array to the listener.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.widgets.FlowRadioGroup;
import com.caltatia.ttx.models.GoodsSpec;
import com.zhy.autolayout.utils.AutoUtils;

public class GoodsSpecAdapter extends BasicAdapter<GoodsSpec> implements FlowRadioGroup.OnCheckedChangeListener {
    /**
     * One slot per row, null until the first choice; rows with no choice yet keep a null slot.
     */
    private String[] selectedSpec;
    private OnGoodsSpecSelectedListener listener;

    /**
     * Rows cannot be clicked; only the radio buttons inside them react.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, GoodsSpec data) {
        if (convertView == null) {
            convertView = inflater(parent, R.layout.item_goods_spec);
            AutoUtils.autoSize(convertView);
        }
        {
            TextView mTypeNameTextView = getViewFromViewHolder(convertView, R.id.mTypeNameTextView);
            mTypeNameTextView.setText(data.specAttr);
        }
        {
            FlowRadioGroup mFlowLayout = getViewFromViewHolder(convertView, R.id.mFlowLayout);
            mFlowLayout.setTag(data);
            // The row position doubles as the group id, which onCheckedChanged uses as the slot
            // index and to decode button ids.
            mFlowLayout.setId(position);
            mFlowLayout.setOnCheckedChangeListener(this);
            // The option buttons are rebuilt from specList on every bind.
            mFlowLayout.removeAllViews();
            if (data.specList != null) {
                RadioButton cBox;
                int childCount = 1;
                for (String spec : data.specList) {
                    cBox = (RadioButton) inflater(mFlowLayout, R.layout.item_single_spec);
                    cBox.setText(spec);
                    // button id encodes the row position and the 1-based option index
                    cBox.setId(position * 100 + childCount++);
                    mFlowLayout.addView(cBox);
                }
                AutoUtils.autoSize(mFlowLayout);
            }
        }

        {
            View mDividerView = getViewFromViewHolder(convertView, R.id.mDividerView);
            // The divider is hidden only under the last row.
            mDividerView.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        }
        return convertView;
    }

    public void initSelectedSpec() {
        // Clears every choice and redraws the rows.
        selectedSpec = null;
        notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
        if (selectedSpec == null) {
            // Sized from the row count at the time of the first choice.
            selectedSpec = new String[getCount()];
        }
        GoodsSpec data = ((GoodsSpec) group.getTag());
        // Decodes the button id; for example, row 2's third option has id 2 × 100 + 3 = 203, and
        // 203 − 1 − 200 = 2 gives specList.get(2).
        selectedSpec[group.getId()] = data.specList.get(checkedId - 1 - group.getId() * 100);
        if (listener != null) {
            // The listener receives the adapter's own array, not a copy.
            listener.OnGoodsSpecSelected(selectedSpec);
        }
    }

    public String[] getSelectedSpec() {
        // Returns null before any choice is made and after initSelectedSpec.
        return selectedSpec;
    }

    public void setOnGoodsSpecSelectedListener(OnGoodsSpecSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnGoodsSpecSelectedListener {
        void OnGoodsSpecSelected(String[] spec);
    }
}
