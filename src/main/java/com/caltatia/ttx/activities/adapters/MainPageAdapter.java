/*
 * Binds merchants into simple shop rows: a Glide-loaded logo, name, description, distance text and
 * a recommendation badge.
 */
package com.caltatia.ttx.activities.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.Merchant;
import com.zhy.autolayout.utils.AutoUtils;

public class MainPageAdapter extends BasicAdapter<Merchant> {
    @Override
    public View buildView(int position, View currentView, ViewGroup parent, Merchant data) {

        if (currentView == null) {
            currentView = inflater(parent, R.layout.item_shop_simple);
            AutoUtils.autoSize(currentView);
        }

        ImageView mShopLogoImageView = getViewFromViewHolder(currentView, R.id.mShopLogoImageView);
        // Loads through the application context, so the request is not tied to the hosting screen;
        // the default image serves as both placeholder and error image.
        Glide.with(parent.getContext().getApplicationContext()).load(data.pic).placeholder(R.drawable.ic_default_2).error(R.drawable.ic_default_2).into(mShopLogoImageView);

        TextView mShopNameTextView = getViewFromViewHolder(currentView, R.id.mShopNameTextView);
        mShopNameTextView.setText(data.name);

        TextView mShopDescTextView = getViewFromViewHolder(currentView, R.id.mShopDescTextView);
        mShopDescTextView.setText(data.desc);
        // An empty or null description is replaced by a fixed no-introduction text, overwriting
        // the value set just above.
        if (TextUtils.isEmpty(data.desc)) {
            mShopDescTextView.setText("暂无商家介绍");
        }
        TextView mShopDistanceTextView = getViewFromViewHolder(currentView, R.id.mShopDistanceTextView);
        // Distance is shown exactly as the merchant holds it, with no formatting here.
        mShopDistanceTextView.setText(data.distance);

        ImageView mRecommendImageView = getViewFromViewHolder(currentView, R.id.mRecommendImageView);
        // Calling equals on the constant handles a null recommend. Only the exact string 1 shows
        // the badge, and GONE removes its space otherwise.
        mRecommendImageView.setVisibility("1".equals(data.recommend) ? View.VISIBLE : View.GONE);

        return currentView;
    }
}
