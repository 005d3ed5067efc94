/*
 * Home screen with an advertisement banner, a city activity image and shortcuts to search, city
 * choice, QR scanning, merchants and the market. init resolves the city from the saved preference
 * or MainActivity.aMapLocation, then loadAD and loadActivity fetch the banner pages and the city
 * activity for it. Each load first asks in CacheFirst mode and, when the cache answered, repeats
 * itself against the network, so cached content appears first and is then replaced.
 * Pull-to-refresh runs both loads again, but only loadAD's onEnd closes the pull indicator and the
 * ProgressDialog. Each banner tap is routed by its advertisement's jumpWay.
 */
package com.caltatia.ttx.activities.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.jiongbull.jlog.JLog;
import com.litesuits.http.data.TypeToken;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.CacheMode;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.context.BasicSupportFragment;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.BrowserActivity_;
import com.caltatia.ttx.activities.CityChoiceActivity_;
import com.caltatia.ttx.activities.CommodityDetailsActivity_;
import com.caltatia.ttx.activities.CommodityListActivity_;
import com.caltatia.ttx.activities.LoginActivity_;
import com.caltatia.ttx.activities.LotteryActivity_;
import com.caltatia.ttx.activities.MainActivity;
import com.caltatia.ttx.activities.MarketMainActivity_;
import com.caltatia.ttx.activities.MerchantDetailsActivity_;
import com.caltatia.ttx.activities.MerchantListActivity_;
import com.caltatia.ttx.activities.SearchActivity;
import com.caltatia.ttx.activities.SearchActivity_;
import com.caltatia.ttx.activities.SharkItOffActivity_;
import com.caltatia.ttx.activities.TimeLimitDiscountActivity_;
import com.caltatia.ttx.activities.widgets.ConvenientBanner;
import com.caltatia.ttx.events.RequestCodes;
import com.caltatia.ttx.models.Activity;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.models.MainAdvertisement;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.GetActivitiesApi;
import com.caltatia.ttx.net.apis.user.GetAdvertisementApi;
import com.caltatia.ttx.pref.GeneralPref_;
import com.caltatia.ttx.utils.MyCBViewHolderCreator;
import com.caltatia.ttx.utils.QRCodeHandler;
import com.zxing.activity.CaptureActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Unlike MainPageFragment there is no list here, only the banner and fixed shortcut areas.
 */
@EFragment(R.layout.fragment_main_page2)
public class MainPageFragment2 extends BasicSupportFragment {

    @ViewById
    View root;
    @ViewById
    PtrClassicFrameLayout mRefreshView;
    @ViewById
    ConvenientBanner mBannerView;
    @ViewById
    TextView mLocationTextView;
    @ViewById
    ImageView mCityActivityImageView;

    @Pref
    GeneralPref_ mGeneralPref;

    /**
     * City for requests and for the merchant list; loadAD and loadActivity cut it to its first two
     * characters, so after any load onMerchantClick passes that short form.
     */
    private String city;
    private ProgressDialog mProgressDialog;
    /**
     * Routes a banner tap by jumpWay: 1 opens a merchant by code, 2 a commodity by id, 3 a web
     * page, 4 the lottery and 5 the time-limited discount. Any other value does nothing.
     */
    private OnItemClickListener mOnAdItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // The cast holds only because loadAD fills the banner with MainAdvertisement items.
            MainAdvertisement data = (MainAdvertisement) mBannerView.getItem(position);

            switch (data.jumpWay) {
                case 1:
                    // The details screen gets a Merchant with only its code set from jumpValue.
                    Merchant mch = new Merchant();
                    mch.code = data.jumpValue;
                    MerchantDetailsActivity_.intent(root.getContext()).data(mch).start();
                    break;
                case 2:
                    Commodity commodity = new Commodity();
                    commodity.id = data.jumpValue;
                    CommodityDetailsActivity_.intent(root.getContext()).data(commodity).start();
                    break;
                case 3:
                    String url = data.jumpValue;
                    // Links carrying this flag with a value need a logged-in user; the token is appended to them
                    final String needLoginFlag = "E50BA6517F660E7CA4A40EFD4508217E=";
                    int index = url.indexOf(needLoginFlag);
                    // index > 0 skips a flag at the very start of the URL.
                    if (index > 0) {
                        // The flag counts only when a character follows it and that character is
                        // not '&'. For example, with the flag at index 10 of a 50-character URL,
                        // the character at 43 is checked: a digit there needs login, while an '&'
                        // or a URL ending right after the flag opens without a token.
                        if (url.length() > index + needLoginFlag.length() && url.charAt(index + needLoginFlag.length()) != '&') {
                            // Without a login only the dialog appears and the break leaves the
                            // switch, so the browser does not open and the banner must be tapped
                            // again after logging in.
                            if (!User.hasUserLogined()) {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("需要登录才能继续浏览，是否去登录?")
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                LoginActivity_.intent(getActivity()).start();
                                            }
                                        }).show();
                                break;
                            }
                            
                            // The token is added with '&' after whatever the URL already holds, as
                            // one more parameter.
                            url += String.format("&token=%s", User.load().token);
                        }
                    }

                    BrowserActivity_.intent(root.getContext()).url(url).name(data.name).start();
                    break;
                case 4:
                    LotteryActivity_.intent(root.getContext()).start();
                    break;
                case 5:
                    TimeLimitDiscountActivity_.intent(root.getContext()).start();
                    break;
            }
        }
    };
    /**
     * Last city activity loaded; it stays null until a response is OK, and a later response that
     * is not OK keeps the previous one.
     */
    private Activity mCityActivity;

    @AfterViews
    public void init() {
        // A saved choice comes first, with the located city as fallback, as in onSearchClick.
        city = mGeneralPref.selectedCity().get();
        if (TextUtils.isEmpty(city)) {
            city = MainActivity.aMapLocation.getCity();
        }

        mLocationTextView.setText(city);

        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        // Only a pull down is handled, and both loads restart with their cache-first pass.
        mRefreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadAD(true);
                loadActivity(true);
            }
        });
        mBannerView.setOnItemClickListener(mOnAdItemClickListener);
        mBannerView.setPageIndicator(new int[]{R.mipmap.icon_home_indicator_white, R.mipmap.icon_home_indicator_yellow});

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.setCancelable(false);

        // Initial loads read the cache first, and each goes to the network again if the cache
        // answered.
        loadAD(true);
        loadActivity(true);
    }

    @Click(R.id.layoutSearch)
    public void onSearchClick() {
        String city = mGeneralPref.selectedCity().get();
        if (TextUtils.isEmpty(city)) {
            city = MainActivity.aMapLocation.getCity();
        }

        SearchActivity_.intent(this).city(city).type(SearchActivity.TYPE_MERCHANT).startForResult(1);
    }

    @Click(R.id.mLocationLayout)
    public void onChangeLocationClick() {
        CityChoiceActivity_.intent(this).startForResult(RequestCodes.REQUEST_CHOICE_ADDRESS);
    }

    @Click(R.id.mScanImageView)
    public void onScanClick() {
        Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(openCameraIntent, RequestCodes.REQUEST_SCAN_QR_CODE);
    }

    @Click(R.id.mSharkItOffImageView)
    public void onSharkItOffImageView() {
        SharkItOffActivity_.intent(this).start();
    }

    @Click(R.id.mCityActivityImageView)
    public void onCityActivityClick() {
        // Does nothing until loadActivity has stored a city activity.
        if (mCityActivity != null) {
            CommodityListActivity_.intent(this).activityId(mCityActivity.seqId).search(true).start();
        }
    }

    @Click(R.id.mMerchantsLayout)
    public void onMerchantClick() {
        MerchantListActivity_.intent(this).city(city).start();
    }

    @Click(R.id.mMarketLayout)
    public void onMarketClick() {
        MarketMainActivity_.intent(this).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK are ignored.
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case RequestCodes.REQUEST_CHOICE_ADDRESS:
                    // The full name is saved and shown, while loadAD then shortens the field for
                    // its request.
                    city = data.getStringExtra("data");
                    mGeneralPref.selectedCity().put(city);
                    mLocationTextView.setText(mGeneralPref.selectedCity().get());
                    // Only the banner is reloaded after a city change; loadAD's onEnd dismisses
                    // this dialog.
                    mProgressDialog.show();
                    loadAD(true);
                    break;
                case RequestCodes.REQUEST_SCAN_QR_CODE:
                    Bundle bundle = data.getExtras();
                    // Scans without extras are skipped; otherwise the "result" string goes to
                    // QRCodeHandler.
                    if (bundle != null && !bundle.isEmpty()) {
                        String strResult = bundle.getString("result");
                        JLog.v("二维码内容:%s", strResult);
                        QRCodeHandler.handleQRCode(getActivity(), strResult);
                    }
                    break;
            }
        }
    }

    /**
     * cache true runs CacheFirst and false runs NetFirst. When a cache-first pass is answered from
     * the cache, onEnd calls loadAD(false), so the banner can be filled twice, first from the
     * cache and then from the network.
     */
    public void loadAD(final boolean cache) {
        if (!TextUtils.isEmpty(city)) {
            city = city.substring(0, 2);
        }

        final Api<BasicListResult<MainAdvertisement>> api = new GetAdvertisementApi(city);
        api.doJsonRequest(new HttpListener<BasicListResult<MainAdvertisement>>() {
            @Override
            public void onSuccess(BasicListResult<MainAdvertisement> result, Response<BasicListResult<MainAdvertisement>> response) {
                // A missing or empty list leaves the current banner pages in place instead of
                // clearing them.
                if (result != null && result.data != null && !result.data.isEmpty()) {
                    mBannerView.setPages(new MyCBViewHolderCreator<MainAdvertisement>(), result.data);

                    // Auto-scrolling every 5000 ms starts only once pages exist.
                    if (!mBannerView.isEmpty()) {
                        mBannerView.startTurning(5000);
                    }
                }
            }

            @Override
            public void onEnd(Response<BasicListResult<MainAdvertisement>> response) {
                // Only after the cache-first load: the network-first one may itself fall back to the cache.
                if (cache && response.isCacheHit()) {
                    loadAD(false);
                } else {
                    // Reached by the NetFirst pass, or by a cache-first pass that the cache did
                    // not answer, so the pull indicator closes once per load.
                    mRefreshView.refreshComplete();
                }

                // Checked first because the dialog is shown only after a city change; the first of
                // two passes already dismisses it.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }, new TypeToken<BasicListResult<MainAdvertisement>>() {
        }, cache ? CacheMode.CacheFirst : CacheMode.NetFirst);
    }

    /**
     * Follows the same two-pass pattern as loadAD, but the follow-up runs NetOnly and onEnd checks
     * only isCacheHit, not the cache flag. Because NetOnly does not read the cache, the repeat
     * stops after one extra request. This load neither closes the pull indicator nor the dialog.
     */
    private void loadActivity(final boolean cache) {
        if (!TextUtils.isEmpty(city)) {
            city = city.substring(0, 2);
        }
        final Api<BasicResult<Activity>> api = new GetActivitiesApi(city);
        api.doJsonRequest(new HttpListener<BasicResult<Activity>>() {
            @Override
            public void onSuccess(BasicResult<Activity> result, Response<BasicResult<Activity>> response) {
                // A response that is not OK keeps the previous activity, so its cover may be
                // loaded again below.
                if (result.isOk()) {
                    mCityActivity = result.data;
                }

                // The same default drawable is used while loading, for a null cover URL and on
                // error.
                if (mCityActivity != null) {
                    Glide.with(mCityActivityImageView.getContext())
                            .load(mCityActivity.coverImg)
                            .placeholder(R.drawable.ic_default_2)
                            .fallback(R.drawable.ic_default_2)
                            .error(R.drawable.ic_default_2)
                            .into(mCityActivityImageView);
                }
            }

            @Override
            public void onEnd(Response<BasicResult<Activity>> response) {
                if (response.isCacheHit()) {
                    loadActivity(false);
                }
            }
        }, new TypeToken<BasicResult<Activity>>() {
        }, cache ? CacheMode.CacheFirst : CacheMode.NetOnly);
    }
}
