/*
 * Lets the user pick a city, either the located city or one from a list loaded from the
 * cities.json asset, and returns its name to the caller with RESULT_OK under the extra "data". The
 * list is sorted by the first pinyin letter and fed to a sticky-header adapter whose letters drive
 * the side bar, and touching a letter clears any search and jumps to that section. A search
 * filters the full list into the adapter, and an empty search restores it. Location updates arrive
 * as EventBus events, and the located city itself is read from MainActivity.aMapLocation.
 */
package com.caltatia.ttx.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ResourceUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.CitiesAdapter;
import com.caltatia.ttx.activities.widgets.QuickSideBarView;
import com.caltatia.ttx.events.BasicEvent;
import com.caltatia.ttx.events.Events;
import com.caltatia.ttx.models.City;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EActivity(R.layout.fragment_drawer_address)
public class CityChoiceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewById
    TextView mCurrentCityTextView;

    @ViewById
    EditText mSearchView;

    @ViewById
    QuickSideBarView mQuickSideBarView;

    @ViewById
    StickyListHeadersListView mAddressListView;

    private CitiesAdapter adapter = new CitiesAdapter();
    /**
     * Compares only the lowercased first letter of city_pinyin, so "beijing" and "baoding" count
     * as equal; Collections.sort is stable, so such cities keep their order from the JSON.
     */
    private Comparator<City> mComparator = new Comparator<City>() {
        @Override
        public int compare(City lhs, City rhs) {
            String lhsStartLetter = lhs.city_pinyin.substring(0, 1).toLowerCase();
            String rhsStartLetter = rhs.city_pinyin.substring(0, 1).toLowerCase();
            char lhsChar = lhsStartLetter.charAt(0);
            char rhsChar = rhsStartLetter.charAt(0);
            return lhsChar > rhsChar ? 1 : lhsChar == rhsChar ? 0 :-1;
        }
    };

    @AfterViews
    public void init() {
        // A null location, a null city, an empty string or the text "null" all count as having no
        // location.
        if (MainActivity.aMapLocation == null || MainActivity.aMapLocation.getCity() == null
                || "".equals(MainActivity.aMapLocation.getCity())
                || "null".equalsIgnoreCase(MainActivity.aMapLocation.getCity())) {
            mCurrentCityTextView.setText("未能获取到当前位置");
        } else {
            mCurrentCityTextView.setText(String.format("定位：%s", MainActivity.aMapLocation.getCity()));
        }
        mAddressListView.setAdapter(adapter);
        mAddressListView.setOnItemClickListener(this);
        mAddressListView.setDividerHeight(0);

        mQuickSideBarView.setOnQuickSideBarTouchListener(new QuickSideBarView.OnQuickSideBarTouchListener() {
            @Override
            public void onLetterChanged(String letter, int position, float y) {
                // An active search is cleared first so the jump lands in the full list rather than
                // in the filtered result.
                if (!TextUtils.isEmpty(mSearchView.getText().toString())) {
                    mSearchView.setText("");
                    onSearchClick(null);
                }

                int index = adapter.getStickyPosition(position);
                // Indexes past the last row are ignored, e.g. with 30 rows an index of 30 does
                // nothing.
                if (index <= adapter.getCount() - 1) {
                    mAddressListView.setSelection(index);
                }
            }

            @Override
            public void onLetterTouching(boolean touching) {
                // do nothing
            }
        });

        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs the search, not only search or done; returning false
                // keeps the default handling.
                onSearchClick(null);
                return false;
            }
        });

        loadCities();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so location events posted while paused are
        // not delivered here; onEventMainThread runs them on the UI thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Events other than the two location outcomes are ignored.
     */
    public void onEventMainThread(BasicEvent event) {
        if (event.action == Events.LocationFailed) {
            mCurrentCityTextView.setText("定位：未能获取到当前位置");
        } else if (event.action == Events.LocationSuccessful) {
            AMapLocation aMapLocation = (AMapLocation) event.data;
            mCurrentCityTextView.setText(String.format("定位：%s", aMapLocation.getCity()));
        }
    }

    @Click(R.id.current_location)
    public void onCurrentLocationClick() {
        // The label text doubles as state: it ends with the failure text when there is no location
        // and contains the in-progress text while locating.
        String currentLocationString = mCurrentCityTextView.getText().toString();
        // With no location a DoLocation event asks for a new fix and the label shows the
        // in-progress text; with a known city and no request running, that city is returned; a
        // click while locating does nothing.
        if (currentLocationString.endsWith("未能获取到当前位置")) {
            mCurrentCityTextView.setText("定位：定位中...");
            EventBus.getDefault().post(new BasicEvent<String>(Events.DoLocation, null));
        } else if (!currentLocationString.contains("定位中")
                && MainActivity.aMapLocation != null){
            Intent data = new Intent();
            data.putExtra("data", MainActivity.aMapLocation.getCity());
            this.setResult(RESULT_OK, data);
            finish();
        }
    }

    private List<City> cities;

    private void loadCities() {
        String citiesJson = ResourceUtils.geFileFromAssets(this, "cities.json");
        cities = new Gson().fromJson(citiesJson, new TypeToken<List<City>>() {
        }.getType());

        // If Gson yields null, the list and side bar stay empty and onSearchClick does nothing.
        if (cities != null) {
            Collections.sort(cities, mComparator);
            adapter.addAll(cities);
            // The letters are taken from the adapter after it holds the sorted list, so they
            // follow the section order.
            mQuickSideBarView.setLetters(adapter.getStickyLetterList());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        adapter.setSelectedIndex(position);
        City city = adapter.getItem(position);

        Intent data = new Intent();
        // Returns short_name, while the located-city path returns the full city name from the
        // location.
        data.putExtra("data", city.short_name);
        this.setResult(RESULT_OK, data);
        finish();
    }

    public void onSearchClick(View v) {
        if (cities != null) {
            String searchContent = mSearchView.getText().toString();
            if(TextUtils.isEmpty(searchContent)) {
                // With an empty query, a list already at full size only shows a hint; otherwise
                // the full list is restored.
                if (adapter.getCount() == cities.size()) {
                    ToastUtils.show(getApplicationContext(), R.string.hint_city_search_click);
                } else {
                    adapter.clear();
                    adapter.addAll(cities);
                }
            } else if (cities != null) {
                List<City> searchedCities = new LinkedList<City>();
                for (City city : cities) {
                    // Name and full pinyin match as case-sensitive substrings, while short pinyin
                    // and short name must equal the lowercased query, e.g. "BJ" matches a
                    // short_pinyin of "bj".
                    if (city.city_name.contains(searchContent) ||
                            city.city_pinyin.contains(searchContent) ||
                            searchContent.toLowerCase().equals(city.short_pinyin) ||
                            searchContent.toLowerCase().equals(city.short_name)) {
                        searchedCities.add(city);
                    }
                }
                adapter.clear();
                adapter.addAll(searchedCities);
            }
        }
    }
}
