/*
 * Builds a home page header from four sections: an advertisement banner with its dots, a pager of
 * merchant types with its own dots, three fixed popular-merchant slots and up to three
 * personal-custom items. AndroidAnnotations inflates item_main_page_1 and injects the @ViewById
 * fields before init(), which starts all four loads through refresh and wires the listeners. Each
 * load issues its own request and fills its section in the success callback. The merchant-type
 * pager also needs a child FragmentManager from setChildFragmentManager before its data arrives.
 * Taps on banners, slots and grid items open the matching detail screens with a model built from
 * the loaded data.
 */
package com.caltatia.ttx.activities.widgets;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.litesuits.http.data.TypeToken;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.CacheMode;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.BasicAdapter;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.Activity2DetailsActivity_;
import com.caltatia.ttx.activities.BrowserActivity_;
import com.caltatia.ttx.activities.CommodityDetailsActivity_;
import com.caltatia.ttx.activities.LotteryActivity_;
import com.caltatia.ttx.activities.MerchantDetailsActivity_;
import com.caltatia.ttx.activities.MerchantListActivity_;
import com.caltatia.ttx.activities.TimeLimitDiscountActivity_;
import com.caltatia.ttx.activities.adapters.PagedMchTypeAdapter;
import com.caltatia.ttx.models.Activity2;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.models.HotMch;
import com.caltatia.ttx.models.MainAdvertisement;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.apis.mch.GetHotMchApi;
import com.caltatia.ttx.net.apis.mch.GetPersonalCustomMadeApi;
import com.caltatia.ttx.net.apis.mch.TradesApi;
import com.caltatia.ttx.net.apis.user.GetAdvertisementApi;
import com.caltatia.ttx.utils.MyCBViewHolderCreator;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

@EViewGroup(R.layout.item_main_page_1)
public class MainHeaderView extends FrameLayout {

    @ViewById
    ConvenientBanner mBannerView;

    @ViewById
    LinearLayout mADIndicatorContainer;

    @ViewById
    ViewPager mMchTypesContainer;

    @ViewById
    LinearLayout mMchTypeIndicatorContainer;

    @ViewById
    LinearLayout mPrivateCustomMadeContainer;
    @ViewById
    GridView mPrivateCustomMadeGridView;

    @ViewById
    public ConditionLayout mConditionLayout;

    /**
     * The three slot lists share one order, so index i in each refers to the same popular-merchant
     * slot.
     */
    @ViewsById({R.id.mFirstPopularMchImageView, R.id.mSecondPopularMchImageView, R.id.mThirdPopularMchImageView})
    List<ImageView> mPopularMchImageViews;

    @ViewsById({R.id.mFirstPopularMchNameTextView, R.id.mSecondPopularMchNameTextView, R.id.mThirdPopularMchNameTextView})
    List<TextView> mPopularMchNameTextViews;

    @ViewsById({R.id.mFirstPopularMchContainer, R.id.mSecondPopularMchContainer, R.id.mThirdPopularMchContainer})
    List<View> mPopularMchContainerViews;

    /**
     * Assigned only in initMchTypeViewPager, so it stays null until the first merchant-type
     * response is handled.
     */
    private PagedMchTypeAdapter mPagedMchTypeAdapter;
    private BasicAdapter<Activity2> mPrivateCustomModeAdapter;

    public MainHeaderView(Context context) {
        super(context);
    }

    public MainHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    public void init() {
        // true lets the ad and merchant-type requests answer from cache first.
        refresh(true);

        mBannerView.setOnItemClickListener(mOnAdItemClickListener);

        mBannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Lights the dot for the selected banner page yellow and turns the rest white; the
                // dot count comes from the container, which loadAD fills with one dot per page.
                int j = mADIndicatorContainer.getChildCount();
                for (int i = 0; i < j; i++) {
                    ImageView imageView = (ImageView) mADIndicatorContainer.getChildAt(i).findViewById(R.id.mIndicatorRadioButton);
                    imageView.setImageResource(i == position ? R.mipmap.icon_home_indicator_yellow : R.mipmap.icon_home_indicator_white);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // mPagedMchTypeAdapter may still be null here; initMchTypeViewPager sets a new adapter
        // once types arrive.
        mMchTypesContainer.setAdapter(mPagedMchTypeAdapter);
        mMchTypesContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Loops over the adapter's page count and indexes the indicator container
                // directly, which relies on initMchTypeViewPager adding exactly one dot per page.
                int j = mPagedMchTypeAdapter.getCount();
                for (int i = 0; i < j; i++) {
                    ImageView imageView = (ImageView) mMchTypeIndicatorContainer.getChildAt(i).findViewById(R.id.mIndicatorRadioButton);
                    imageView.setImageResource(i == position ? R.mipmap.icon_home_indicator_yellow : R.mipmap.icon_indicator_gray);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter is also kept in a field so the load callbacks and the click listener can
        // reach its data.
        mPrivateCustomMadeGridView.setAdapter(mPrivateCustomModeAdapter = new BasicAdapter<Activity2>() {
            @Override
            public View buildView(int position, View convertView, ViewGroup parent, Activity2 data) {
                // Rows are inflated and auto-sized only when not recycled; recycled rows just
                // rebind image and name.
                if (convertView == null) {
                    convertView = inflater(parent, R.layout.item_private_custom_made);
                    AutoUtils.autoSize(convertView);
                }

                ImageView mPrivateCustomModeImageView = getViewFromViewHolder(convertView, R.id.mPrivateCustomModeImageView);
                Glide.with(getContext())
                        .load(data.coverImg)
                        .placeholder(R.drawable.ic_default_2)
                        .error(R.drawable.ic_default_2)
                        .fallback(R.drawable.ic_default_2)
                        .into(mPrivateCustomModeImageView);

                TextView mPrivateCustomModeTextView = getViewFromViewHolder(convertView, R.id.mPrivateCustomModeTextView);
                mPrivateCustomModeTextView.setText(data.name);

                return convertView;
            }

            @Override
            public int getCount() {
                ArrayList<Activity2> list = getDatas();
                // Caps the grid at three cells: with five items loaded three show, with two loaded
                // two show.
                return list.size() <= 3 ? list.size() : 3;
            }
        });
        mPrivateCustomMadeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight to adapter data, which the cap keeps within the first
                // three items.
                Activity2DetailsActivity_.intent(getContext())
                        .data(mPrivateCustomModeAdapter.getItem(position))
                        .start();
            }
        });
    }

    private FragmentManager mChildFragmentManager;

    /**
     * Must be called before a merchant-type response arrives, because initMchTypeViewPager begins
     * a transaction on this manager straight away.
     */
    public void setChildFragmentManager(FragmentManager mgr) {
        mChildFragmentManager = mgr;
    }

    /**
     * Rebuilds the merchant-type pager for a new list. setChildFragmentManager() must be called
     * first. With no types there is no indicator, so none is highlighted.
     */
    private void initMchTypeViewPager(List<TradesApi.Trade> types) {
        FragmentManager fm = mChildFragmentManager;
        FragmentTransaction ft = fm.beginTransaction();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            // FragmentPagerAdapter tags its page fragments "android:switcher:" plus the pager id
            // and item id, so removing every fragment with this pager's prefix makes the new
            // adapter create fresh pages instead of reattaching ones from the previous list.
            String prefixFragment = "android:switcher:" + mMchTypesContainer.getId();
            for (Fragment fragment : fragments) {
                if (fragment.getTag().contains(prefixFragment)) {
                    ft.remove(fragment);
                }
            }
            // commitNow completes the removal before the new adapter is set, so the adapter cannot
            // find the old fragments under the same tags.
            ft.commitNow();
        }

        mMchTypesContainer.setAdapter(mPagedMchTypeAdapter = new PagedMchTypeAdapter(mChildFragmentManager, types));
        mMchTypeIndicatorContainer.removeAllViews();
        // One dot per page keeps the indexing in the pager's page listener in range.
        for (int i = 0; i < mPagedMchTypeAdapter.getCount(); i++) {
            View view = inflate(getContext(), R.layout.widget_main_paged_mch_type_indicator, null);
            mMchTypeIndicatorContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (mMchTypeIndicatorContainer.getChildCount() > 0) {
            ((ImageView)mMchTypeIndicatorContainer.getChildAt(0).findViewById(R.id.mIndicatorRadioButton)).setImageResource(R.mipmap.icon_home_indicator_yellow);
        }
    }

    /**
     * Read by loadAD and loadPopularMch; loadAD shortens it in place, so later reads see the
     * shortened value.
     */
    public String city;

    public void setCity(String city) {
        this.city = city;

        // false sends the ad and merchant-type requests to the network instead of cache first, so
        // results for the new city are fetched.
        refresh(false);
    }

    /**
     * Order matters for city: loadAD shortens it to two characters before loadPopularMch reads it,
     * so the popular-merchant request gets the shortened city too. cache affects only the ad and
     * merchant-type loads.
     */
    public void refresh(boolean cache) {
        //广告
        loadAD(cache);

        //商户分类
        loadMchTypes(cache);

        //热销商户
        loadPopularMch();

        //私人定制
        loadPrivateCustomMade();
    }


    @Click(R.id.mMallContainer)
    public void onShopClick() {
        MerchantListActivity_.intent(getContext()).start();
    }

    private void loadAD(boolean cache) {
        if (!TextUtils.isEmpty(city)) {
            // Keeps the first two characters and writes them back to the field; a four-character
            // name becomes its first two, and a later call keeps those same two.
            city = city.substring(0, 2);
        }
        Api<BasicListResult<MainAdvertisement>> api = new GetAdvertisementApi(city);
        api.doJsonRequest(new HttpListener<BasicListResult<MainAdvertisement>>() {
            @Override
            public void onSuccess(BasicListResult<MainAdvertisement> result, Response<BasicListResult<MainAdvertisement>> response) {
                // A null or empty list leaves the current banner and dots as they are.
                if (result != null && result.data != null && !result.data.isEmpty()) {
                    mADIndicatorContainer.removeAllViews();
                    mBannerView.setPages(new MyCBViewHolderCreator<>(), result.data);
                    // One dot is built per banner page and the first is lit to match the starting
                    // page; the page listener in init moves the highlight after that.
                    if (!mBannerView.isEmpty()) {
                        mBannerView.startTurning(5000);
                        for (int i = 0; i < mBannerView.size(); i++) {
                            View view = View.inflate(getContext(), R.layout.widget_main_paged_mch_type_indicator, null);
                            mADIndicatorContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                        ((ImageView) mADIndicatorContainer.getChildAt(0).findViewById(R.id.mIndicatorRadioButton)).setImageResource(R.mipmap.icon_home_indicator_yellow);
                    }
                }
            }

            @Override
            public void onEnd(Response<BasicListResult<MainAdvertisement>> response) {
                if (response.isCacheHit()) {
                }
            }
        }, new TypeToken<BasicListResult<MainAdvertisement>>() {
        }, cache ? CacheMode.CacheFirst : CacheMode.NetFirst);
    }

    private OnItemClickListener mOnAdItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            MainAdvertisement data = (MainAdvertisement) mBannerView.getItem(position);
            // jumpWay picks the target and jumpValue supplies its key: 1 opens a merchant by code,
            // 2 a commodity by id, 3 a browser at that URL, while 4 and 5 open fixed screens and
            // ignore jumpValue. Any other value does nothing.
            switch (data.jumpWay) {
                case 1:
                    Merchant mch = new Merchant();
                    mch.code = data.jumpValue;
                    MerchantDetailsActivity_.intent(getContext())
                            .data(mch)
                            .start();
                    break;
                case 2:
                    Commodity commodity = new Commodity();
                    commodity.id = data.jumpValue;
                    CommodityDetailsActivity_.intent(getContext())
                            .data(commodity)
                            .start();
                    break;
                case 3:
                    BrowserActivity_.intent(getContext())
                            .url(data.jumpValue)
                            .start();
                    break;
                case 4:
                    LotteryActivity_.intent(getContext()).start();
                    break;
                case 5:
                    TimeLimitDiscountActivity_.intent(getContext()).start();
                    break;
            }
        }
    };

    private void loadMchTypes(boolean cache) {
        Api<BasicListResult<TradesApi.Trade>> api = new TradesApi();
        api.doJsonRequest(new HttpListener<BasicListResult<TradesApi.Trade>>() {
            @Override
            public void onSuccess(BasicListResult<TradesApi.Trade> result, Response<BasicListResult<TradesApi.Trade>> response) {
                // Pages can't be added to a screen already closed.
                if (result.isOk() && !((android.app.Activity) getContext()).isDestroyed()) {
                    // Not-OK results and a destroyed screen leave the previous pager in place; the
                    // cast above means this view must have an Activity as its context.
                    initMchTypeViewPager(result.data);
                }
            }

            @Override
            public void onEnd(Response<BasicListResult<TradesApi.Trade>> response) {
                // A cache-hit answer triggers one network-only reload; that call passes false, so
                // its response is not a cache hit and the chain stops after one repeat. With
                // refresh(true), cached types are drawn at once and fresh types then rebuild the
                // pager.
                if (response.isCacheHit()) {
                    loadMchTypes(false);
                }
            }
        }, new TypeToken<BasicListResult<TradesApi.Trade>>() {
        }, cache ? CacheMode.CacheFirst : CacheMode.NetOnly);
    }

    private void loadPopularMch() {
        // Uses city as loadAD left it in the same refresh, and passes no cache mode, unlike the ad
        // and type loads.
        Api<BasicListResult<HotMch>> api = new GetHotMchApi(city);
        api.buildAndExecJsonRequest(new HttpListener<BasicListResult<HotMch>>() {
            @Override
            public void onSuccess(BasicListResult<HotMch> result, Response<BasicListResult<HotMch>> response) {
                // Images can't be loaded for a screen already closed.
                if (result.isOk() && !((android.app.Activity) getContext()).isDestroyed()) {
                    List<HotMch> mchs = result.data;
                    // A null list leaves all three slots unchanged.
                    if (mchs != null) {
                        int j = result.data.size();
                        // Fills at most the three fixed slots. Slots beyond the returned count
                        // go back to the default image, no name and no tag.
                        for (int i = 0; i < 3; i++) {
                            HotMch mch = i < j ? mchs.get(i) : null;
                            Glide.with(getContext())
                                    .load(mch == null ? null : mch.pic)
                                    .placeholder(R.drawable.ic_default_2)
                                    .error(R.drawable.ic_default_2)
                                    .fallback(R.drawable.ic_default_2)
                                    .into(mPopularMchImageViews.get(i));
                            // onPopularMchClick reads this tag, so empty slots get null and taps
                            // on them do nothing.
                            mPopularMchContainerViews.get(i).setTag(mch);
                            mPopularMchNameTextViews.get(i).setText(mch == null ? null : mch.mchName);
                        }
                    }
                }
            }
        });
    }

    private void loadPrivateCustomMade() {
        Api<BasicListResult<Activity2>> api = new GetPersonalCustomMadeApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicListResult<Activity2>>() {
            @Override
            public void onSuccess(BasicListResult<Activity2> result, Response<BasicListResult<Activity2>> response) {
                // An OK result replaces what the adapter held; a not-OK result keeps the old items
                // and shows the server message.
                if (result.isOk()) {
                    mPrivateCustomModeAdapter.clear();
                    mPrivateCustomModeAdapter.addAll(result.data);
                    // Marks the condition layout Successful, which shows its content view.
                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                } else {
                    ToastUtils.show(getContext(), result.message);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicListResult<Activity2>> response) {
                ToastUtils.show(getContext(), new HttpExceptionHandler(e).getExceptionDescription());
            }

            @Override
            public void onEnd(Response<BasicListResult<Activity2>> response) {
                // onEnd runs after both success and failure, so the section stays visible when a
                // failed refresh leaves earlier items in the adapter and hides only when it holds
                // none.
                if (mPrivateCustomModeAdapter.isEmpty()) {
                    mPrivateCustomMadeContainer.setVisibility(GONE);
                } else {
                    mPrivateCustomMadeContainer.setVisibility(VISIBLE);
                }
            }
        });
    }

    @Click({R.id.mFirstPopularMchContainer, R.id.mSecondPopularMchContainer, R.id.mThirdPopularMchContainer})
    public void onPopularMchClick(View view) {
        // The tag was set by loadPopularMch; null means the slot is empty or not yet loaded.
        HotMch mch = (HotMch) view.getTag();
        if (mch != null) {
            // Only name, code and picture are copied from HotMch into the Merchant passed to the
            // details screen.
            Merchant merchant = new Merchant();
            merchant.name = mch.mchName;
            merchant.code = mch.mchCode;
            merchant.pic = mch.pic;
            MerchantDetailsActivity_.intent(getContext())
                    .data(merchant)
                    .start();
        }
    }
}
