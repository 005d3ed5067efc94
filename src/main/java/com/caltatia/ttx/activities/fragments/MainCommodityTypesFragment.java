/*
 * Shows the commodity types passed as a fragment argument in a grid, each cell holding an icon
 * loaded by Glide and a name. Tapping a cell opens the commodity list in search mode, with that
 * type preselected, the type tab visible and an empty search tag. The view is kept in root and
 * reused. The adapter is filled only while empty, so rebuilding the view does not duplicate cells.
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
import com.caltatia.ttx.activities.CommodityListActivity_;
import com.caltatia.ttx.models.GoodsType;
import com.zhy.autolayout.utils.AutoUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_main_types)
public class MainCommodityTypesFragment extends BasicSupportFragment {
    @FragmentArg
    GoodsType[] types;

    @ViewById
    GridView mTypeGridView;

    @ViewById
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view after detaching it from its old parent. The first call falls
        // through to normal inflation, which binds root.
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
        // The adapter outlives the view, so this guard stops a second init from adding the types
        // again.
        if (typeAdapter.getCount() == 0) {
            typeAdapter.addAll(types);
        }
        // The adapter is set on each new binding, because a rebuilt grid starts without one.
        mTypeGridView.setAdapter(typeAdapter);
        mTypeGridView.setSelector(R.drawable.selector_white_bg);
        mTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the argument array directly, not the adapter's items.
                GoodsType type = types[position];
                CommodityListActivity_.intent(MainCommodityTypesFragment.this)
                        .search(true)
                        .spaceName(type.name)
                        .searchTag("")
                        .typeTabVisible(true)
                        .selectedType(type).start();
            }
        });
    }

    /**
     * A field initializer, so the adapter exists before init runs.
     */
    private BasicAdapter<GoodsType> typeAdapter = new BasicAdapter<GoodsType>() {

        @Override
        public View buildView(int position, View convertView, ViewGroup parent, GoodsType data) {

            if (convertView == null) {
                // Cells are inflated only when no recycled view is given, so AutoUtils scales each
                // layout once.
                convertView = inflater(parent, R.layout.item_main_mch_type);
                AutoUtils.auto(convertView);
            }

            ImageView mTypeIconImageView = getViewFromViewHolder(convertView, R.id.mTypeIconImageView);
            // Glide is tied to the fragment's lifecycle. The default icon serves as both
            // placeholder and error image.
            Glide.with(MainCommodityTypesFragment.this).load(data.icon).placeholder(R.mipmap.icon_list_default).error(R.mipmap.icon_list_default).into(mTypeIconImageView);

            TextView mTypeDescTextView = getViewFromViewHolder(convertView, R.id.mTypeDescTextView);
            mTypeDescTextView.setText(data.name);

            return convertView;
        }
    };
}
