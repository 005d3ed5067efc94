/*
 * Shows a pull-to-refresh list of recommended merchants for the current city, with a
 * MainHeaderView above it. The city comes from the saved preference, or from
 * MainActivity.aMapLocation when none is saved. loadData passes that city to the header and then
 * calls loadRecommend, which fetches ten merchants per page from HighQualityApi. A pull down
 * reloads from page one, and a pull up appends the next page. A city picked in CityChoiceActivity
 * is saved before the reload, and a scan result goes to QRCodeHandler.
 */
package com.caltatia.ttx.activities.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.Util;
import com.dalvanix.framework.context.BasicSupportFragment;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.CityChoiceActivity_;
import com.caltatia.ttx.activities.MainActivity;
import com.caltatia.ttx.activities.MerchantDetailsActivity_;
import com.caltatia.ttx.activities.SearchActivity;
import com.caltatia.ttx.activities.SearchActivity_;
import com.caltatia.ttx.activities.SharkItOffActivity_;
import com.caltatia.ttx.activities.adapters.MainPageAdapter;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.activities.widgets.MainHeaderView;
import com.caltatia.ttx.activities.widgets.MainHeaderView_;
import com.caltatia.ttx.events.RequestCodes;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;
import com.caltatia.ttx.net.apis.mch.HighQualityApi;
import com.caltatia.ttx.pref.GeneralPref_;
import com.caltatia.ttx.utils.QRCodeHandler;
import com.zxing.activity.CaptureActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_main_page)
public class MainPageFragment extends BasicSupportFragment implements AdapterView.OnItemClickListener {

    @ViewById
    View root;
    @ViewById
    ListView mListView;
    @ViewById
    PtrClassicFrameLayout mRefreshView;
    @ViewById
    TextView mLocationTextView;

    @Pref
    GeneralPref_ mGeneralPref;

    /**
     * Built in init and used as the list header, which also carries the empty-list notice;
     * loadData and the request callback check it for null before use.
     */
    private MainHeaderView mainHeaderView;

    /**
     * City of the last request; loadRecommend cuts it to its first two characters, so after a load
     * it no longer matches the label text.
     */
    private String city;

    private MainPageAdapter adapter = new MainPageAdapter();
    /**
     * Page wrapper from the last successful response; only its data list is read.
     */
    private BasicPagedListResult.ListWrapper mPageInfo;
    private ProgressDialog mProgressDialog;

    @AfterViews
    public void init() {
        // The header is added before setAdapter, which older ListView versions require. Passing
        // false for isSelectable means tapping it fires no item click, but item positions still
        // shift by one (see onItemClick).
        mainHeaderView = MainHeaderView_.build(getActivity());
        mainHeaderView.setChildFragmentManager(getChildFragmentManager());
        mListView.addHeaderView(mainHeaderView, null, false);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        // A pull down restarts the header and the list at page one without cache; a pull up only
        // asks the list for its next page.
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true, false);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadData(false, false);
            }
        });

        // A city the user saved wins; the located city is only the fallback.
        String city = mGeneralPref.selectedCity().get();
        if (TextUtils.isEmpty(city)){
            city = MainActivity.aMapLocation.getCity();
        }

        mLocationTextView.setText(city);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.setCancelable(false);

        // The first load is delayed by 200 ms and is the only call that lets the header use cached
        // data.
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(true, true);
            }
        },200);
    }

    /**
     * Receives a located city but changes the label only while no city is saved, so a location
     * update does not replace the user's choice.
     */
    public void setCity(String city){
        String selectedCity = mGeneralPref.selectedCity().get();
        if (TextUtils.isEmpty(selectedCity)){
            this.city = city;
            mLocationTextView.setText(this.city);
        }
    }

    /**
     * Reads the city again on every call, so a choice that onActivityResult just saved is used.
     * With refresh true it also refreshes the header and restarts the list at page one; the cache
     * flag reaches only the header.
     */
    public void loadData(boolean refresh, boolean cache) {
        city = mGeneralPref.selectedCity().get();
        if (TextUtils.isEmpty(city)){
            city = MainActivity.aMapLocation.getCity();
        }

        if (refresh && null != mainHeaderView){
            mainHeaderView.city = city;
            mainHeaderView.refresh(cache);
        }

        loadRecommend(refresh);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header takes position 0, so with one header a tap at position 3 opens adapter item
        // 2.
        Merchant selected = adapter.getItem(position - mListView.getHeaderViewsCount());
        MerchantDetailsActivity_.intent(this).data(selected).start();
    }

    @Click(R.id.layoutSearch)
    public void onSearchClick() {
        String city = mGeneralPref.selectedCity().get();
        if (TextUtils.isEmpty(city)){
            city = MainActivity.aMapLocation.getCity();
        }

        // Passes the full city name, not the two-character form used for requests.
        SearchActivity_.intent(this).city(city).type(SearchActivity.TYPE_MERCHANT).startForResult(1);
    }

    @Click(R.id.mLocationLayout)
    public void onChangeLocationClick() {
        CityChoiceActivity_.intent(this).startForResult(RequestCodes.REQUEST_CHOICE_ADDRESS);
    }

    @Click(R.id.mScanImageView)
    public void onScanClick() {
        Intent openCameraIntent = new Intent(getActivity(),CaptureActivity.class);
        startActivityForResult(openCameraIntent, RequestCodes.REQUEST_SCAN_QR_CODE);
    }

    @Click(R.id.mSharkItOffImageView)
    public void onSharkItOffImageView(){
        SharkItOffActivity_.intent(this).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK, such as a cancelled city pick, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (RequestCodes.REQUEST_CHOICE_ADDRESS == requestCode) {
                // The chosen city arrives in the "data" extra and is saved first, because loadData
                // reads the preference rather than this field.
                city = data.getStringExtra("data");
                mGeneralPref.selectedCity().put(city);
                mLocationTextView.setText(mGeneralPref.selectedCity().get());
                mainHeaderView.setCity(city);
                // The dialog cannot be cancelled; the list request's onEnd dismisses it.
                mProgressDialog.show();
                loadData(true, false);
            }else if (RequestCodes.REQUEST_SCAN_QR_CODE == requestCode){
                Bundle bundle = data.getExtras();
                // A scan result without extras does nothing.
                if(bundle == null || bundle.isEmpty()){
                    return;
                }

                String strResult = bundle.getString("result");
                JLog.v("二维码内容:%s",strResult);
                QRCodeHandler.handleQRCode(getActivity(),strResult);
            }
        }
    }

    /**
     * Refreshing asks for page 1; loading more asks for one past Util.getPage(adapter), so 3 when
     * that returns 2.
     */
    private void loadRecommend(final boolean refresh) {
        int page = 1;
        if (!refresh) {
            page = Util.getPage(adapter) + 1;
        }

        // Requests use only the first two characters of the city, and the field itself is
        // overwritten with them.
        if (!TextUtils.isEmpty(city)){
            city = city.substring(0,2);
        }

        final Api api = new HighQualityApi(page, city);
        api.pageSize = 10;

        api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<Merchant>>() {
            @Override
            public void onEnd(Response<BasicPagedListResult<Merchant>> response) {
                // The pull indicator and the dialog are released here rather than in onSuccess, so
                // requests that do not succeed release them too.
                if (null != mRefreshView) {
                    mRefreshView.refreshComplete();
                }

                if (null != mProgressDialog){
                    mProgressDialog.dismiss();
                }

                // The notice goes in the header because an empty list has no rows to show it; it
                // reflects whatever the adapter holds when the request ends.
                if (adapter.isEmpty()) {
                    if (mainHeaderView != null && mainHeaderView.mConditionLayout != null) {
                        mainHeaderView.mConditionLayout.setVisibility(View.VISIBLE);
                        mainHeaderView.mConditionLayout.setCondition(ConditionLayout.Condition.Empty, "该城市还没有精品商家哟~");
                    }
                } else {
                    if (mainHeaderView != null && mainHeaderView.mConditionLayout != null) {
                        mainHeaderView.mConditionLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSuccess(BasicPagedListResult<Merchant> result, Response<BasicPagedListResult<Merchant>> response) {
                // A refresh replaces the list; a load-more appends to it.
                if (refresh) {
                    adapter.clear();
                }

                // A response without a data wrapper adds nothing, and after a refresh that leaves
                // the list empty.
                mPageInfo = result.data;
                if (null != mPageInfo) {
                    adapter.addAll(mPageInfo.data);
                }
            }
        });
    }
}
