/*
 * Finds a child view by id and caches it in a SparseArray stored on the parent under
 * ViewHolderTagKey, so repeated lookups on a recycled row skip findViewById;
 * BasicAdapter.getViewFromViewHolder shares the same cache.
 */
package com.dalvanix.framework.common;

import android.util.SparseArray;
import android.view.View;

import com.dalvanix.framework.R;

public class ViewHolder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag(R.id.ViewHolderTagKey);
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(R.id.ViewHolderTagKey, viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
