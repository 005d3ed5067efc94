/*
 * Builds voucher rows from the item layout and looks up the name, sales and price views without
 * setting them. The data items are never read, so each row shows the layout defaults.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;

public class ShopChitAdapter extends BasicAdapter<Object> {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Object data) {
        if (convertView == null) {
            // No autoSize is called here, so rows are not scaled the way the other adapters' rows
            // are.
            convertView = View.inflate(parent.getContext(), R.layout.item_chit, null);
        }

        TextView mChitNameTextView = getViewFromViewHolder(convertView, R.id.mChitNameTextView);

        TextView mSalesTextView = getViewFromViewHolder(convertView, R.id.mSalesTextView);

        TextView mChitPriceTextView = getViewFromViewHolder(convertView, R.id.mChitPriceTextView);

        return convertView;
    }
}
