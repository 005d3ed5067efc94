/*
 * Lists push messages with title, content, time and an unread marker taken from Message.state.
 * markAllToRead changes the state of every loaded item in place and then redraws once, while
 * markMessageToRead hands one message to the base class's update.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.Message;
import com.zhy.autolayout.utils.AutoUtils;

public class MessageAdapter extends BasicAdapter<Message> {


    /**
     * Only the loaded items change; nothing here stores the new state elsewhere. With three items
     * the loop sets state 1 on indexes 0 to 2, and one notifyDataSetChanged then hides all three
     * markers.
     */
    public void markAllToRead() {
        for (int i = 0, j = getCount(); i < j; i++) {
            Message message = getItem(i);
            message.state = 1;
        }
        notifyDataSetChanged();
    }

    public void markMessageToRead(Message message) {
        // Does not touch message.state itself; it only passes the object to the base class's
        // update.
        update(message);
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Message data) {
        if(convertView == null) {
            convertView = inflater(parent, R.layout.item_push_message);
            AutoUtils.autoSize(convertView);
        }

        // 推送消息标题
        TextView mPushMsgTitleTextView = getViewFromViewHolder(convertView, R.id.mPushMsgTitleTextView);
        mPushMsgTitleTextView.setText(data.getTitle());

        // 推送消息内容
        TextView mPushMsgContentTextView = getViewFromViewHolder(convertView, R.id.mPushMsgContentTextView);
        mPushMsgContentTextView.setText(data.getContent());

        // 时间日期
        TextView mTradeTimeTextView = getViewFromViewHolder(convertView, R.id.mTradeTimeTextView);
        mTradeTimeTextView.setText(data.getCreateTime());

        // 消息状态：0 未读渲染值可见 1 已读渲染值不可见
        View mUnreadFlagImageView = getViewFromViewHolder(convertView, R.id.mUnreadFlagImageView);
        // Any state other than 0 hides the marker. INVISIBLE keeps its space, so rows do not shift
        // when a message turns read.
        mUnreadFlagImageView.setVisibility(data.state == 0 ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

}
