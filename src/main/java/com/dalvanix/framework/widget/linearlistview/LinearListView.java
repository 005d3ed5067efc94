/*
 * Keeps its children in step with a ListAdapter. setAdapter moves a single DataSetObserver from
 * the old adapter to the new one, and every change notice rebuilds all rows through setupChildren.
 * Click handlers are attached by bindClicks, which runs both after a rebuild and when a listener
 * is set, so the order of setAdapter and setOnItemClickListener does not matter.
 */
package com.dalvanix.framework.widget.linearlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout that shows every row of a ListAdapter as a child, for short lists inside scroll
 * views. The rows are built anew whenever the adapter notifies a change; rows the adapter reports
 * as disabled take no item clicks.
 */
public class LinearListView extends LinearLayout {
    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public LinearListView(Context context) {
        super(context);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its later changes from rebuilding rows that now
        // belong to another adapter.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        setupChildren();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Binds the rows that already exist, so a listener set after the adapter still reaches
        // them.
        bindClicks();
    }

    private void setupChildren() {
        // Each rebuild throws away every row and asks the adapter for fresh views with a null
        // convertView, so no row view is reused and the cost grows with the number of rows.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            addView(mAdapter.getView(i, null, this));
        }
        bindClicks();
    }

    private void bindClicks() {
        // Takes the smaller of the child count and the adapter count, so an index can never pass
        // either one. With no adapter the count is 0 and nothing is bound.
        int count = mAdapter == null ? 0 : Math.min(getChildCount(), mAdapter.getCount());
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A row is skipped when no listener is set or when the adapter reports it disabled, so
            // it gets no handler from this call.
            if (mOnItemClickListener != null && mAdapter.isEnabled(i)) {
                final int position = i;
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is checked again at click time. Handlers bound earlier stay
                        // on the rows after setOnItemClickListener(null), and this check makes
                        // them do nothing.
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(LinearListView.this, v, position,
                                    mAdapter.getItemId(position));
                        }
                    }
                });
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }
}
