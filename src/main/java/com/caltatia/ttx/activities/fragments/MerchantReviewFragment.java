/*
 * Shows a merchant's customer reviews in a LinearListView, with a no-content text when there are
 * none. The adapter is configured and attached in init, and the host fills it through setReviews.
 * onCreateView reuses the first root, so the adapter and its rows persist across view recreation.
 */
package com.caltatia.ttx.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.dalvanix.framework.context.BasicSupportFragment;
import com.dalvanix.framework.widget.linearlistview.LinearListView;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.ReviewInShopDetailsAdapter;
import com.caltatia.ttx.models.CommercialTenantComment;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_merchant_reviews)
public class MerchantReviewFragment extends BasicSupportFragment {

    @ViewById
    View root;
    @ViewById
    LinearListView mCustomerReviewList;
    @ViewById
    View mContentContainer;
    @ViewById
    View mNoCommentsNowTextView;

    private ReviewInShopDetailsAdapter mReviewAdapter = new ReviewInShopDetailsAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;
        // The reused root is detached from its previous parent first, because Android rejects
        // adding a view that already has a parent.
        if (this.root != null) {
            ViewParent parent = this.root.getParent();
            if (parent != null) {
                ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.removeView(this.root);
            }
            root = this.root;
        } else {
            root = super.onCreateView(inflater, container, savedInstanceState);
        }
        return root;
    }

    @AfterViews
    public void init() {
        mReviewAdapter.setInDetails(false);
        mCustomerReviewList.setAdapter(mReviewAdapter);
    }

    /**
     * Clears before adding, so each call replaces the reviews shown; an empty result shows the
     * no-content text and hides the container. It uses injected views, so call it only after the
     * view exists.
     */
    public void setReviews(List<CommercialTenantComment> reviews) {
        mReviewAdapter.clear();
        mReviewAdapter.addAll(reviews);
        if (mReviewAdapter.isEmpty()) {
            mNoCommentsNowTextView.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
        } else {
            mNoCommentsNowTextView.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
        }
    }
}
