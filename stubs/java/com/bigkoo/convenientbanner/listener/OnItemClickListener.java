// Replacement for ConvenientBanner's OnItemClickListener: written from the app's callers.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
