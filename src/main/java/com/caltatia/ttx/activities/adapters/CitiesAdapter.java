/*
 * Lists cities under sticky letter headers. addAll records where each run of cities with the same
 * pinyin initial starts and that initial in upper case; getStickyPosition maps a letter index to
 * the row where it starts, and getHeaderId groups rows by the same first character. selectedIndex
 * highlights one row and one header in orange.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.City;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.LinkedList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CitiesAdapter extends BasicAdapter<City> implements StickyListHeadersAdapter {
    /**
     * -1 means no row is highlighted.
     */
    private int selectedIndex = -1;
    /**
     * Parallel to mStickyLetterList: entry k holds the first row of the k-th letter group.
     */
    private LinkedList<Integer> mStickyStartIndexList = new LinkedList<>();
    private LinkedList<String> mStickyLetterList = new LinkedList<>();

    @Override
    public void addAll(List<City> datas) {
        super.addAll(datas);
        // The index is built only while it is empty, so later addAll calls add rows but no new
        // groups. Groups come from neighbouring rows, so the data must already be sorted by
        // pinyin; for example, beijing, baoding, changsha gives starts [0, 2] and letters [B, C].
        if (datas != null && !datas.isEmpty() && mStickyStartIndexList.isEmpty()) {
            mStickyStartIndexList.add(0);
            mStickyLetterList.add(String.valueOf(getItem(0).city_pinyin.charAt(0)).toUpperCase());

            for (int i = 1, count = getCount(); i < count; i++) {
                if (getItem(i).city_pinyin.charAt(0) != getItem(i - 1).city_pinyin.charAt(0)) {
                    mStickyStartIndexList.add(i);
                    mStickyLetterList.add(String.valueOf(getItem(i).city_pinyin.charAt(0)).toUpperCase());
                }
            }
        }
    }

    public LinkedList<String> getStickyLetterList() {
        return mStickyLetterList;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, City data) {
        if (convertView == null) {
            convertView = inflater(parent, R.layout.item_address);
            AutoUtils.autoSize(convertView);
        }
        TextView mAddressNameTextView = getViewFromViewHolder(convertView, R.id.mAddressNameTextView);
        mAddressNameTextView.setText(data.city_name);
        if (selectedIndex == position) {
            mAddressNameTextView.setTextColor(parent.getResources().getColor(R.color.general_orange_text_or_border));
        } else {
            mAddressNameTextView.setTextColor(parent.getResources().getColor(R.color.general_text_color_5a5a5a));
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater(parent, R.layout.item_address_header);
            AutoUtils.autoSize(convertView);
        }
        TextView mAddressNameTextView = getViewFromViewHolder(convertView, R.id.mAddressNameTextView);
        // Uses the same first character as getHeaderId, shown in upper case.
        mAddressNameTextView.setText(getItem(position).city_pinyin.substring(0, 1).toUpperCase());
        if (selectedIndex == position) {
            mAddressNameTextView.setTextColor(parent.getResources().getColor(R.color.general_orange_text_or_border));
        } else {
            mAddressNameTextView.setTextColor(parent.getResources().getColor(R.color.general_text_color_5a5a5a));
        }
        return convertView;
    }

    /**
     * The argument is a letter-group index, not a row index; a value outside the list throws
     * IndexOutOfBoundsException.
     */
    public int getStickyPosition(int position) {
        return mStickyStartIndexList.get(position);
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the character's code, so all rows that share an initial share one header; for
        // example, 'b' gives 98.
        return getItem(position).city_pinyin.charAt(0);
    }
}
