/*
 * Shows the merchant trades passed as a fragment argument in a grid, each cell an icon and a name.
 * Tapping a cell opens the merchant list in search mode, filtered by the trade's name and by the
 * city stored in preferences. The view is kept in root and reused. The adapter is filled only
 * while empty, so rebuilding the view does not duplicate cells.
 */
package com.caltatia.ttx.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvanix.framework.common.BasicAdapter;
import com.dalvanix.framework.context.BasicSupportFragment;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.MerchantListActivity_;
import com.caltatia.ttx.net.apis.mch.TradesApi;
import com.caltatia.ttx.pref.GeneralPref_;
import com.zhy.autolayout.utils.AutoUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_main_types)
public class MainMchTypesFragment extends BasicSupportFragment {
    @FragmentArg
    TradesApi.Trade[] types;

    @ViewById
    GridView mTypeGridView;

    @Pref
    GeneralPref_ mGeneralPref;

    @ViewById
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view after detaching it from its old parent. The first call inflates
        // normally, which binds root.
        if (root != null) {
            ViewParent parent = root.getParent();
            if (parent != null) {
                ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.removeView(root);
            }
            return root;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @AfterViews
    public void init() {
        // The adapter outlives the view. Without this check a second init would add every trade
        // again.
        if (typeAdapter.getCount() == 0) {
            typeAdapter.addAll(types);
        }
        mTypeGridView.setAdapter(typeAdapter);
        mTypeGridView.setSelector(R.drawable.selector_white_bg);
        mTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the trade's name is passed as selectedType, along with an empty search tag.
                MerchantListActivity_.intent(MainMchTypesFragment.this)
                        .search(true)
                        .city(mGeneralPref.selectedCity().get())
                        .selectedType(types[position].name)
                        .searchTag("")
                        .start();
            }
        });
    }

    /**
     * A field initializer, so the adapter exists before init runs.
     */
    private BasicAdapter<TradesApi.Trade> typeAdapter = new BasicAdapter<TradesApi.Trade>() {

        @Override
        public View buildView(int position, View convertView, ViewGroup parent, TradesApi.Trade data) {

            if (convertView == null) {
                // Inflated only for new cells, so AutoUtils scales each layout once.
                convertView = inflater(parent, R.layout.item_main_mch_type);
                AutoUtils.auto(convertView);
            }

            ImageView mTypeIconImageView = getViewFromViewHolder(convertView, R.id.mTypeIconImageView);
            // The icon comes from getIcon(). No placeholder or error image is set.
            Glide.with(MainMchTypesFragment.this).load(data.getIcon()).into(mTypeIconImageView);

            TextView mTypeDescTextView = getViewFromViewHolder(convertView, R.id.mTypeDescTextView);
            // The cell shows the trade's name field.
            mTypeDescTextView.setText(data.name);

            return convertView;
        }
    };
}
