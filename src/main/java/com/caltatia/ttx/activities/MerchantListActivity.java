/*
 * Shows a pull-to-refresh, paged list of merchants, filtered by a row of trade-type tabs, a city,
 * a search tag and `seqId`. In normal mode, `init` loads trade types (cache first, then network),
 * and the trades `onEnd` callback loads page 1 of merchants. Tapping a tab slides an arrow, and
 * the end of that animation reloads page 1 for the new type. In search mode the tabs are hidden
 * and merchants load directly. `mPagedInfo` carries paging state between pages and is reset when
 * the type changes. `onCreate` trims the app's activity stack before the activity is created.
 */
package com.caltatia.ttx.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLayoutHelper;
import android.text.TextUtils;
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
import com.dalvanix.framework.common.Util;
import com.dalvanix.framework.context.BaseActivity;
import com.dalvanix.framework.context.GeneralApplication;
import com.dalvanix.framework.widget.linearlistview.LinearListView;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.MerchantListAdapter;
import com.caltatia.ttx.activities.adapters.MerchantTypesAdapter;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.BasicPagedListResult;
import com.caltatia.ttx.net.apis.mch.SearchApi;
import com.caltatia.ttx.net.apis.mch.TradesApi;
import com.caltatia.ttx.pref.GeneralPref_;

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
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_merchant_list)
public class MerchantListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * When false, the tab row is hidden and `moveArrow` does nothing.
     */
    @Extra
    boolean needTypes = true;
    @ViewById
    ConditionLayout mConditionLayout;
    @ViewById
    View mTypeTabContainer;
    @ViewById
    View mSearchContainer;
    @ViewById
    LinearListView mTabListView;
    @ViewById
    ListView mListView;
    @ViewById
    PtrClassicFrameLayout mRefreshView;
    @ViewById
    View mArrowMoverView;
    @Extra
    public boolean search = false;
    @Extra
    String city = "";
    @Extra
    String selectedType = "";
    @Extra
    String searchTag = "";
    @Extra
    String seqId = "";

    @Pref
    GeneralPref_ mGeneralPref;

    private List<TradesApi.Trade> types;
    private MerchantTypesAdapter typesAdapter = new MerchantTypesAdapter();
    private MerchantListAdapter adapter = new MerchantListAdapter();
    /**
     * Holds the wrapper from the last successful page. It is null before the first load and after
     * a type change.
     */
    private BasicPagedListResult.ListWrapper mPagedInfo;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Walks the app-managed stack from the top, finishing each activity until it reaches a
        // `MerchantListActivity` whose `search` flag is false; that one and everything below it
        // stay. Example: for [Main, List(search=false), Details, List(search=true)], the walk
        // finishes List(search=true) and Details, then stops. If no such list is found, the loop
        // runs to index 0 and finishes every entry.
        List<Activity> activityStack = getManagedApplication().getActivityStack();
        if (getManagedApplication().containActivity(this.getClass())) {
            for (int index = activityStack.size() - 1; index >= 0; index--) {
                Activity activity = activityStack.get(index);
                if (activity.getClass().equals(this.getClass())) {
                    if (activity instanceof MerchantListActivity && !((MerchantListActivity) activity).search) {
                        break;
                    }
                    activityStack.remove(index).finish();
                } else {
                    activityStack.remove(index).finish();
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void init() {
        // The empty header and footer shift list positions by one. `onItemClick` subtracts the
        // header count to get the adapter index.
        mListView.addHeaderView(new View(getApplicationContext()));
        mListView.addFooterView(new View(getApplicationContext()));
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Passes `mListView` instead of the given content view, so pull detection follows
                // the list's own scroll position.
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulling down reloads page 1. Pulling up (below) appends the next page.
                loadMerchant(true);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadMerchant(false);
            }
        });

        mTabListView.setAdapter(typesAdapter);
        mTabListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                // The last tab is the extra entry appended by `loadTrades`. It opens merchant
                // search instead of selecting a type.
                if (position == (typesAdapter.getCount() - 1)) {
                    onRightClick(null);
                } else {
                    moveArrow(position);
                }
            }
        });

        if (!needTypes) {
            mTypeTabContainer.setVisibility(View.GONE);
        }
        if (search) {
            mTypeTabContainer.setVisibility(View.GONE);
        } else {
            selectedType = typesAdapter.getItem(0);
            //获取城市
            if (TextUtils.isEmpty(city)) {
                // The city is taken from, in order: the extra, the stored preference, then the
                // location held by `MainActivity`.
                city = mGeneralPref.selectedCity().get();
            }
            if (TextUtils.isEmpty(city) && MainActivity.aMapLocation != null) {
                city = MainActivity.aMapLocation.getCity();
            }
        }
        // The search bar is hidden when results are scoped by `seqId` or this is already a search.
        if (!TextUtils.isEmpty(seqId) || search) {
            mSearchContainer.setVisibility(View.GONE);
        }

        // Created once here and shown again by every `loadMerchant` call. `onDestroy` dismisses
        // it.
        mProgressDialog = ProgressDialog.show(this, null, "请稍后...", false, false);
        mConditionLayout.setCondition(ConditionLayout.Condition.Init);
        // Search mode has no type tabs, so it skips the trades request.
        if (search) {
            loadMerchant(true);
        } else {
            loadTrades(true);
        }
    }

    private void moveArrow(int endPosition) {
        if (needTypes) {
            // Each tab slot is screen width divided by tab count, and the arrow slides from the
            // selected slot to the tapped one. Example: 1080 px across 5 tabs gives 216 px slots,
            // so moving from tab 1 to tab 3 animates x from 216 to 648.
            int width = getScreenSize().widthPixels / typesAdapter.getCount();
            TranslateAnimation anim = new TranslateAnimation(
                    width * typesAdapter.getSelectedIndex(),
                    width * endPosition,
                    0,
                    0);
            anim.setInterpolator(new LinearInterpolator());
            // Keeps the arrow at its end position once the animation stops.
            anim.setFillAfter(true);
            anim.setDuration(200);
            anim.setAnimationListener(animationListener);
            mArrowMoverView.startAnimation(anim);
            typesAdapter.setSelectedIndex(endPosition);
            selectedType = typesAdapter.getItem(endPosition);
            // Clearing this stops the new type's first page from inheriting the old type's paging
            // info. The reload itself starts in `animationListener` when the slide ends.
            mPagedInfo = null;
        }
    }

    @Override
    public void onRightClick(View v) {
        MerchantSearchActivity_.intent(this).city(city).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Merchant selected = adapter.getItem(position - mListView.getHeaderViewsCount());
        MerchantDetailsActivity_.intent(this).data(selected).start();
    }

    /**
     * With `cache` true the request is cache first. If the cache answers, `onEnd` repeats the call
     * network-only, so cached tabs appear first and are then replaced.
     */
    private void loadTrades(final boolean cache) {
        Api<BasicListResult<TradesApi.Trade>> api = new TradesApi();
        api.doJsonRequest(new HttpListener<BasicListResult<TradesApi.Trade>>() {
            @Override
            public void onSuccess(BasicListResult<TradesApi.Trade> result, Response<BasicListResult<TradesApi.Trade>> response) {
                if (result.isOk()) {
                    // The merchant list is cleared along with the tabs, because a merchant reload
                    // always follows from `onEnd`.
                    adapter.clear();
                    typesAdapter.clear();
                    types = result.data;
                    if (types == null) {
                        types = new ArrayList<TradesApi.Trade>();
                    }
                    // An extra entry is inserted at index 0, so it becomes the first tab and the
                    // default `selectedType`.
                    types.add(0, new TradesApi.Trade("", "全部"));
                    int j = types.size();
                    // Adds at most four tabs (indices 0 to 3), then the "more" tab. Example: six
                    // types from the server plus the inserted one make seven; only the first four
                    // get tabs, for five in total.
                    for (int i = 0; i < j; i++) {
                        typesAdapter.add(types.get(i).name);
                        if (i == 3) {
                            break;
                        }
                    }
                    typesAdapter.add("更多");
                    typesAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicListResult<TradesApi.Trade>> response) {
                // The resource array is used only if no tabs exist yet, so a failed network pass
                // after a cache hit keeps the cached tabs. This path appends to `types` and adds
                // no "more" tab.
                if (typesAdapter.isEmpty()) {
                    String[] typeStrs = getResources().getStringArray(R.array.common_mch_types);
                    if (types == null) {
                        types = new ArrayList<TradesApi.Trade>(typeStrs.length);
                    }
                    for (String type : typeStrs) {
                        types.add(new TradesApi.Trade(type));
                    }
                    typesAdapter.addAll(typeStrs);
                }
            }

            @Override
            public void onEnd(Response<BasicListResult<TradesApi.Trade>> response) {
                // On a cache hit the merchant load waits for the network pass. Otherwise it runs
                // now, so each chain ends in exactly one merchant refresh.
                if (response.isCacheHit()) {
                    loadTrades(false);
                } else {
                    if (!search && types != null && !types.isEmpty()) {
                        selectedType = types.get(0).name;
                    }
                    loadMerchant(true);
                }

                PercentFrameLayout.LayoutParams params = (PercentFrameLayout.LayoutParams) mArrowMoverView.getLayoutParams();
                PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
                // Sizes the arrow to one tab's share of the width; for example, 5 tabs give 0.2.
                // This runs on both the cache and network passes, so it follows the final tab
                // count.
                info.widthPercent = 1f / typesAdapter.getCount();
                mArrowMoverView.setLayoutParams(params);
            }
        }, new TypeToken<BasicListResult<TradesApi.Trade>>() {
        }, cache ? CacheMode.CacheFirst : CacheMode.NetOnly);
    }

    /**
     * Shared by every arrow animation. Reloading only when the slide ends ties the refresh to the
     * visible tab change.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            loadMerchant(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private void loadMerchant(final boolean refresh) {
        // Pull, animation and trade callbacks can fire after the screen closes. This guard stops
        // them starting a request then.
        if (isActivityAlive()) {
            int page = 1;
            if (!refresh) {
                // The next page number is `Util.getPage` applied to the adapter's current items,
                // plus one.
                page = Util.getPage(adapter) + 1;
            }
            if (!TextUtils.isEmpty(city)) {
                // Keeps the first two characters and writes them back to the field. Later calls
                // therefore reuse the shortened value, and `onRightClick` passes it on to search.
                city = city.substring(0, 2);
            }
            mProgressDialog.show();
            Api<BasicPagedListResult<Merchant>> api = new SearchApi(page, selectedType, city, "", searchTag, seqId);
            api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<Merchant>>() {
                @Override
                public void onEnd(Response<BasicPagedListResult<Merchant>> response) {
                    // `onEnd` runs after success and failure alike, so the dialog and the pull
                    // indicator are reset either way.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (refresh) {
                        mListView.setSelection(0);
                    }
                    if (mRefreshView != null) {
                        mRefreshView.refreshComplete();
                    }
                }

                @Override
                public void onSuccess(BasicPagedListResult<Merchant> result, Response<BasicPagedListResult<Merchant>> response) {
                    // The list is cleared before the result is checked, so a non-ok refresh leaves
                    // it empty and shows the empty state.
                    if (refresh) {
                        adapter.clear();
                    }

                    if (result.isOk()) {
                        BasicPagedListResult.ListWrapper<Merchant> loadPagedInfo = result.data;
                        // The new page's wrapper takes paging info from the previous one (null at
                        // the start or after a type change) and becomes the current state.
                        loadPagedInfo.copyPageInfo(mPagedInfo);
                        mPagedInfo = loadPagedInfo;
                        adapter.addAll(mPagedInfo.data);
                    } else {
                        ToastUtils.show(getApplicationContext(), result.getMessage());
                    }

                    // The screen state is chosen by item count: any items show the list; none
                    // shows the search-empty message in search mode, or the general empty message
                    // otherwise.
                    if (adapter.getCount() > 0) {
                        mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                    } else {
                        if (search) {
                            mConditionLayout.setCondition(ConditionLayout.Condition.SearchEmpty, "没搜索到相关商家!");
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Empty, "这里还没有相关商家哟~");
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, Response<BasicPagedListResult<Merchant>> response) {
                    String desc = new HttpExceptionHandler(e).getExceptionDescription();
                    // Existing items stay visible with a toast. Only an empty list switches to the
                    // bad-network state.
                    if (adapter.getCount() > 0) {
                        mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                        ToastUtils.show(GeneralApplication.instance, desc);
                    } else {
                        mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword);
                    }
                }
            });
        }
    }

    @Click(R.id.mRefreshBtn)
    public void onRefreshClick() {
        // The retry button reloads trades network-only after a 500 ms loading state. That reload
        // reaches `loadMerchant` through `onEnd`, in search mode too.
        mConditionLayout.doLoading(new Runnable() {
            @Override
            public void run() {
                loadTrades(false);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing after `super.onDestroy()` keeps the dialog window from outliving the
        // activity.
        mProgressDialog.dismiss();
    }
}
