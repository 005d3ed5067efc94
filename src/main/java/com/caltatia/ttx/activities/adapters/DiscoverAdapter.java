/*
 * Binds discover rows, each only an image loaded by Glide from the item's pic, with the row scaled
 * once when it is inflated.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.DiscoverItem;
import com.zhy.autolayout.utils.AutoUtils;

public class DiscoverAdapter extends BasicAdapter<DiscoverItem> {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, DiscoverItem data) {
        if (convertView == null) {
            convertView = inflater(parent, R.layout.item_discover);
            AutoUtils.autoSize(convertView);
        }
        ImageView mDiscoverImageView = getViewFromViewHolder(convertView, R.id.mDiscoverImageView);
        // Glide is bound to the parent's context, so the load follows that context's lifecycle.
        Glide.with(parent.getContext()).load(data.pic).into(mDiscoverImageView);
        return convertView;
    }
}
