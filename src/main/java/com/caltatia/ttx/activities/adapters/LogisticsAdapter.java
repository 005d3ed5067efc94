/*
 * Shows logistics trace entries as a timeline in which the first row, the last row and the middle
 * rows use three different layouts. Each row is filled with the entry's accept time and station.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.Logistics;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 物流信息列表的适配器
 */
public class LogisticsAdapter extends BasicAdapter<Logistics.TracesEntity> {
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // The first-row check comes first, so a single entry uses the start layout; with two
        // entries, 0 is start and 1 is end.
        return (position == 0 ? 0 : (position == this.getCount() - 1 ? 1 : 2));
    }

    @Override
    public View buildView(int position, View currentView, ViewGroup parent, Logistics.TracesEntity data) {
        if (currentView == null) {
            int layoutRes;
            // The layout is chosen only on inflation. Recycled views come from the same view type,
            // and every layout must contain both text views bound below.
            if (getItemViewType(position) == 0) {
                layoutRes = R.layout.item_logistics_start;
            } else if (getItemViewType(position) == 1) {
                layoutRes = R.layout.item_logistics_end;
            } else {
                layoutRes = R.layout.item_logistics_step;
            }

            currentView = inflater(parent, layoutRes);
            AutoUtils.autoSize(currentView);
        }

        TextView mDateTextView = getViewFromViewHolder(currentView, R.id.mDateTextView);
        mDateTextView.setText(data.getAcceptTime());
        TextView mDescTextView = getViewFromViewHolder(currentView, R.id.mDescTextView);
        mDescTextView.setText(data.getAcceptStation());
        return currentView;
    }
}
