/*
 * Binds recommendation earnings into wallet-style rows with a fixed recommended-income icon, the
 * title, the time and the money text, and hides the divider under the last row.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.RecommendEarnings;
import com.zhy.autolayout.utils.AutoUtils;

public class InviteIncomeAdapter extends BasicAdapter<RecommendEarnings> {

    @Override
    public View buildView(int position, View currentView, ViewGroup parent, RecommendEarnings data) {
        if (currentView == null) {
            currentView = inflater(parent, R.layout.item_wallet_dynamic);
            AutoUtils.autoSize(currentView);
        }

        ImageView mDynamicTypeImageView = getViewFromViewHolder(currentView, R.id.mDynamicTypeImageView);
        // Every row gets the same icon whatever the item holds.
        mDynamicTypeImageView.setImageResource(R.mipmap.icon_mine_recommended_income);


        TextView mDynamicDescTextView = getViewFromViewHolder(currentView, R.id.mDynamicDescTextView);
        mDynamicDescTextView.setText(data.getTitle());


        TextView mDynamicDateTextView = getViewFromViewHolder(currentView, R.id.mDynamicDateTextView);
        mDynamicDateTextView.setText(data.getTime());

        TextView mDynamicMoneyTextView = getViewFromViewHolder(currentView, R.id.mDynamicMoneyTextView);
        // getMoney() is shown exactly as returned, with no formatting here.
        mDynamicMoneyTextView.setText(data.getMoney());

        View mDividerView = getViewFromViewHolder(currentView, R.id.mDividerView);
        // With five items, only position 4 hides its divider. The visible case is set explicitly
        // because a recycled row may have been the last one before.
        mDividerView.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);

        return currentView;
    }
}
