/*
 * Pages a list of Trade entries eight at a time for a ViewPager, each page being a
 * MainMchTypesFragment_ built from its slice. getCount gives the page total, and getItem picks the
 * slice for one position.
 */
package com.caltatia.ttx.activities.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.caltatia.ttx.activities.fragments.MainMchTypesFragment_;
import com.caltatia.ttx.net.apis.mch.TradesApi.Trade;

import java.util.List;

public class PagedMchTypeAdapter extends FragmentPagerAdapter {

    private List<Trade> types;

    public PagedMchTypeAdapter(FragmentManager fm, List<Trade> types) {
        super(fm);
        this.types = types;
    }

    @Override
    public Fragment getItem(int position) {
        int size = types.size();
        // Rounds up, so 8 entries make 1 page and 9 make 2.
        int totalPage = size / 8 + (size % 8 != 0 ? 1 : 0);
        List<Trade> pagedTypeList;
        // Only the last page can be short. With 9 entries, page 1 takes subList(8, 9), a single
        // entry.
        if (position == totalPage - 1) {
            pagedTypeList = types.subList(position * 8, size);
        } else {
            pagedTypeList = types.subList(position * 8, (position + 1) * 8);
        }

        // The builder takes an array, so the sublist is copied into one of the exact size.
        Trade[] pagedTypeArray = new Trade[pagedTypeList.size()];
        pagedTypeList.toArray(pagedTypeArray);
        return MainMchTypesFragment_.builder()
                .types(pagedTypeArray)
                .build();

    }

    @Override
    public int getCount() {
        // Returns 0 pages for a null or empty list before any division.
        return types == null || types.size() == 0 ? 0 : (types.size() % 8 == 0 ? types.size() / 8 : types.size() / 8 + 1);
    }

}
