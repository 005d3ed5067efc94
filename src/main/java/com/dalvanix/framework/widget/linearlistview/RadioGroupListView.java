package com.dalvanix.framework.widget.linearlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * LinearListView for lists where one row is the chosen one (the adapter draws the choice); item
 * clicks name this view as the parent.
 */
public class RadioGroupListView extends LinearListView {

    public RadioGroupListView(Context context) {
        super(context);
    }

    public RadioGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioGroupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                listener.onItemClick(RadioGroupListView.this, view, position, id);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(RadioGroupListView parent, View view, int position, long id);
    }
}
