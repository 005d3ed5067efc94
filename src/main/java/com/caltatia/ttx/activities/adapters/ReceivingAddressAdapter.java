/*
 * Renders each address row with a checkbox image taken from the address's default flag, the name,
 * the phone, the detail text and a divider that is hidden on the last row. Tapping the checkbox
 * reaches the hosting screen through the view's context and passes it the Address stored in the
 * checkbox's tag, so the adapter keeps no selection state of its own.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.ReceivingAddressManageActivity;
import com.caltatia.ttx.models.Address;
import com.zhy.autolayout.utils.AutoUtils;

public class ReceivingAddressAdapter extends BasicAdapter<Address> implements View.OnClickListener {
    @Override
    public View buildView(final int position, View convertView, final ViewGroup parent, Address data) {
        // Only new rows are inflated and auto-sized. Every field below is rebound on each call
        // because a recycled row still shows the previous address.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_receiving_address, null);
            AutoUtils.autoSize(convertView);
        }

        ImageView mDefaultAddressCBox = getViewFromViewHolder(convertView, R.id.mDefaultAddressCBox);
        // Only a flag of exactly 1 counts as default; any other value shows the unchecked image.
        if (data.getDefaultFlag() == 1) {
            mDefaultAddressCBox.setImageResource(R.mipmap.icon_cbox_checked);
        } else {
            mDefaultAddressCBox.setImageResource(R.mipmap.icon_cbox_normal);
        }
        // The tag is overwritten on every bind, so a recycled checkbox reports the address it now
        // shows, not the one it was first built for.
        mDefaultAddressCBox.setTag(data);
        mDefaultAddressCBox.setOnClickListener(this);

        TextView mReceiverName = getViewFromViewHolder(convertView, R.id.mReceiverName);
        mReceiverName.setText(data.getName());

        TextView mReceiverPhone = getViewFromViewHolder(convertView, R.id.mReceiverPhone);
        mReceiverPhone.setText(data.getPhone());

        final TextView mReceiverAddress = getViewFromViewHolder(convertView, R.id.mReceiverAddress);
        mReceiverAddress.setText(data.getAddressDetail());

        // line count is only known after layout
        mReceiverAddress.post(new Runnable() {
            @Override
            public void run() {
                // A single line is pinned to the bottom of its box, while two or more lines fall
                // back to no gravity.
                if (mReceiverAddress.getLineCount() <= 1) {
                    mReceiverAddress.setGravity(Gravity.BOTTOM);
                } else {
                    mReceiverAddress.setGravity(Gravity.NO_GRAVITY);
                }
            }
        });

        View divider = getViewFromViewHolder(convertView, R.id.divider);
        // With 5 rows, position 4 equals getCount()-1 and hides the divider. INVISIBLE keeps its
        // space, so the last row stays the same height as the others.
        divider.setVisibility(position == getCount()-1?View.INVISIBLE:View.VISIBLE);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The list must be inflated with ReceivingAddressManageActivity as its context, because
        // any other context makes this cast throw ClassCastException.
        ReceivingAddressManageActivity activity = (ReceivingAddressManageActivity) v.getContext();
        activity.modifyDefaultAddress((Address) v.getTag());
    }
}
