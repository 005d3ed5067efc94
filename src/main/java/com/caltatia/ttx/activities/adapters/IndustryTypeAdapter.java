/*
 * Binds trade categories into rows that show a Glide-loaded icon and the trade name. Each row's
 * right divider is shown or hidden by the row's place in a repeating group of three.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.Application;
import com.caltatia.ttx.R;
import com.caltatia.ttx.net.apis.mch.TradesApi;
import com.zhy.autolayout.utils.AutoUtils;

public class IndustryTypeAdapter extends BasicAdapter<TradesApi.Trade> {
    @Override
    public View buildView(int position, View currentView, ViewGroup parent, final TradesApi.Trade data) {
        if (currentView == null) {
            currentView = inflater(parent, R.layout.item_drawer_industry_type);
            // Scaling runs only on inflation; recycled rows were scaled when first created.
            AutoUtils.autoSize(currentView);
        }

        ImageView mIconImageView = getViewFromViewHolder(currentView, R.id.mIconImageView);
        // Loads the icon through the application context, with the default drawable as both
        // placeholder and error image.
        Glide.with(Application.instance).load(data.getIcon()).placeholder(R.drawable.ic_default_2).error(R.drawable.ic_default_2).into(mIconImageView);

        TextView mLabelTextView = getViewFromViewHolder(currentView, R.id.mLabelTextView);
        mLabelTextView.setText(data.name);

        View mRightDivider = getViewFromViewHolder(currentView, R.id.mRightDivider);

        // The one-based shift makes positions 0, 1, 2 map to left, center, right, and position 3
        // starts the next group at left.
        int gravity = getItemGravity(position + 1);

        if (gravity == Gravity.LEFT) {
            mRightDivider.setVisibility(View.VISIBLE);
        } else if (gravity == Gravity.CENTER) {
            mRightDivider.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the divider's space on right-hand rows, and each branch sets
            // visibility so a recycled row never keeps the old value.
            mRightDivider.setVisibility(View.INVISIBLE);
        }

        return currentView;
    }

    public int getItemGravity(int position) {
        return  position % 3 == 0 ? Gravity.RIGHT : (position % 3 == 1 ? Gravity.LEFT : (position % 3 == 2 ? Gravity.CENTER : Gravity.TOP));
    }
}
