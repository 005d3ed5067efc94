/*
 * Shows a paged, pull-to-refresh list of commodities that can be filtered by a category tab,
 * sorted by price or sales, and narrowed by a search tag. init wires the views and starts the
 * first loads. loadGoodsTypes fills the tab strip, and its onEnd picks the tab for selectedType,
 * which moves the arrow; the arrow animation's end then reloads the list. loadCommodity builds
 * each request from the shared state: selectedType, searchTag, sort, upDownFlag, the page derived
 * from mPagedResult, and the extras. One progress dialog is reused: each list request shows it and
 * that request's onEnd dismisses it.
 */
package com.caltatia.ttx.activities;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLayoutHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.caltatia.ttx.activities.adapters.CommodityAdapter;
import com.caltatia.ttx.activities.adapters.MerchantTypesAdapter;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.activities.widgets.WhiteTitleBar;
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

/**
 * 商品列表的activity，其中包含
 * 加载商品列表，根据类型加载商品列表、搜索商品列表（相同类型，相同adapter）
 */
@SuppressWarnings("FieldCanBeLocal")
@EActivity(R.layout.activity_commodity_list)
public class CommodityListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Sort header views; onChangeSortClick recolours these texts and swaps the price arrow icon to
     * mark which sort is active.
     */
    @ViewById
    protected TextView
            mSortByPriceTextView,
            mSortBySalesTextView,
            mSortByNoneButton;

    @ViewById
    protected ImageView
            mSortByPriceImageView;

    /**
     * mArrowMoverView is the marker under the tab strip; loadGoodsTypes sizes it to one tab's
     * width and moveArrow slides it between tabs.
     */
    @ViewById
    protected View
            mArrowMoverView,
            mSearchButton,
            mTypeTabContainer;

    @ViewById
    protected PtrClassicFrameLayout mRefreshView;

    @ViewById
    protected ListView mListView;

    @ViewById
    protected WhiteTitleBar mTitleBar;

    @ViewById
    protected ConditionLayout mConditionLayout;

    @ViewById
    protected LinearListView mTabListView;

    /**
     * When true, the tab strip and search button are hidden unless typeTabVisible is set, and an
     * empty result shows the SearchEmpty state instead of Empty.
     */
    @Extra
    public boolean search = false;

    @Extra
    boolean needTypes = true, // 是否需要显示上方的分类选项卡，默认需要
            typeTabVisible = false; // 和search一起用，显示是否显示上方分类，默认false不显示

    @Extra
    String
            spaceName, // 标题
            pavilionId, // 馆id
            activityId, // 活动id
            recommend; // 推荐位

    @Extra
    String searchTag = ""; // 搜索的标签

    /**
     * Its id is sent as the type filter in every list request. The default id "0" matches the
     * "all" entry that loadGoodsTypes puts at the front of the tabs.
     */
    @Extra
    GoodsType
            selectedType = new GoodsType("0", "全部");

    /**
     * After a successful load, index 0 is the prepended "all" entry, so tab position i maps to
     * element i for the first four tabs that moveArrow can select.
     */
    private List<GoodsType>
            mGoodsTypes; // 分类信息

    /**
     * Last page wrapper received; while null, a load-more request starts again at page 1.
     */
    private BasicPagedListResult.ListWrapper mPagedResult; // 分页数据

    private ProgressDialog mProgressDialog;

    private MerchantTypesAdapter
            typesAdapter = new MerchantTypesAdapter();

    private CommodityAdapter
            adapter = new CommodityAdapter();

    /**
     * Both are sent unchanged to GetGoodsListApi. The pairs used are ("", "") for no sort,
     * ("price", "down" or "up") and ("salenum", "down").
     */
    private String
            sort = "", // 排序方式，默认为空（没有任何排序）
            upDownFlag = ""; // 是否升序，默认为空（用sort和upDownFlag表示了4种排序方式）

    @AfterViews
    public void init() {
        if (search) { // 搜索功能
            mTypeTabContainer.setVisibility(View.GONE);
            mSearchButton.setVisibility(View.GONE);

            if (typeTabVisible) { // 显示分类处理
                mTypeTabContainer.setVisibility(View.VISIBLE);
            }
        }

        if (!TextUtils.isEmpty(spaceName)) {
            mTitleBar.setTitleText(spaceName);
        }

        // Empty header and footer views. The header shifts list positions by one, which
        // onItemClick subtracts back out.
        mListView.addHeaderView(new View(this.getApplicationContext()));
        mListView.addFooterView(new View(this.getApplicationContext()));
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        // Both checks are handed mListView rather than the passed content view, so the list's own
        // scroll position decides when a pull may start. A pull-down reloads page 1 and a pull-up
        // appends the next page.
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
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
        // The last tab opens the search screen. Any other tab moves the arrow, and the list is
        // reloaded when the arrow animation ends.
        mTabListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                if (position == (typesAdapter.getCount() - 1)) {
                    onRightClick(null); // 更多
                } else {
                    mArrowMoverView.setVisibility(View.VISIBLE);
                    moveArrow(position);
                }
            }
        });

        if (!needTypes) {
            mTypeTabContainer.setVisibility(View.GONE);
        }

        // ProgressDialog.show displays the dialog at once; every later loadCommodity call reuses
        // this same instance.
        mProgressDialog = ProgressDialog.show(this, null, "请稍后...", false, false);

        mConditionLayout.setCondition(ConditionLayout.Condition.Init);

        // Outside search, types and commodities load side by side, and the list can be requested
        // again once the tabs settle through moveArrow or the else branch in loadGoodsTypes'
        // onEnd. In search with tabs, the list is only loaded through that tab path.
        if (search) {
            if (typeTabVisible) {
                loadGoodsTypes(true);
            } else {
                loadCommodity(true);
            }
        } else {
            loadGoodsTypes(true);
            loadCommodity(true);
        }
    }

    /**
     * Reloading page 1 when the animation ends means each tab change waits the 200 ms slide before
     * requesting data.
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

    /**
     * Does nothing when needTypes is false, including no reload. The tab width is screen width
     * over tab count: for example, 1080 px with 5 tabs gives 216, so moving from tab 0 to tab 2
     * slides from x=0 to x=432. setFillAfter keeps the arrow at its end point.
     */
    private void moveArrow(int endPosition) {
        if (needTypes) {
            mArrowMoverView.setVisibility(View.VISIBLE);
            int width = getScreenSize().widthPixels / typesAdapter.getCount(); // 算出箭头的大小

            TranslateAnimation anim = new TranslateAnimation(
                    typesAdapter.getSelectedIndex() * width,
                    endPosition * width,
                    0, 0
            );
            anim.setInterpolator(new LinearInterpolator());
            anim.setFillAfter(true);
            anim.setDuration(200);
            anim.setAnimationListener(animationListener);

            // Must run after the animation is built, since the start x uses the previously
            // selected index.
            typesAdapter.setSelectedIndex(endPosition);
            if (mGoodsTypes != null) {
                selectedType = mGoodsTypes.get(endPosition);
                // Only a search that shows tabs puts the chosen type's name in the title;
                // otherwise the title from spaceName is kept.
                if (search && typeTabVisible) { // 如果没有显示分类，也就是普通查询，则不需要显示标题栏的标题
                    mTitleBar.setTitleText(selectedType.name);
                }
            }

            mArrowMoverView.startAnimation(anim);
        }
    }

    /**
     * Price toggles descending/ascending. For example, from no sort, clicks give price/down, then
     * price/up, then price/down. Sales is always descending, and the third button clears both
     * values. Every click reloads page 1.
     */
    @Click({R.id.mSortByPriceButton, R.id.mSortBySalesButton, R.id.mSortByNoneButton})
    public void onChangeSortClick(View v) {
        int id = v.getId();

        if (id == R.id.mSortByPriceButton) {
            // Switching to price from another sort clears the flag, so the first price click
            // always starts descending.
            if (!"price".equals(sort)) {
                sort = "price";
                upDownFlag = "";
            }

            if (TextUtils.isEmpty(upDownFlag) || "up".equals(upDownFlag)) { // 如果未设置这个排序或原来是升序，则修改为降序
                upDownFlag = "down";
                mSortByPriceImageView.setImageResource(R.mipmap.icon_mall_from_high_to_low_sel);
            } else if ("down".equals(upDownFlag)) { // 如果原来是降序，则改为升序
                upDownFlag = "up";
                mSortByPriceImageView.setImageResource(R.mipmap.icon_mall_from_low_to_high_sel);
            }

            Resources res = getResources();
            mSortByPriceTextView.setTextColor(res.getColor(R.color.general_orange_text_or_border));
            mSortBySalesTextView.setTextColor(res.getColor(R.color.text_color_424242));
            mSortByNoneButton.setTextColor(res.getColor(R.color.text_color_424242));
        } else if (id == R.id.mSortBySalesButton) {
            if (!"salenum".equals(sort)) {
                sort = "salenum";
                upDownFlag = "";
            }

            upDownFlag = "down"; // 现在只显示降序
            mSortByPriceImageView.setImageResource(R.mipmap.icon_mall_price_ranking_nor);

            Resources res = getResources();
            mSortByPriceTextView.setTextColor(res.getColor(R.color.text_color_424242));
            mSortBySalesTextView.setTextColor(res.getColor(R.color.general_orange_text_or_border));
            mSortByNoneButton.setTextColor(res.getColor(R.color.text_color_424242));
        } else { // 默认排序
            mSortByPriceImageView.setImageResource(R.mipmap.icon_mall_price_ranking_nor);
            sort = "";
            upDownFlag = "";

            Resources res = getResources();
            mSortByPriceTextView.setTextColor(res.getColor(R.color.text_color_424242));
            mSortBySalesTextView.setTextColor(res.getColor(R.color.text_color_424242));
            mSortByNoneButton.setTextColor(res.getColor(R.color.general_orange_text_or_border));
        }

        loadCommodity(true);
    }

    @Override
    public void onRightClick(View v) { // 右边按钮
        CommoditySearchActivity_.intent(this).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting the header count (one) maps list position 1 to adapter item 0.
        Commodity data = adapter.getItem(position - mListView.getHeaderViewsCount());
        CommodityDetailsActivity_.intent(this).data(data).start();
    }

    /**
     * With cache true the request is CacheFirst. A cache hit is shown at once, and onEnd then
     * repeats the request NetOnly, so the tab selection runs once the network answer arrives.
     */
    private void loadGoodsTypes(boolean cache) { // 获取商品分类
        Api<BasicListResult<GoodsType>> api = new GetGoodsTypesApi();

        api.doJsonRequest(new HttpListener<BasicListResult<GoodsType>>() {
            @Override
            public void onSuccess(BasicListResult<GoodsType> result, Response<BasicListResult<GoodsType>> response) {
                if (result.isOk()) {
                    typesAdapter.clear();

                    mGoodsTypes = result.data;

                    if (mGoodsTypes == null) {
                        mGoodsTypes = new ArrayList<>();
                    }

                    // Prepended with id "0" so it matches the default selectedType.
                    mGoodsTypes.add(0, new GoodsType("0", "全部")); // 在首位加入“全部”

                    // Stops after index 3, so at most four type names reach the tabs before the
                    // trailing more entry. For example, 6 server types plus "all" give tabs all,
                    // three types, and more. The index < 4 check in onEnd relies on this limit.
                    int j = mGoodsTypes.size();
                    for (int i = 0; i < j; i++) {
                        typesAdapter.add(mGoodsTypes.get(i).name);

                        if (i == 3) {
                            break;
                        }
                    }

                    typesAdapter.add("更多");
                    typesAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicListResult<GoodsType>> response) {
                // The resource fallback is used only when no tabs exist yet, so a failed network
                // refresh after a cache hit keeps the cached tabs.
                if (typesAdapter.isEmpty()) {
                    String[] typeStrs = getResources().getStringArray(R.array.common_commodity_types);

                    if (mGoodsTypes == null) {
                        mGoodsTypes = new ArrayList<>(typeStrs.length);
                    }

                    for (String type : typeStrs) {
                        mGoodsTypes.add(new GoodsType(type));
                    }

                    typesAdapter.addAll(typeStrs);
                }
            }

            @Override
            public void onEnd(Response<BasicListResult<GoodsType>> response) {
                PercentFrameLayout.LayoutParams params = (PercentFrameLayout.LayoutParams) (mArrowMoverView.getLayoutParams());
                PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
                // Makes the arrow exactly one tab wide; with 5 tabs the width percent is 0.2.
                info.widthPercent = 1f / typesAdapter.getCount();
                mArrowMoverView.setLayoutParams(params);

                if (response.isCacheHit()) {
                    loadGoodsTypes(false); // 显示缓存之后就从网络加载
                } else {
                    // selectedType is looked up by name among the tab labels. A match in the first
                    // four positions moves the arrow there, and the list reloads after the slide.
                    // A type that has no visible tab, such as one passed in as an extra that sits
                    // under more, clears the selection, hides the arrow and loads the list
                    // directly.
                    if (selectedType != null) {
                        int index = typesAdapter.indexOf(selectedType.name);

                        if (index != -1 && index < 4) {
                            moveArrow(index);
                        } else { // 所选类型不在选项卡中，则隐藏箭头
                            typesAdapter.setSelectedIndex(-1);
                            mArrowMoverView.setVisibility(View.GONE);
                            loadCommodity(true);
                        }
                    }
                }
            }
        }, new TypeToken<BasicListResult<GoodsType>>() {
        }, cache ? CacheMode.CacheFirst : CacheMode.NetOnly);
    }

    /**
     * refresh true requests page 1 and replaces the list; false requests the next page and appends
     * to it.
     */
    private void loadCommodity(boolean refresh) { // 加载商品列表
        // This is also reached from animation and network callbacks, so nothing is requested once
        // the activity is destroyed.
        if (isActivityAlive()) {
            int page = 1;
            if (!refresh && mPagedResult != null) {
                // For example, if the last page received has pageNo 2, load-more requests page 3.
                page = mPagedResult.getPageNo() + 1;
            }

            mProgressDialog.show();

            Api<BasicPagedListResult<Commodity>> api = new GetGoodsListApi(
                    selectedType.id,
                    searchTag,
                    sort,
                    upDownFlag,
                    page,
                    pavilionId,
                    activityId,
                    recommend
            );

            api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<Commodity>>() {
                @Override
                public void onSuccess(BasicPagedListResult<Commodity> result, Response<BasicPagedListResult<Commodity>> response) {
                    // Stored before the isOk check, so the next page number follows whatever
                    // wrapper this response carried.
                    mPagedResult = result.data;

                    // Clearing happens before adding, so a refresh replaces rows instead of
                    // appending to the old ones.
                    if (refresh) {
                        adapter.clear();
                    }

                    if (result.isOk()) {
                        adapter.addAll(mPagedResult.data);
                    }

                    // The state shown depends on the total rows held, not on this page alone, so
                    // an empty later page still shows Successful.
                    if (adapter.getCount() > 0) {
                        mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                    } else if (search) {
                        mConditionLayout.setCondition(ConditionLayout.Condition.SearchEmpty, "没有搜索到相关商品~");
                    } else {
                        mConditionLayout.setCondition(ConditionLayout.Condition.Empty, "暂时没有相关商品~");
                    }
                }

                @Override
                public void onFailure(HttpException e, Response<BasicPagedListResult<Commodity>> response) {
                    // With nothing on screen, the bad-network view replaces the list; otherwise
                    // the rows stay and only a toast describes the error.
                    if (adapter.isEmpty()) {
                        mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword);
                    } else {
                        HttpExceptionHandler exceptionHandler = new HttpExceptionHandler(e);
                        String desc = exceptionHandler.getExceptionDescription();
                        ToastUtils.show(GeneralApplication.instance, desc);
                    }
                }

                @Override
                public void onEnd(Response<BasicPagedListResult<Commodity>> response) {
                    mRefreshView.refreshComplete();

                    // Pull gestures are turned off while the bad-network view is shown, which
                    // leaves the refresh button as the way to retry; they are turned back on
                    // otherwise.
                    if (mConditionLayout.getCondition() == ConditionLayout.Condition.BadNetword) {
                        mRefreshView.setMode(PtrFrameLayout.Mode.NONE);
                    } else {
                        mRefreshView.setMode(PtrFrameLayout.Mode.BOTH);
                    }

                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    if (refresh) {
                        // A refresh scrolls back to the first row, since the rows were just
                        // replaced.
                        mListView.setSelection(0);
                    }
                }
            });
        }
    }

    @Click(R.id.mRefreshButton)
    public void onRefreshClick() {
        // Passes the reload and a value of 500 to ConditionLayout.doLoading. The reload fetches
        // types and then page 1 of the list, whatever the search flags are.
        mConditionLayout.doLoading(new Runnable() {
            @Override
            public void run() {
                loadGoodsTypes(true);
                loadCommodity(true);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the shared dialog. The isActivityAlive check in loadCommodity then keeps late
        // callbacks from starting new requests.
        mProgressDialog.dismiss();
    }
}
