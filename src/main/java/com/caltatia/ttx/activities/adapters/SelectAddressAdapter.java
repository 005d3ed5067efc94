/*
 * Lists addresses so one can be picked, and marks a single row as checked. With no selection set,
 * the mark follows each address's default flag; after setSelectedAddress, it follows id equality
 * with that address instead. The checkbox and the whole row both send their bound Address, read
 * from the view tag, to the AddressSelectActivity that the list's context must be.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.AddressSelectActivity;
import com.caltatia.ttx.models.Address;
import com.zhy.autolayout.utils.AutoUtils;

public class SelectAddressAdapter extends BasicAdapter<Address> implements View.OnClickListener {
    /**
     * Null means nothing has been chosen explicitly yet.
     */
    private Address mSelectedAddress;

    public void setSelectedAddress(Address mSelectedAddress) {
        this.mSelectedAddress = mSelectedAddress;
        // Redraws every row at once, so the old mark clears and the new one appears.
        notifyDataSetChanged();
    }

    @Override
    public View buildView(final int position, View convertView, final ViewGroup parent, Address data) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_select_address, null);
            AutoUtils.autoSize(convertView);
        }

        ImageView mDefaultAddressCBox = getViewFromViewHolder(convertView, R.id.mDefaultAddressCBox);
        if (mSelectedAddress == null) {
            if (data.getDefaultFlag() == 1) {
                mDefaultAddressCBox.setImageResource(R.mipmap.icon_cbox_checked);
            } else {
                mDefaultAddressCBox.setImageResource(R.mipmap.icon_cbox_normal);
            }
        } else {
            // The selected address must have a non-null id because equals is called on it. A
            // different Address object with an equal id is still shown as checked.
            if (mSelectedAddress.getId().equals(data.getId())) {
                mDefaultAddressCBox.setImageResource(R.mipmap.icon_cbox_checked);
            } else {
                mDefaultAddressCBox.setImageResource(R.mipmap.icon_cbox_normal);
            }
        }
        mDefaultAddressCBox.setTag(data);
        mDefaultAddressCBox.setOnClickListener(this);

        TextView mReceiverName = getViewFromViewHolder(convertView, R.id.mReceiverName);
        // String.format turns a null name into the text "null" after the label.
        mReceiverName.setText(String.format("收货人: %s", data.getName()));

        TextView mReceiverPhone = getViewFromViewHolder(convertView, R.id.mReceiverPhone);
        mReceiverPhone.setText(String.format("电话: %s", data.getPhone()));

        final TextView mReceiverAddress = getViewFromViewHolder(convertView, R.id.mReceiverAddress);
        mReceiverAddress.setText(String.format("收货地址: %s", data.getAddressDetail()));

        // The row and its checkbox share this listener and tag, so tapping either one picks the
        // same address.
        convertView.setTag(data);
        convertView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        AddressSelectActivity activity = (AddressSelectActivity) v.getContext();
        activity.onAddressSelect((Address) v.getTag());
    }
}
