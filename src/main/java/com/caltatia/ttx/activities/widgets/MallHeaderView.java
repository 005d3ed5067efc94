/*
 * Builds the mall page header and fills it from two independent network requests started by
 * refreshData. The mall-main request fills the flagship-store grid, the one- or two-line headline
 * block and the time-limited discount picture. The goods-type request rebuilds the paged ViewPager
 * of type fragments and its row of indicator dots. init wires the click handlers and the page
 * listener, which read adapters that the load callbacks later replace. setChildFragmentManager
 * must be called before a goods-type response arrives, because the pager rebuild uses that manager
 * directly.
 */
package com.caltatia.ttx.activities.widgets;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.litesuits.http.data.TypeToken;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.CacheMode;
import com.litesuits.http.response.Response;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.BrandFlagshipStoreActivity_;
import com.caltatia.ttx.activities.CommodityListActivity_;
import com.caltatia.ttx.activities.TKHeadlineActivity_;
import com.caltatia.ttx.activities.TimeLimitDiscountActivity_;
import com.caltatia.ttx.activities.adapters.BrandFlagshipStoreAdapter;
import com.caltatia.ttx.activities.adapters.PagedCommodityTypeAdapter;
import com.caltatia.ttx.models.CommoditySpace;
import com.caltatia.ttx.models.GoodsType;
import com.caltatia.ttx.models.Jumper;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.market.GetGoodsTypesApi;
import com.caltatia.ttx.net.apis.mch.LoadMallMainApi;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.header_mall)
public class MallHeaderView extends FrameLayout {

    @ViewById
    ImageView mTKHeadlineImageView;
    @ViewById
    TextView mTKHeadlineTextView;
    @ViewById
    TextView mTKHeadline2TextView;
    @ViewById
    View mTKHeadlineButton;
    @ViewById
    ViewPager mCommodityTypesContainer;
    @ViewById
    LinearLayout mCommodityTypeIndicatorContainer;
    @ViewById
    ImageView mTimeLimitDiscountImageView;
    @ViewById
    public ConditionLayout mConditionLayout;
    @ViewById
    GridView mBrandFlagshipStoreGridView;
    @ViewById
    View mBrandFlagshipStoreContainer;
    /**
     * Stays null until the first successful goods-type load and is replaced on every later load,
     * together with the indicator row that onPageSelected walks.
     */
    private PagedCommodityTypeAdapter mPagedCommodityTypeAdapter;
    /**
     * Created up front so init can attach it to the grid and the mall-data onEnd can test isEmpty
     * even when no data has ever arrived.
     */
    private BrandFlagshipStoreAdapter mBrandFlagshipStoreAdapter = new BrandFlagshipStoreAdapter();
    /**
     * Owns the pager's page fragments; initCommodityTypeViewPager dereferences it without a null
     * check.
     */
    private FragmentManager mChildFragmentManager;

    public MallHeaderView(@NonNull Context context) {
        super(context);
    }

    public MallHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MallHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    public void init() {
        mCommodityTypesContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Expects one indicator child per adapter page, in page order, as built in
                // initCommodityTypeViewPager. Selecting page 2 of 4 turns indicator 2 yellow and
                // indicators 0, 1 and 3 gray.
                int count = mPagedCommodityTypeAdapter.getCount();
                for (int i = 0; i < count; ++i) {
                    View pageIndicator = mCommodityTypeIndicatorContainer.getChildAt(i);
                    ImageView indicatorView = (ImageView) pageIndicator.findViewById(R.id.mIndicatorRadioButton);
                    indicatorView.setImageResource(i == position ? R.mipmap.icon_home_indicator_yellow : R.mipmap.icon_indicator_gray);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTimeLimitDiscountImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeLimitDiscountActivity_
                        .intent(getContext())
                        .start();
            }
        });

        // The grid and its click handler share one adapter, so the clicked position maps straight
        // to the CommoditySpace that mall data put there; it opens the commodity list in search
        // mode scoped to that space's name and id.
        mBrandFlagshipStoreGridView.setAdapter(mBrandFlagshipStoreAdapter);
        mBrandFlagshipStoreGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommoditySpace space = mBrandFlagshipStoreAdapter.getItem(position);
                CommodityListActivity_
                        .intent(getContext())
                        .search(true)
                        .spaceName(space.name)
                        .pavilionId(space.id)
                        .start();
            }
        });
    }

    /**
     * The two loads are not ordered and either may finish first; goods types are requested with
     * cache false, so they always come from the network.
     */
    public void refreshData() {
        loadMallData();
        loadCommodityTypes(false);
    }

    public void setChildFragmentManager(FragmentManager mgr) {
        mChildFragmentManager = mgr;
    }

    @Click(R.id.mBrandFlagshipStoreMoreButton)
    public void onBrandFlagshipStoreMoreButtonClick() {
        BrandFlagshipStoreActivity_
                .intent(getContext())
                .start();
    }

    @Click(R.id.mTKHeadlineButton)
    public void onTKHeadlineClick(View v) {
        TKHeadlineActivity_
                .intent(getContext())
                .start();
    }

    /**
     * Rebuilds the pager for a new list of goods types, then creates one indicator dot per adapter
     * page.
     */
    private void initCommodityTypeViewPager(List<GoodsType> types) {
        FragmentManager fm = mChildFragmentManager;
        // Earlier page fragments whose tag contains this pager's view id are removed. commitNow
        // applies the removal synchronously, so they are gone before the new adapter is attached
        // and starts creating pages.
        FragmentTransaction ft = fm.beginTransaction();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment.getTag().contains("android:switcher:" + mCommodityTypesContainer.getId())) {
                    ft.remove(fragment);
                }
            }
            ft.commitNow();
        }

        mPagedCommodityTypeAdapter = new PagedCommodityTypeAdapter(mChildFragmentManager, types);
        mCommodityTypesContainer.setAdapter(mPagedCommodityTypeAdapter);
        // Rebuilding the dots here keeps them one-to-one and in order with the pages that
        // onPageSelected indexes.
        mCommodityTypeIndicatorContainer.removeAllViews();
        for (int i = 0; i < mPagedCommodityTypeAdapter.getCount(); ++i) {
            View indicatorView = inflate(getContext(), R.layout.widget_main_paged_mch_type_indicator, null);
            mCommodityTypeIndicatorContainer.addView(indicatorView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        // Marks the first dot as selected; with zero types no dots exist and nothing is marked.
        if (mCommodityTypeIndicatorContainer.getChildCount() > 0) {
            ImageView indicatorView = (ImageView) mCommodityTypeIndicatorContainer.getChildAt(0).findViewById(R.id.mIndicatorRadioButton);
            indicatorView.setImageResource(R.mipmap.icon_home_indicator_yellow);
        }
    }

    /**
     * With cache true the request is CacheFirst, and with false it is NetOnly; see onEnd for how a
     * cached answer is followed up.
     */
    private void loadCommodityTypes(boolean cache) {
        Api<BasicListResult<GoodsType>> api = new GetGoodsTypesApi();
        api.doJsonRequest(new HttpListener<BasicListResult<GoodsType>>() {

            @Override
            public void onSuccess(BasicListResult<GoodsType> result, Response<BasicListResult<GoodsType>> response) {
                // Pages can't be added to a screen already closed.
                if (result.isOk() && !((android.app.Activity) getContext()).isDestroyed()) {
                    initCommodityTypeViewPager(result.data);
                }
            }

            @Override
            public void onEnd(Response<BasicListResult<GoodsType>> response) {
                super.onEnd(response);
                // A cache hit triggers a second, NetOnly request. For example, a call with cache
                // true that hits the cache builds the pager from cached types, then this call
                // fetches fresh types and builds it again. A NetOnly response is not a cache hit,
                // so the chain stops after one repeat.
                if (response.isCacheHit()) {
                    loadCommodityTypes(false);
                }
            }
        }, new TypeToken<BasicListResult<GoodsType>>() {
        }, cache ? CacheMode.CacheFirst : CacheMode.NetOnly);
    }

    private void loadMallData() {
        Api<BasicResult<LoadMallMainApi.Result>> mallMainApi = new LoadMallMainApi();
        mallMainApi.buildAndExecJsonRequest(new HttpListener<BasicResult<LoadMallMainApi.Result>>() {
            @Override
            public void onSuccess(BasicResult<LoadMallMainApi.Result> result, Response<BasicResult<LoadMallMainApi.Result>> response) {
                // A failed result or null data leaves the header unchanged, but onEnd still
                // updates the flagship section's visibility. Nothing is loaded for a closed screen.
                if (result.isOk() && result.data != null && !((android.app.Activity) getContext()).isDestroyed()) {
                    LoadMallMainApi.Result data = result.data;

                    // Clearing before adding replaces the previous flagship list rather than
                    // appending to it.
                    mBrandFlagshipStoreAdapter.clear();
                    mBrandFlagshipStoreAdapter.addAll(data.getFlagshipList());

                    // Three headline layouts. With none, the first text fills the height, takes
                    // two lines and shows the no-headline string. With one, it uses the same
                    // layout with that item's name. With two or more, the first text wraps to a
                    // single line and the second becomes visible. A list of three shows items 0
                    // and 1 only.
                    List<Jumper> headlineList = data.getTopLineList();
                    if (headlineList == null || headlineList.isEmpty()) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTKHeadlineTextView.getLayoutParams();
                        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                        mTKHeadlineTextView.setLayoutParams(params);
                        mTKHeadlineTextView.setMaxLines(2);
                        mTKHeadline2TextView.setVisibility(GONE);
                        mTKHeadlineTextView.setText(R.string.no_tk_headline);
                    } else if (headlineList.size() == 1) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTKHeadlineTextView.getLayoutParams();
                        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                        mTKHeadlineTextView.setLayoutParams(params);
                        mTKHeadlineTextView.setMaxLines(2);
                        mTKHeadline2TextView.setVisibility(GONE);
                        Jumper item = headlineList.get(0);
                        mTKHeadlineTextView.setText(item.getName());
                    } else {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTKHeadlineTextView.getLayoutParams();
                        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        mTKHeadlineTextView.setLayoutParams(params);
                        mTKHeadlineTextView.setMaxLines(1);
                        mTKHeadline2TextView.setVisibility(VISIBLE);
                        Jumper item1 = headlineList.get(0);
                        mTKHeadlineTextView.setText(item1.getName());
                        Jumper item2 = headlineList.get(1);
                        mTKHeadline2TextView.setText(item2.getName());
                    }
                    // The tag holds the same list just laid out, which may be null or empty.
                    mTKHeadlineButton.setTag(headlineList);

                    // Only the first discount item's picture is loaded; a null or empty list
                    // leaves whatever image the view already had.
                    List<Jumper> discountProduct = data.getDiscountProduct();
                    if (discountProduct != null && discountProduct.size() >= 1) {
                        Jumper item = discountProduct.get(0);
                        Glide.with(getContext()).load(item.getPic()).into(mTimeLimitDiscountImageView);
                    }
                }
            }

            @Override
            public void onEnd(Response<BasicResult<LoadMallMainApi.Result>> response) {
                // Runs after both success and failure. If the first load fails, the adapter stays
                // empty and the section is hidden; if a later load fails, the previous stores stay
                // and the section stays visible.
                mBrandFlagshipStoreContainer.setVisibility(mBrandFlagshipStoreAdapter.isEmpty() ? GONE : VISIBLE);
            }
        });
    }
}
