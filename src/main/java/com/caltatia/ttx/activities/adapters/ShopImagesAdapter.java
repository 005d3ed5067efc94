/*
 * Shows shop image URLs using two row layouts: position 0 uses the first-image layout and every
 * later position uses the other one. Declaring two view types keeps recycling from handing a
 * first-image row to a later position, or the reverse.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;
import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;

public class ShopImagesAdapter extends BasicAdapter<String> {
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, String data) {
        if (convertView == null) {
            // Choosing by position matches getItemViewType, so a recycled view already has the
            // layout its position expects.
            if (position == 0) {
                convertView = inflater(parent, R.layout.item_shop_image_first);
            } else {
                convertView = inflater(parent, R.layout.item_shop_image_other);
            }
        }

        SelectableRoundedImageView mImageView = getViewFromViewHolder(convertView, R.id.mImageView);
        // No placeholder is set; the default drawable appears only when loading fails.
        Glide.with(parent.getContext())
                .load(data)
                .error(R.drawable.ic_default_2)
                .into(mImageView);

        return convertView;
    }
}
