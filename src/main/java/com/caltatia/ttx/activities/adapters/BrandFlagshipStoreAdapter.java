/*
 * Binds flagship store rows: a cover image loaded by Glide with a 2.5 corner-rounding transform,
 * and the store name.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.CommoditySpace;
import com.caltatia.ttx.utils.GlideRoundTransform;
import com.zhy.autolayout.utils.AutoUtils;

public class BrandFlagshipStoreAdapter extends BasicAdapter<CommoditySpace> {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, CommoditySpace data) {
        if (convertView == null) {
            convertView = inflater(parent, R.layout.item_brand_flagship_store);
            // Scaling happens only on first inflation, so recycled rows are not scaled twice.
            AutoUtils.autoSize(convertView);
        }
        // A null item returns the view untouched, so a recycled row keeps whatever it showed
        // before.
        if (data != null) {
            ImageView mStoreCoverImageView = getViewFromViewHolder(convertView, R.id.mStoreCoverImageView);
            Glide.with(parent.getContext())
                    .load(data.pic)
                    .transform(new GlideRoundTransform(parent.getContext(), 2.5f))
                    .into(mStoreCoverImageView);
            {
                TextView mStoreNameTextView = getViewFromViewHolder(convertView, R.id.mStoreNameTextView);
                mStoreNameTextView.setText(data.name);
            }
        }
        return convertView;
    }
}
