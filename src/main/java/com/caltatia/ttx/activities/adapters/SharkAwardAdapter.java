/*
 * Inflates award record rows and looks up their description and time text views but sets no data
 * on them, so every row shows the layout's own text.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;

public class SharkAwardAdapter extends BasicAdapter<Object> {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Object data) {
        if (convertView == null) {
            // Unlike most of these adapters, this one applies no autoSize to a new row.
            convertView = inflater(parent, R.layout.item_shark_award_record);
        }

        TextView mAwardDescTextView = getViewFromViewHolder(convertView, R.id.mAwardDescTextView);

        TextView mAwardTimeTextView = getViewFromViewHolder(convertView, R.id.mAwardTimeTextView);

        return convertView;
    }
}
