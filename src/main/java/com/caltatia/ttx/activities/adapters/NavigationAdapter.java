/*
 * Backs a fixed four-tab navigation bar. The constructor adds the tabs in order, each with a
 * normal icon, a label and a selected icon. buildView shows the selected icon and the orange label
 * for the tab at selectedIndex and the normal pair for the rest. setSelectedIndex moves the
 * highlight and redraws, starting from tab 0.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.zhy.autolayout.utils.AutoUtils;

public class NavigationAdapter extends BasicAdapter<NavigationAdapter.Navigation> {
    private int selectedIndex = 0;

    /**
     * The order of these add calls fixes the tab positions 0 to 3 that selectedIndex refers to.
     */
    public NavigationAdapter(){

        add(new Navigation(R.mipmap.ic_tab_main_normal, "首页", R.mipmap.ic_tab_main_selected));
        add(new Navigation(R.mipmap.ic_tab_mall_nor, "商城", R.mipmap.ic_tab_mall_sel));
        add(new Navigation(R.mipmap.ic_tab_discovery_nor, "发现", R.mipmap.ic_tab_discovery_sel));
        add(new Navigation(R.mipmap.ic_tab_person_center_normal, "个人中心", R.mipmap.ic_tab_person_center_selected));

    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Navigation data) {
        if(convertView == null) {
            convertView = inflater(parent, R.layout.item_main_navigation);
            AutoUtils.autoSize(convertView);
        }

        ImageView mIconImageView = getViewFromViewHolder(convertView, R.id.mIconImageView);
        // This icon is overwritten by the branch below. Both branches set the icon and the color,
        // so a recycled view never keeps another tab's highlight.
        mIconImageView.setImageResource(data.icon);

        TextView mLabelTextView = getViewFromViewHolder(convertView, R.id.mLabelTextView);
        mLabelTextView.setText(data.name);

        if(position == selectedIndex) {
            mIconImageView.setImageResource(data.selectedIcon);
            mLabelTextView.setTextColor(parent.getResources().getColor(R.color.general_orange_text_or_border));
        } else{
            mIconImageView.setImageResource(data.icon);
            mLabelTextView.setTextColor(parent.getResources().getColor(R.color.text_color_424242));
        }

        return convertView;
    }

    /**
     * Non-static inner class: each instance holds a reference to an adapter, so it can only be
     * created through one, as the constructor does. icon is shown normally and selectedIcon when
     * the tab is highlighted.
     */
    public final class Navigation {
        public int icon;
        public String name;
        public int selectedIcon;

        public Navigation(int icon, String name, int selectedIcon) {
            this.icon = icon;
            this.name = name;
            this.selectedIcon = selectedIcon;
        }
    }
}
