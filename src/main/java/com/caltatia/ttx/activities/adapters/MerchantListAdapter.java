/*
 * Renders one row per Merchant in a list: a logo loaded by Glide, then name, description, distance
 * and a recommendation badge, all written into a row view that may be recycled.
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

public class MerchantListAdapter extends BasicAdapter<Merchant> {

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Merchant data) {
        // Only a new view is inflated and scaled by AutoUtils. A recycled convertView keeps its
        // old content, so every field below is set on each call to overwrite the previous
        // merchant's values.
        if (convertView == null) {
            convertView = inflater(parent, R.layout.item_merchant);
            AutoUtils.autoSize(convertView);
        }

        ImageView mShopLogoImageView = getViewFromViewHolder(convertView, R.id.mShopLogoImageView);
        // 商家LOGO
        Glide.with(parent.getContext().getApplicationContext())
                .load(data.pic)
                .placeholder(R.drawable.ic_default_2)
                .error(R.drawable.ic_default_2)
                .into(mShopLogoImageView);

        TextView mShopNameTextView = getViewFromViewHolder(convertView, R.id.mShopNameTextView);
        mShopNameTextView.setText(data.name);

        TextView mShopDescTextView = getViewFromViewHolder(convertView, R.id.mShopDescTextView);
        mShopDescTextView.setText(data.desc);
        // The description is set first and then replaced when desc is null or empty, which
        // TextUtils.isEmpty treats alike, so a recycled row never keeps an earlier merchant's
        // text.
        if (TextUtils.isEmpty(data.desc)) {
            mShopDescTextView.setText("暂无商家介绍");
        }

        TextView mShopDistanceTextView = getViewFromViewHolder(convertView, R.id.mShopDistanceTextView);
        mShopDistanceTextView.setText(data.distance);


        ImageView mRecommendImageView = getViewFromViewHolder(convertView, R.id.mRecommendImageView);
        // Only the exact string "1" shows the badge. Any other value, null included, gives GONE,
        // which also frees the badge's space.
        mRecommendImageView.setVisibility( "1".equals(data.recommend) ? View.VISIBLE : View.GONE );// 是否显示推荐的LOGO
        return convertView;
    }

}
