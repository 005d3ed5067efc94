/*
 * Shows a paged list of discounted goods, filtered by a category tab strip with a sliding arrow
 * under the selected tab. init wires the list, the pull-to-refresh view and the tabs, shows a
 * progress dialog and loads the categories, and onResume then loads the first page of goods.
 * Tapping a tab moves the arrow and updates selectedType, and the first page for that type reloads
 * when the animation ends. Loading more reads the page number stored in mPagedResult by the
 * previous goods request. The categories are read from the cache first and then fetched again from
 * the network.
 */
package com.caltatia.ttx.activities;

import android.app.ProgressDialog;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLayoutHelper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.data.TypeToken;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.CacheMode;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.dalvanix.framework.context.GeneralApplication;
import com.dalvanix.framework.widget.linearlistview.LinearListView;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.MerchantTypesAdapter;
import com.caltatia.ttx.activities.adapters.TimeLimitDiscountAdapter;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.models.GoodsType;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.BasicPagedListResult;
import com.caltatia.ttx.net.apis.market.GetGoodsListApi;
import com.caltatia.ttx.net.apis.market.GetGoodsTypesApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_time_limit_discount)
public class TimeLimitDiscountActivity extends BaseActivity {

    /**
     * Shown in init and dismissed by the onEnd of whichever goods request finishes first.
     */
    private ProgressDialog mProgressDialog;
    @ViewById
    ListView mListView;
    @ViewById
    View mTypeTabContainer;
    @ViewById
    LinearListView mTabListView;

    @ViewById
    View mArrowMoverView;
    @ViewById
    PtrClassicFrameLayout mRefreshView;
    @ViewById
    ConditionLayout mConditionLayout;

    /**
     * Wrapper from the latest successful goods response. Load-more reads its page number to ask
     * for the next page, and every success replaces it.
     */
    private BasicPagedListResult.ListWrapper<Commodity> mPagedResult;
    /**
     * Category list behind the tabs, where a tab position is also the index into this list. Once
     * categories load, index 0 is the locally added "all" entry.
     */
    private List<GoodsType> mGoodsTypes;
    private MerchantTypesAdapter typesAdapter = new MerchantTypesAdapter();
    private TimeLimitDiscountAdapter adapter = new TimeLimitDiscountAdapter();

    @Extra
    boolean search = false;
    @Extra
    String searchTag = null;
    /**
     * The default id "0" matches the entry that loadGoodsTypes inserts at index 0.
     */
    @Extra
    GoodsType selectedType = new GoodsType("0", "全部");

    @AfterViews
    public void init() {
        // The empty header shifts adapter positions up by one, which is why the item click
        // subtracts 1.
        mListView.addHeaderView(new View(getApplicationContext()));
        mListView.addFooterView(new View(getApplicationContext()));
        mListView.setAdapter(adapter);
        mListView.setDividerHeight(10);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 maps to item 0 because of the header view added above.
                CommodityDetailsActivity_.intent(getCurrentContext()).data(adapter.getItem(position-1)).start();
            }
        });
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Checks mListView instead of the given content view, so scrolling inside the list
                // decides whether loading more can start.
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadCommodity(true);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadCommodity(false);
            }
        });

        mTabListView.setAdapter(typesAdapter);
        mTabListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                // The last tab is the "更多" entry appended after the categories, so it opens
                // commodity search instead of selecting a type.
                if(position == typesAdapter.getCount()-1) {
                    CommoditySearchActivity_.intent(getCurrentContext()).type(SearchActivity.TYPE_COMMODITY_TIME_LIMIT_DISCOUNT).start();
                } else {
                    mArrowMoverView.setVisibility(View.VISIBLE);
                    moveArrow(position);
                }
            }
        });
        // The tab strip is hidden when the screen is opened in search mode.
        mTypeTabContainer.setVisibility(search?View.GONE:View.VISIBLE);
        mProgressDialog = ProgressDialog.show(this, null, "请稍后...", false, false);
        loadGoodsTypes(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the activity resumes, including the first start after init, and always
        // reloads page 1.
        loadCommodity(true);
    }

    /**
     * By the time the animation ends, moveArrow has already set selectedType, so this reload
     * fetches goods for the new tab.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            loadCommodity(true);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private void moveArrow(int endPosition) {
        // Each tab gets an equal share of the screen width. With 1080 px and 5 tabs, each tab is
        // 216 px, so moving from tab 0 to tab 2 slides the arrow from 0 to 432. fillAfter keeps
        // the arrow at the end point.
        int width = getScreenSize().widthPixels / typesAdapter.getCount();
        TranslateAnimation anim = new TranslateAnimation(
                typesAdapter.getSelectedIndex() * width,
                endPosition * width,
                0,
                0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(true);
        anim.setDuration(200);
        anim.setAnimationListener(animationListener);
        // The selected index is updated before the animation starts, so the next move starts from
        // this tab.
        typesAdapter.setSelectedIndex(endPosition);
        // mGoodsTypes stays null until a category load completes, and until then selectedType is
        // left unchanged.
        if(mGoodsTypes != null) {
            selectedType = mGoodsTypes.get(endPosition);
        }
        mArrowMoverView.startAnimation(anim);
    }

    /**
     * When cache is true, a cache hit is shown first and onEnd then fetches again with NetOnly, so
     * the network result replaces the cached tabs.
     */
    private void loadGoodsTypes(boolean cache) {
        Api<BasicListResult<GoodsType>> api = new GetGoodsTypesApi();
        api.doJsonRequest(new HttpListener<BasicListResult<GoodsType>>() {
            @Override
            public void onSuccess(BasicListResult<GoodsType> goodsTypes, Response<BasicListResult<GoodsType>> response) {
                if(goodsTypes.isOk()) {
                    // Clearing first stops the network result from adding a second set of tabs
                    // after the cached one.
                    typesAdapter.clear();
                    mGoodsTypes = goodsTypes.data;
                    if(mGoodsTypes == null) {
                        mGoodsTypes = new ArrayList<GoodsType>();
                    }
                    mGoodsTypes.add( 0, new GoodsType("0", "全部") );
                    // The loop adds at most four labels: "全部" plus the first three server types.
                    // With 10 server types the list holds 11 items, tabs 0..3 are added, the loop
                    // breaks at i == 3, and "更多" makes 5 tabs.
                    for(int i = 0, j = mGoodsTypes.size(); i < j; i++) {
                        typesAdapter.add(mGoodsTypes.get(i).name);
                        if(i == 3) {
                            break;
                        }
                    }
                    typesAdapter.add("更多");
                    typesAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(HttpException e, Response<BasicListResult<GoodsType>> response) {
                // The string-array fallback is used only when no tabs exist, so tabs already shown
                // from the cache survive a failed refetch.
                if(typesAdapter.isEmpty()) {
                    String[] typeStrs = getResources().getStringArray(R.array.common_commodity_types);
                    if(mGoodsTypes == null) {
                        mGoodsTypes = new ArrayList<GoodsType>(typeStrs.length);
                    }
                    for(String type : typeStrs) {
                        mGoodsTypes.add(new GoodsType(type));
                    }
                    typesAdapter.addAll(typeStrs);
                }
            }
            @Override
            public void onEnd(Response<BasicListResult<GoodsType>> response) {
                // Only a cache hit triggers the network request, and NetOnly responses never hit
                // the cache, so this recursion stops after one round.
                if(response.isCacheHit()) {
                    loadGoodsTypes(false);
                }
                PercentFrameLayout.LayoutParams params = (PercentFrameLayout.LayoutParams)mArrowMoverView.getLayoutParams();
                PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
                // The arrow is as wide as one tab, for example 1/5 = 0.2 of the strip with five
                // tabs.
                info.widthPercent = 1.0f / typesAdapter.getCount();
                mArrowMoverView.setLayoutParams(params);
            }
        }, new TypeToken<BasicListResult<GoodsType>>() {
        }, cache?CacheMode.CacheFirst:CacheMode.NetOnly);
    }

    private void loadCommodity(final boolean refresh) {
        if(isActivityAlive()) {
            // Refreshing, or having no earlier result, asks for page 1. Otherwise the request asks
            // for the page after the stored one, for example page 3 after page 2.
            int page = 1;
            if(!refresh && mPagedResult != null) {
                page = mPagedResult.getPageNo() + 1;
            }

            final GetGoodsListApi api = new GetGoodsListApi(selectedType.id, searchTag, null, null, page, null, null, null);
            api.disCountFlag = 1;
            api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<Commodity>>() {
                @Override
                public void onSuccess(BasicPagedListResult<Commodity> commodityPagedListResult, Response<BasicPagedListResult<Commodity>> response) {
                    // The stored result is replaced before the isOk check, so the next page number
                    // follows whatever the server returned.
                    mPagedResult = commodityPagedListResult.data;
                    if(refresh) {
                        // On a refresh the list is cleared even when the response is not OK, which
                        // leads to the empty condition below.
                        adapter.clear();
                    }
                    if(commodityPagedListResult.isOk()) {
                        adapter.addAll(mPagedResult.data);
                    }

                    // The condition depends on the total number of items shown, not only on this
                    // page.
                    if(adapter.getCount() > 0) {
                        mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                    } else {
                        mConditionLayout.setCondition(ConditionLayout.Condition.Empty, "暂时没有相关商品~");
                    }
                }
                @Override
                public void onFailure(HttpException e, Response<BasicPagedListResult<Commodity>> response) {
                    // With nothing shown the bad-network state replaces the list. If items are
                    // already shown, only a toast appears and the items stay.
                    if(adapter.isEmpty()) {
                        mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword);
                    } else {
                        String desc = new HttpExceptionHandler(e).getExceptionDescription();
                        ToastUtils.show(GeneralApplication.instance, desc);
                    }
                }
                @Override
                public void onEnd(Response<BasicPagedListResult<Commodity>> response) {
                    mRefreshView.refreshComplete();
                    // Pull gestures are disabled while the bad-network state is shown, so retrying
                    // goes through onRefreshClick.
                    if(mConditionLayout.getCondition() == ConditionLayout.Condition.BadNetword) {
                        mRefreshView.setMode(PtrFrameLayout.Mode.NONE);
                    } else {
                        mRefreshView.setMode(PtrFrameLayout.Mode.BOTH);
                    }
                    // Only the first goods request to finish finds the dialog showing, so later
                    // requests skip the dismiss.
                    if(mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if(refresh) {
                        // After a first-page load the list scrolls back to the top.
                        mListView.setSelection(0);
                    }
                }
            });
        }
    }

    @Click(R.id.onRefreshTextView)
    public void onRefreshClick() {
        // The retry reloads the categories, cache first, and the first page of goods through the
        // condition layout's doLoading.
        mConditionLayout.doLoading(new Runnable() {
            @Override
            public void run() {
                loadGoodsTypes(true);
                loadCommodity(true);
            }
        }, 500);
    }
}
