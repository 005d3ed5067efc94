/*
 * Builds the discovery screen: an auto-turning ad banner and two fixed entry tiles. Every onResume
 * fetches the ads again through AdvertisementApi. An ok result replaces the banner pages and
 * starts them turning. When the request ends, the banner is shown or hidden by whether it holds
 * items. Tapping a page opens a screen picked by the ad's jumpWay, with jumpValue as its argument.
 * The inflated view is kept in root and reattached instead of inflated again.
 */
package com.caltatia.ttx.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.context.BasicSupportFragment;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.Activity2Activity_;
import com.caltatia.ttx.activities.BrowserActivity_;
import com.caltatia.ttx.activities.CommodityDetailsActivity_;
import com.caltatia.ttx.activities.LotteryActivity_;
import com.caltatia.ttx.activities.MerchantDetailsActivity_;
import com.caltatia.ttx.activities.TimeLimitDiscountActivity_;
import com.caltatia.ttx.activities.widgets.ConvenientBanner;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.models.MainAdvertisement;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.apis.user.discover.AdvertisementApi;
import com.caltatia.ttx.utils.MyCBViewHolderCreator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_discover)
public class DiscoverFragment extends BasicSupportFragment {


    @ViewById
    ConvenientBanner mBannerView;

    @ViewById
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call root is still null, so normal inflation runs and binds root. Later
        // calls return the cached view after detaching it.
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
        // Only the indicator icons and the click handler are set here. The pages come later from
        // loadDiscoverData.
        mBannerView.setPageIndicator(new int[]{R.mipmap.icon_home_indicator_white,
                R.mipmap.icon_home_indicator_yellow});
        mBannerView.setOnItemClickListener(mOnAdItemClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the ads each time the screen returns.
        loadDiscoverData();
    }


    public void loadDiscoverData() {
        Api<BasicListResult<MainAdvertisement>> api = new AdvertisementApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicListResult<MainAdvertisement>>() {
            @Override
            public void onSuccess(BasicListResult<MainAdvertisement> result, Response<BasicListResult<MainAdvertisement>> response) {
                // Pages are replaced only on an ok result. Otherwise the banner keeps what it
                // showed before. Nothing is shown once the views are gone.
                if (result.isOk() && mBannerView != null) {
                    mBannerView.setPages(new MyCBViewHolderCreator<>(), result.data);
                    // Each page shows for 5000 ms.
                    mBannerView.startTurning(5000);
                }
            }

            @Override
            public void onEnd(Response<BasicListResult<MainAdvertisement>> response) {
                // Visibility depends on the items the banner currently holds, not on this
                // response. INVISIBLE keeps the banner's layout space.
                if (mBannerView == null) {
                    return;
                } else if (mBannerView.isEmpty()) {
                    mBannerView.setVisibility(View.INVISIBLE);
                } else {
                    mBannerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private OnItemClickListener mOnAdItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // The position indexes the pages last given to setPages. getItem returns an Object, so
            // it is cast.
            MainAdvertisement data = (MainAdvertisement) mBannerView.getItem(position);
            // jumpValue means a merchant code in case 1, a commodity id in case 2 and a URL in
            // case 3. Cases 4 and 5 ignore it. Any other jumpWay does nothing.
            switch (data.jumpWay) {
                case 1: {//商家
                    Merchant mch = new Merchant();
                    mch.code = data.jumpValue;
                    // The detail screen gets a new Merchant that has only its code set.
                    MerchantDetailsActivity_.intent(root.getContext()).data(mch).start();
                    break;
                }
                case 2: {//商品
                    Commodity commodity = new Commodity();
                    commodity.id = data.jumpValue;
                    // The same holds here: only the commodity id is filled in.
                    CommodityDetailsActivity_.intent(root.getContext()).data(commodity).start();
                    break;
                }
                case 3: {//跳转页面
                    BrowserActivity_.intent(root.getContext()).url(data.jumpValue).name(data.name).start();
                    break;
                }
                case 4: {//抽奖
                    LotteryActivity_.intent(root.getContext()).start();
                    break;
                }
                case 5: {//限时优惠
                    TimeLimitDiscountActivity_.intent(root.getContext()).start();
                    break;
                }
            }
        }
    };

    @Click(R.id.mFirstActivityContainerFrameLayout)
    public void onFirstActivityClick() {
        // Both tiles open fixed screens and do not depend on the banner data.
        LotteryActivity_.intent(this).start();
    }


    @Click(R.id.mSecondActivityContainerFrameLayout)
    public void onSecondActivityClick() {
        Activity2Activity_.intent(this).start();
    }
}
