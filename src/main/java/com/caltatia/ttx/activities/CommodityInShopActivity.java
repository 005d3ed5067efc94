/*
 * Lists the commodities of the shop whose id arrives as an extra, with pull-down reloading page 1
 * and pull-up loading the next page. mPagedResult keeps the last page's metadata so loadData can
 * compute the next page number, while the adapter accumulates items across pages. ConditionLayout
 * shows a success, empty or bad-network state, and the list stays hidden while the adapter is
 * empty. The right title text opens the general commodity list.
 */
package com.caltatia.ttx.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.Application;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.ShopCommodityAdapter;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.activities.widgets.WhiteTitleBar;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;
import com.caltatia.ttx.net.apis.mch.GetGoodsApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_general_refresh)
public class CommodityInShopActivity extends BaseActivity {
    @ViewById
    WhiteTitleBar mTitleBar;
    @ViewById
    PtrClassicFrameLayout mRefreshView;
    @ViewById
    ListView mListView;
    @ViewById
    ConditionLayout mConditionLayout;

    /**
     * Shop id sent with every page request.
     */
    @Extra
    String id;

    private BasicPagedListResult.ListWrapper mPagedResult;
    private ShopCommodityAdapter adapter = new ShopCommodityAdapter();

    @AfterViews
    public void init() {
        mTitleBar.setTitleText("商品列表");
        mTitleBar.setRightText("逛逛商场");
        mTitleBar.setRightTextVisible(View.VISIBLE);
        mTitleBar.setRightTextColor(R.color.general_orange_text_or_border);

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count list header views, so they are subtracted to index the adapter.
                CommodityDetailsActivity_.intent(getCurrentContext()).data(adapter.getItem(position - mListView.getHeaderViewsCount())).start();
            }
        });
        mListView.setDividerHeight(0);

        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadData(false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Judges against mListView rather than the content view the layout passes, so a
                // pull starts only when the list itself is at its top or bottom.
                return super.checkCanDoRefresh(frame, mListView, header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }
        });
        // Hidden until the first load; onEnd shows it once the adapter holds items.
        mListView.setVisibility(View.GONE);
        loadData(true);
    }

    private void loadData(final boolean refresh) {
        // A refresh always asks for page 1; a load-more after page 3 asks for page 4, and before
        // any page has loaded it asks for page 1.
        int pageNo = 1;
        if (!refresh && mPagedResult != null) {
            pageNo = mPagedResult.pageNo + 1;
        }
        Api<BasicPagedListResult<Commodity>> api = new GetGoodsApi(id, pageNo);
        api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<Commodity>>() {

            @Override
            public void onSuccess(BasicPagedListResult<Commodity> result, Response<BasicPagedListResult<Commodity>> response) {
                // A not-ok load-more keeps the paging state; after a refresh a null data makes the
                // next load-more ask for page 1.
                if (refresh || result.isOk()) {
                    mPagedResult = result.data;
                }
                if (refresh) {
                    // A refresh clears the items even when the result is not ok, so such a refresh
                    // ends in the Empty state.
                    adapter.clear();
                }
                if (result.isOk()) {
                    adapter.addAll(result.data.data);
                }
                if (adapter.getCount() > 0) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicPagedListResult<Commodity>> response) {
                String desc = new HttpExceptionHandler(e).getExceptionDescription();
                // With nothing shown, a failure switches to the bad-network state; with items
                // already listed, only a toast appears and the items stay.
                if (adapter.getCount() == 0) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword);
                } else {
                    ToastUtils.show(Application.instance, desc);
                }
            }

            @Override
            public void onEnd(Response<BasicPagedListResult<Commodity>> response) {
                // Ends whichever indicator is active, refresh or load-more, after success or
                // failure alike.
                mRefreshView.refreshComplete();
                mListView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onRightClick(View v) {
        CommodityListActivity_.intent(this).start();
    }
}
