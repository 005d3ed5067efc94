/*
 * Binds goods types into rows that show a Glide-loaded icon and a name. Each row's right divider
 * is shown or hidden by the row's place in a repeating group of three.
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
import com.caltatia.ttx.models.GoodsType;
import com.zhy.autolayout.utils.AutoUtils;

public class GoodsTypeInSearchAdapter extends BasicAdapter<GoodsType> {
    @Override
    public View buildView(int position, View currentView, ViewGroup parent, final GoodsType data) {
        if (currentView == null) {
            currentView = inflater(parent, R.layout.item_drawer_industry_type);
            // Scaling runs only when a row is inflated; a recycled row was already scaled when it
            // was first created.
            AutoUtils.autoSize(currentView);
        }

        ImageView mIconImageView = getViewFromViewHolder(currentView, R.id.mIconImageView);
        // The application context means the load is not tied to one screen; the default list icon
        // serves as both placeholder and error image.
        Glide.with(Application.instance).load(data.icon).placeholder(R.mipmap.icon_list_default).error(R.mipmap.icon_list_default).into(mIconImageView);

        TextView mLabelTextView = getViewFromViewHolder(currentView, R.id.mLabelTextView);
        mLabelTextView.setText(data.name);

        View mRightDivider = getViewFromViewHolder(currentView, R.id.mRightDivider);

        // Shifting to one-based numbering makes position 0 left, 1 center, 2 right and 3 left
        // again.
        int gravity = getItemGravity(position + 1);

        if (gravity == Gravity.LEFT) {
            mRightDivider.setVisibility(View.VISIBLE);
        } else if (gravity == Gravity.CENTER) {
            mRightDivider.setVisibility(View.VISIBLE);
        } else {
            // Right-hand rows use INVISIBLE, so the divider still takes its space. Every branch
            // sets visibility because a recycled row keeps its old state.
            mRightDivider.setVisibility(View.INVISIBLE);
        }

        return currentView;
    }


    public int getItemGravity(int position) {
        return  position % 3 == 0 ? Gravity.RIGHT : (position % 3 == 1 ? Gravity.LEFT : (position % 3 == 2 ? Gravity.CENTER : Gravity.TOP));
    }
}
