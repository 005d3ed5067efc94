/*
 * Shows the market home: a pull-to-refresh list of best commodities beneath a header that holds a
 * horizontal strip of commodity spaces. init builds the header, wires the list and refresh
 * handler, creates the progress dialog and starts both loads. Pulling down reloads the spaces and
 * page 1; pulling up appends the next page tracked in mPageInfo. Touching the header's scroll
 * strip detaches the refresh handler and lifting the finger reattaches it. Taps open either a
 * commodity's details or a commodity list for one space.
 */
package com.caltatia.ttx.activities;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.BasicAdapter;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.common.Util;
import com.dalvanix.framework.context.BaseActivity;
import com.dalvanix.framework.context.GeneralApplication;
import com.dalvanix.framework.widget.linearlistview.LinearListView;
import com.caltatia.ttx.Application;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.CommodityAdapter;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.models.CommoditySpace;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.BasicPagedListResult;
import com.caltatia.ttx.net.apis.market.GetGoodsListApi;
import com.caltatia.ttx.net.apis.market.GoodsSpaceApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_market_main)
public class MarketMainActivity extends BaseActivity {

    @ViewById
    ListView mListView;

    @ViewById
    PtrClassicFrameLayout mRefreshView;

    LinearListView mSpaceListView;

    private ProgressDialog mProgressDialog;
    private CommodityAdapter adapter = new CommodityAdapter();
    /**
     * Paging state from the last accepted response; loadBestCommodities adds one to its page
     * number for load-more, and null means page 1 is requested.
     */
    private BasicPagedListResult.ListWrapper mPageInfo;
    private boolean isTouchingHeader = false;

    /**
     * The list has one header, so positions are shifted by one: the first commodity sits at
     * position 1 and maps to adapter item 0. The header is added as not selectable, so position 0
     * never arrives here.
     */
    private AdapterView.OnItemClickListener onBestCommodityClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommodityDetailsActivity_.intent(getCurrentContext())
                    .data(adapter.getItem(position - 1)).start();
        }
    };

    /**
     * Opens the commodity list in search mode for the tapped space, passing its name and id.
     */
    private LinearListView.OnItemClickListener onCommoditySpaceItemClick = new LinearListView.OnItemClickListener() {
        @Override
        public void onItemClick(LinearListView parent, View view, int position, long id) {

            CommoditySpace space = mCommoditySpaceAdapter.getItem(position);

            CommodityListActivity_.intent(getCurrentContext()).search(true).spaceName(space.name).pavilionId(space
                    .id).start();
        }
    };

    /**
     * Refresh reloads both the spaces and page 1, while load-more fetches only the next page. The
     * strip's touch listener swaps this handler out for null, so no pull can start while the strip
     * is held.
     */
    private PtrDefaultHandler2 mPtrDefaultHandler2 = new PtrDefaultHandler2() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            loadCommoditySpace();
            loadBestCommodities(true);
        }

        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            loadBestCommodities(false);
        }
    };

    private BasicAdapter<CommoditySpace> mCommoditySpaceAdapter = new BasicAdapter<CommoditySpace>() {

        // One LayoutParams instance is shared by every image in the strip: width 150 dp converted
        // to pixels, a 12 px right margin, vertically centred, height left at MATCH_PARENT.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT) {
         {

            width = Util.dip2px(Application.instance, 150);
            setMargins(0, 0, 12, 0);
            gravity = Gravity.CENTER_VERTICAL;
        }};

        @Override
        public View buildView(int position, View convertView, ViewGroup parent, CommoditySpace data) {

            ImageView mImageView;

            // A recycled ImageView is reused as it is, so params and scale type are set only when
            // a view is created.
            if (convertView == null) {
                mImageView = new ImageView(parent.getContext());
                mImageView.setLayoutParams(params);
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                convertView = mImageView;
            } else {
                mImageView = (ImageView) convertView;
            }

            // The same default drawable covers loading, a null address and a failed load.
            Glide.with(getCurrentContext())
                .load(data.pic)
                .placeholder(R.drawable.ic_default_2)
                .fallback(R.drawable.ic_default_2)
                .error(R.drawable.ic_default_2)
                .into(mImageView);

            return convertView;
        }
    };

    @AfterViews
    public void init() {

        // Inflated against mListView without attaching, so it gets list layout params but enters
        // the list only through addHeaderView below.
        final View headerView = getLayoutInflater().inflate(R.layout.header_market_main, mListView, false);
        headerView.findViewById(R.id.mMoreShopClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommodityListActivity_.intent(getCurrentContext()).start();
            }
        });

        // Logs each touch action and returns false, so the event is not consumed here.
        headerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.v("View1", String.valueOf(event.getAction()));

                return false;
            }
        });

        // 触摸横向分类列表时暂停下拉刷新，松开后恢复
        headerView.findViewById(R.id.mSpaceScrollView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Up, cancel, pointer-up and outside count as a release; every other action, down
                // and move included, counts as touching. Returning false still lets the scroll
                // view handle the event.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                        isTouchingHeader = false;

                        mRefreshView.setPtrHandler(mPtrDefaultHandler2);

                        break;
                    default:
                        isTouchingHeader = true;

                        mRefreshView.setPtrHandler(null);
                        break;
                }

                return false;
            }
        });

        mSpaceListView = (LinearListView) headerView.findViewById(R.id.mSpaceListView);
        mSpaceListView.setOnItemClickListener(onCommoditySpaceItemClick);
        mSpaceListView.setAdapter(mCommoditySpaceAdapter);

        mSpaceListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

        // Header and footer are added before setAdapter, which older Android versions require;
        // passing false keeps the header out of item clicks.
        mListView.addHeaderView(headerView, null, false);
        mListView.addFooterView(new View(getApplicationContext()));

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(onBestCommodityClick);

        // Gestures that move horizontally do not start a pull, and the handler set here is the one
        // the strip's touch listener later removes and restores.
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(mPtrDefaultHandler2);

        // Must exist before loadBestCommodities, which calls show on it; the user cannot cancel
        // it, so it closes only in onEnd.
        mProgressDialog = ProgressDialog.show(this, null, "请稍后...", false, false);

        loadBestCommodities(true);
        loadCommoditySpace();
    }

    @Click(R.id.mSearchShopTextView)
    public void onSearchClick() {
        CommoditySearchActivity_.intent(this).start();
    }

    /**
     * Replaces the strip only when the response is ok and holds at least one space; an error, an
     * empty list or a failed request leaves the current spaces on screen.
     */
    private void loadCommoditySpace() {
        Api<BasicListResult<CommoditySpace>> api = new GoodsSpaceApi();

        api.buildAndExecJsonRequest(new HttpListener<BasicListResult<CommoditySpace>>() {
            @Override
            public void onSuccess(BasicListResult<CommoditySpace> data, Response<BasicListResult<CommoditySpace>>
                    response) {

                if (data.isOk() && (data.data != null && data.data.size() > 0)) {
                    mCommoditySpaceAdapter.clear();
                    mCommoditySpaceAdapter.addAll(data.data);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicListResult<CommoditySpace>> response) {

            }
        });
    }

    /**
     * With refresh true it requests page 1 and clears the list before adding; with false it
     * requests the page after mPageInfo and appends. Example: after page 3 was accepted, load-more
     * asks for page 4, and while mPageInfo is still null it asks for page 1.
     */
    private void loadBestCommodities(final boolean refresh) {

        // Nothing is requested once the activity is destroyed.
        if (isActivityAlive()) {

            int page = 1;
            if (!refresh && mPageInfo != null) {
                page = mPageInfo.getPageNo() + 1;
            }

            mProgressDialog.show();

            Api<BasicPagedListResult<Commodity>> api = new GetGoodsListApi(page, "1");
            api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<Commodity>>() {
                @Override
                public void onSuccess(BasicPagedListResult<Commodity> result, Response<BasicPagedListResult<Commodity>>
                        response) {
                    // Page info comes from every refresh, and from a load-more only when it is ok.
                    if (refresh || result.isOk()) {
                        mPageInfo = result.data;
                    }

                    // A refresh clears the list even when the response is not ok, leaving it empty
                    // until a later good load.
                    if (refresh) {
                        adapter.clear();
                    }

                    if(result.isOk()){
                        adapter.addAll(mPageInfo.data);

                    }
                }

                @Override
                public void onFailure(HttpException error, Response<BasicPagedListResult<Commodity>> response) {
                    // Shows the error toast only when items are already on screen; with an empty
                    // list the failure stays silent.
                    if (!adapter.isEmpty()) {
                        String desc = new HttpExceptionHandler(error).getExceptionDescription();
                        ToastUtils.show(GeneralApplication.instance, desc);
                    }
                }

                @Override
                public void onEnd(Response<BasicPagedListResult<Commodity>> response) {
                    mRefreshView.refreshComplete();
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }
}
