/*
 * Splits a GoodsType list into pages of eight for a ViewPager. getCount rounds the size up to
 * whole pages. getItem cuts that page's slice and hands it as an array to a
 * MainCommodityTypesFragment_. FragmentPagerAdapter reuses fragments it has already created, so
 * getItem runs only for pages not yet built.
 */
package com.caltatia.ttx.activities.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.caltatia.ttx.activities.fragments.MainCommodityTypesFragment_;
import com.caltatia.ttx.models.GoodsType;

import java.util.List;

public class PagedCommodityTypeAdapter extends FragmentPagerAdapter {

    private List<GoodsType> types;

    public PagedCommodityTypeAdapter(FragmentManager fm, List<GoodsType> types) {
        super(fm);
        this.types = types;
    }

    @Override
    public Fragment getItem(int position) {
        int size = types.size();
        // Ceiling division: 19 types give 19/8 = 2 plus 1 for the remainder, so 3 pages.
        int totalPage = size / 8 + (size % 8 != 0 ? 1 : 0);
        List<GoodsType> pagedTypeList;
        // With 19 types the last page, position 2, takes subList(16, 19), which is 3 items, and
        // every other page takes exactly 8.
        if (position == totalPage - 1) {
            pagedTypeList = types.subList(position * 8, size);
        } else {
            pagedTypeList = types.subList(position * 8, (position + 1) * 8);
        }

        // The slice is copied into an array of the exact size because the fragment builder takes
        // an array.
        GoodsType[] pagedTypeArray = new GoodsType[pagedTypeList.size()];
        pagedTypeList.toArray(pagedTypeArray);
        return MainCommodityTypesFragment_.builder()
                .types(pagedTypeArray)
                .build();

    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 pages; otherwise this is the same rounding-up as in
        // getItem.
        return types == null || types.size() == 0 ? 0 : (types.size() % 8 == 0 ? types.size() / 8 : types.size() / 8 + 1);
    }

}
