/*
 * Feeds an ExpandableListView from a list of CommonHelp entries: each entry is a group showing its
 * question, and expanding it shows exactly one child row showing the answer. Both rows use
 * Android's built-in one-line layouts and reuse recycled views.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.caltatia.ttx.models.CommonHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题: one group per question, whose single child is its answer.
 */
public class HelpAdapter extends BaseExpandableListAdapter {
    /**
     * Never null, so the count and lookup methods can use it without checks.
     */
    private List<CommonHelp> datas = new ArrayList<CommonHelp>();

    /**
     * Replaces the questions; null clears them.
     */
    public void setData(List<CommonHelp> datas) {
        // The caller's list is kept as is, not copied, so its later changes appear after the next
        // notifyDataSetChanged.
        this.datas = datas == null ? new ArrayList<CommonHelp>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every question has exactly one answer row, even when its answer is null.
        return 1;
    }

    @Override
    public CommonHelp getGroup(int groupPosition) {
        return datas.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // childPosition is ignored since it can only be 0.
        return datas.get(groupPosition).answer;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are bare positions, so they shift when the list changes and cannot be reported as
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).question);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows only display text; tapping one is not treated as a selection.
        return false;
    }
}
