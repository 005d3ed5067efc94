/*
 * Lists a merchant's commodities in a LinearListView and opens a commodity's details when one is
 * tapped. The host pushes data in through setCommodities after the views are bound. The adapter
 * lives with the fragment, and onCreateView reuses the first root, so the list persists across
 * view recreation.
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
import com.caltatia.ttx.activities.CommodityDetailsActivity_;
import com.caltatia.ttx.activities.adapters.ShopCommodityAdapter;
import com.caltatia.ttx.models.Commodity;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_merchant_commodities)
public class MerchantCommoditiesFragment extends BasicSupportFragment {

    @ViewById
    View root;
    @ViewById
    LinearListView mCommodityListView;
    @ViewById
    View mContentContainer;
    @ViewById
    View mNoCommentsNowTextView;

    private ShopCommodityAdapter mShopCommodityAdapter = new ShopCommodityAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;
        // The reused root is detached from its old parent first, because Android will not add a
        // view that already has one.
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
        mCommodityListView.setAdapter(mShopCommodityAdapter);
        mCommodityListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                // No header is added here, so the tapped position indexes the adapter directly.
                Commodity data = mShopCommodityAdapter.getItem(position);
                CommodityDetailsActivity_.intent(MerchantCommoditiesFragment.this).data(data).start();
            }
        });
    }

    /**
     * Replaces rather than appends, since the adapter is cleared first. An empty list shows the
     * no-content text and hides the container, and a non-empty list does the reverse. It touches
     * injected views, so it must run after the view has been created.
     */
    public void setCommodities(List<Commodity> commodities) {
        mShopCommodityAdapter.clear();
        mShopCommodityAdapter.addAll(commodities);
        if (mShopCommodityAdapter.isEmpty()) {
            mNoCommentsNowTextView.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
        } else {
            mNoCommentsNowTextView.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
        }
    }
}
