/*
 * Binds product rows: a cover image loaded through Glide, the name, the sold count, the price, and
 * a divider hidden on the last row.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.Commodity;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Locale;

public class ShopCommodityAdapter extends BasicAdapter<Commodity> {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Commodity data) {
        if (convertView == null) {
            convertView = inflater(parent, R.layout.item_shop_commodity);
            AutoUtils.autoSize(convertView);
        }

        ImageView mCommodityLogoImageView = getViewFromViewHolder(convertView, R.id.mCommodityLogoImageView);
        // Using the application context ties the load to the application's lifecycle rather than
        // the activity's. The same default drawable shows while loading and when loading fails.
        Glide.with(parent.getContext().getApplicationContext())
                .load(data.coverImage)
                .error(R.drawable.ic_default_2)
                .placeholder(R.drawable.ic_default_2)
                .into(mCommodityLogoImageView);

        TextView mCommodityNameTextView = getViewFromViewHolder(convertView, R.id.mCommodityNameTextView);
        mCommodityNameTextView.setText(data.name);

        TextView mSalesTextView = getViewFromViewHolder(convertView, R.id.mSalesTextView);
        // Locale.CHINA fixes the number format whatever the device locale is. For example, salenum
        // 35 renders as the sold label followed by 35.
        mSalesTextView.setText(String.format(Locale.CHINA, "已售%d", data.salenum));

        TextView mPriceTextView = getViewFromViewHolder(convertView, R.id.mCommodityPriceTextView);
        // Rounds to two decimals, so a price of 9.5 shows as ￥9.50.
        mPriceTextView.setText(String.format(Locale.CHINA, "￥%.2f", data.price));

        View mDividerView = getViewFromViewHolder(convertView, R.id.mDividerView);
        // INVISIBLE hides the last divider but keeps its height.
        mDividerView.setVisibility(position == getCount()-1?View.INVISIBLE:View.VISIBLE);

        return convertView;
    }
}
