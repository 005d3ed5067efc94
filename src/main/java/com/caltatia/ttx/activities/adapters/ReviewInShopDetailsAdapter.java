/*
 * Binds shop review rows: the date, the content, an optional merchant reply line, and a divider
 * removed from the last row. The inDetails flag picks the reviewer text size only when a row is
 * first created, so setInDetails must be called before the list builds its rows.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.CommercialTenantComment;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Locale;

public class ReviewInShopDetailsAdapter extends BasicAdapter<CommercialTenantComment> {
    /**
     * Defaults to true, which gives text size 26; false gives 28.
     */
    private boolean inDetails = true;

    public void setInDetails(boolean inDetails) {
        this.inDetails = inDetails;
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, CommercialTenantComment data) {
        if (convertView == null) {
            convertView = inflater(parent, R.layout.item_review_in_shop_details);
            TextView mReviewerTextView = getViewFromViewHolder(convertView, R.id.mReviewerTextView);
            // This is applied only on inflation, so rows that are recycled after a later
            // setInDetails call keep their old size.
            mReviewerTextView.setTextSize(inDetails?26F:28F);
            AutoUtils.autoSize(convertView);
        }

        TextView mReviewDateTextView = getViewFromViewHolder(convertView, R.id.mReviewDateTextView);
        mReviewDateTextView.setText(data.createTime);

        TextView mReviewContentTextView = getViewFromViewHolder(convertView, R.id.mReviewContentTextView);
        mReviewContentTextView.setText(data.content);

        TextView mCommentReplyTextView = getViewFromViewHolder(convertView, R.id.mCommentReplyTextView);
        // Only a replyFlag of 1 shows the prefixed reply. The else branch clears the text and
        // hides the view, so a recycled row never shows an earlier review's reply.
        if (data.replyFlag == 1) {
            mCommentReplyTextView.setText(String.format(Locale.CHINA, "商家回复: %s", data.replyContent));
            mCommentReplyTextView.setVisibility(View.VISIBLE);
        } else {
            mCommentReplyTextView.setText("");
            mCommentReplyTextView.setVisibility(View.GONE);
        }

        View mDividerView = getViewFromViewHolder(convertView, R.id.mDividerView);
        // GONE takes away both the last divider and the space it would occupy.
        mDividerView.setVisibility(position == getCount()-1?View.GONE:View.VISIBLE);

        return convertView;
    }
}
