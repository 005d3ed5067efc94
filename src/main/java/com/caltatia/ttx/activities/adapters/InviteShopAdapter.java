/*
 * Binds recommended merchants into single-line rows showing the merchant name.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.MyRecommendMch;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 邀请有奖的商家列表适配器
 */
public class InviteShopAdapter extends BasicAdapter<MyRecommendMch> {
    @Override
    public View buildView(int position, View currentView, ViewGroup parent, MyRecommendMch data) {

        if (currentView == null) {
            currentView = inflater(parent, R.layout.item_invite_shop);
            AutoUtils.autoSize(currentView);
        }

        TextView mShopName = getViewFromViewHolder(currentView, R.id.mShopName);
        mShopName.setText(data.mchName);
        View divider = getViewFromViewHolder(currentView, R.id.divider);
        // The last row hides its divider. Both branches set visibility because a recycled row may
        // have been last before.
        if (position == getCount() - 1){
            divider.setVisibility(View.INVISIBLE);
        }else {
            divider.setVisibility(View.VISIBLE);
        }
        return currentView;
    }
}
