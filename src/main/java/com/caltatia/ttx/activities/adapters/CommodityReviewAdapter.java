/*
 * Binds product review rows: a reviewer line starting with "by ", a date and spec line, and the
 * review text.
 */
package com.caltatia.ttx.activities.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.GoodsComment;
import com.zhy.autolayout.utils.AutoUtils;

public class CommodityReviewAdapter extends BasicAdapter<GoodsComment> {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, GoodsComment data) {
        if (convertView == null) {
            convertView = inflater(parent, R.layout.item_commodity_review);
            AutoUtils.autoSize(convertView);
        }
        {
            TextView mReviewerTextView = getViewFromViewHolder(convertView, R.id.mReviewerTextView);
            // setText resets the line before append, so a recycled row does not build up earlier
            // names; a null or empty nickname shows the fallback name.
            mReviewerTextView.setText("by ");
            if (TextUtils.isEmpty(data.userNickName)) {
                mReviewerTextView.append("添客用户");
            } else {
                mReviewerTextView.append(data.userNickName);
            }
        }
        {
            TextView mReviewDateAndSpecTextView = getViewFromViewHolder(convertView, R.id.mReviewDateAndSpecTextView);
            // Date and spec are joined by two spaces; a null field prints as "null".
            mReviewDateAndSpecTextView.setText(String.format("%s  %s", data.commentTime, data.specStr));
        }
        {
            TextView mReviewContentTextView = getViewFromViewHolder(convertView, R.id.mReviewContentTextView);
            mReviewContentTextView.setText(data.content);
        }
        return convertView;
    }
}
