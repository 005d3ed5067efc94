/*
 * Lets the user choose a city and an industry type before opening a merchant list or a text
 * search. The city comes from the city extra, else from the location already held in MainActivity,
 * else from a location request posted on EventBus and answered in onEventMainThread. The city
 * picker's result can replace it. mSelectedCity is shared by all these paths and passed on to
 * MerchantListActivity or SearchActivity, as an empty string while still null, after which this
 * screen finishes. loadTrades fills the type grid, first from cache and then, after a cache hit,
 * from the network.
 */
package com.caltatia.ttx.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.litesuits.http.data.TypeToken;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.CacheMode;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.IndustryTypeAdapter;
import com.caltatia.ttx.events.BasicEvent;
import com.caltatia.ttx.events.Events;
import com.caltatia.ttx.events.RequestCodes;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.apis.mch.TradesApi;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_shop_search)
public class MerchantSearchActivity extends BaseActivity {


    /**
     * City handed to the next screen. It stays null until it comes from the extra, a location or
     * the picker.
     */
    private String mSelectedCity;

    @Extra
    String city;

    @ViewById
    TextView mCurrentCityTextView;

    @ViewById
    GridView mGridView;

    private IndustryTypeAdapter adapter = new IndustryTypeAdapter();


    @AfterViews
    public void init() {

        if (TextUtils.isEmpty(city)) {
            if (MainActivity.aMapLocation != null) {
                mSelectedCity = MainActivity.aMapLocation.getCity();
                mCurrentCityTextView.setText(String.format("定位：%s", mSelectedCity));
            } else {
                // No location is known yet, so one is requested. The answer is handled in
                // onEventMainThread, which receives events only while registered.
                EventBus.getDefault().post(new BasicEvent<Void>(Events.DoLocation, null));
            }

        } else {
            mSelectedCity = city;
            mCurrentCityTextView.setText(String.format("定位：%s", mSelectedCity));
        }

        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the merchant list in search mode for the tapped type's name and the chosen
                // city, with an empty search tag, and closes this screen.
                MerchantListActivity_.intent(getCurrentContext()).search(true).city(mSelectedCity == null ? "" : mSelectedCity).selectedType(adapter.getItem(position).name).searchTag("").start();
                finish();
            }
        });

        loadTrades(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only from onResume to onPause, so location events posted while the
        // screen is paused are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Events with other actions are ignored. A failed location leaves mSelectedCity as it was.
     */
    public void onEventMainThread(BasicEvent event) {
        if (event.action == Events.LocationFailed) {
            mCurrentCityTextView.setText("定位：未能获取到当前位置");
        } else if (event.action == Events.LocationSuccessful) {
            // A LocationSuccessful event must carry an AMapLocation, or this cast throws.
            AMapLocation aMapLocation = (AMapLocation) event.data;
            mSelectedCity = aMapLocation.getCity();
            mCurrentCityTextView.setText(String.format("定位：%s", mSelectedCity));
        }
    }

    @Click(R.id.mSearchTextView)
    public void onSearchClick() {
        // Closing this screen after starting the search means going back returns past it.
        SearchActivity_.intent(this).type(SearchActivity.TYPE_MERCHANT).city(mSelectedCity == null ? "" : mSelectedCity).start();
        finish();
    }

    @Click(R.id.mCurrentCityTextView)
    public void onCurrentLocationClick() {
        CityChoiceActivity_.intent(this).startForResult(RequestCodes.REQUEST_CHOICE_ADDRESS);
    }

    /**
     * Example: loadTrades(true) reads CacheFirst. If that answer came from cache, onEnd calls
     * loadTrades(false), which uses NetOnly, so the grid is refreshed once from the network.
     */
    private void loadTrades(boolean cache) {
        Api<BasicListResult<TradesApi.Trade>> api = new TradesApi();
        api.doJsonRequest(new HttpListener<BasicListResult<TradesApi.Trade>>() {
            @Override
            public void onSuccess(BasicListResult<TradesApi.Trade> result, Response<BasicListResult<TradesApi.Trade>> response) {
                // A not-ok answer keeps whatever the grid already shows.
                if (result.isOk()) {
                    adapter.clear();
                    adapter.addAll(result.data);
                }
            }

            @Override
            public void onEnd(Response<BasicListResult<TradesApi.Trade>> response) {
                if (response.isCacheHit()) {
                    loadTrades(false);
                }
            }
        }, new TypeToken<BasicListResult<TradesApi.Trade>>() {
        }, cache ? CacheMode.CacheFirst : CacheMode.NetOnly);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Answers the city choice from onCurrentLocationClick. The label then says the city was
        // chosen, not located.
        if (resultCode == RESULT_OK && RequestCodes.REQUEST_CHOICE_ADDRESS == requestCode) {
            mSelectedCity = data.getStringExtra("data");
            mCurrentCityTextView.setText(String.format("当前选择：%s", mSelectedCity));
        }
    }
}
