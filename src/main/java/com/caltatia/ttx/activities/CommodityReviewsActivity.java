/*
 * Shows a paged list of reviews for the goods item whose id arrives as an extra, with pull-down
 * refresh and pull-up load-more. init wires the adapter and pull handler, then lets
 * mConditionLayout show loading and, after 500 ms, requests page 1 with pulling switched off.
 * loadComment picks the page from the last result stored in mCommentResult and fills the adapter.
 * Its callbacks set mConditionLayout to Empty, Successful or BadNetword. onEnd re-enables pulling
 * in both directions only when that condition is not BadNetword. The retry view reloads page 1 the
 * same way.
 */
package com.caltatia.ttx.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.CommodityReviewAdapter;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.models.GoodsComment;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;
import com.caltatia.ttx.net.apis.market.GetGoodsCommentApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_shop_review_list)
public class CommodityReviewsActivity extends BaseActivity {

    /**
     * Goods id passed to GetGoodsCommentApi on every request.
     */
    @Extra
    String id;
    private CommodityReviewAdapter adapter = new CommodityReviewAdapter();
    @ViewById
    ConditionLayout mConditionLayout;
    @ViewById
    ListView mListView;
    @ViewById
    PtrClassicFrameLayout mRefreshView;
    /**
     * Last successful page result; null until the first ok response, and it drives the next
     * load-more page number.
     */
    private BasicPagedListResult.ListWrapper<GoodsComment> mCommentResult;

    @AfterViews
    public void init() {
        mListView.setAdapter(adapter);
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Both checks test mListView's scroll position instead of the content view the
                // frame passes in.
                return super.checkCanDoRefresh(frame, mListView, header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadComment(false);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadComment(true);
            }
        });

        mConditionLayout.doLoading(new Runnable() {
            @Override
            public void run() {
                // Pulling stays off during the first load; onEnd turns it back on unless the load
                // ended in BadNetword.
                mRefreshView.setMode(PtrFrameLayout.Mode.NONE);
                loadComment(true);
            }
        },500);
    }

    private void loadComment(final boolean refresh) {

        // Example: after page 3 loaded, load-more asks for page 4; a refresh, or a load-more
        // before any ok result, asks for page 1.
        int page = 1;
        if (!refresh && mCommentResult != null) {
            page = mCommentResult.pageNo + 1;
        }

        Api<BasicPagedListResult<GoodsComment>> api = new GetGoodsCommentApi(id, page);
        api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<GoodsComment>>() {

            @Override
            public void onSuccess(BasicPagedListResult<GoodsComment> result, Response<BasicPagedListResult<GoodsComment>> response) {
                // Clearing happens before the isOk check, so a refresh answered with a non-ok
                // result leaves the list empty and shows the Empty state.
                if (refresh) {
                    adapter.clear();
                }
                if (result.isOk()) {
                    // Only ok results advance mCommentResult, so a failed load-more asks for the
                    // same page again next time.
                    mCommentResult = result.data;
                    adapter.addAll(mCommentResult.data);
                }

                if (adapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Empty, "该商品暂无评论");
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicPagedListResult<GoodsComment>> response) {
                HttpExceptionHandler exceptionHandler = new HttpExceptionHandler(e);
                String desc = exceptionHandler.getExceptionDescription();

                // With nothing listed the error takes over the whole screen; with items already
                // shown they stay and only a toast with the error description appears.
                if (adapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword);
                } else {
                    ToastUtils.show(getApplicationContext(), desc);
                }
            }

            @Override
            public void onEnd(Response<BasicPagedListResult<GoodsComment>> response) {
                // Ends the pull animation whether the request succeeded or failed.
                mRefreshView.refreshComplete();

                ViewGroup.LayoutParams params = mListView.getLayoutParams();

                // Once there are items the list height is switched to WRAP_CONTENT, and only when
                // it differs, to avoid a needless layout pass.
                if (!adapter.isEmpty() && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mListView.setLayoutParams(params);
                }

                // Reads the condition set by onFailure; in BadNetword both pull directions stay
                // off, so only the retry view can reload.
                if (mConditionLayout.getCondition() == ConditionLayout.Condition.BadNetword) {
                    mRefreshView.setMode(PtrFrameLayout.Mode.NONE);
                } else {
                    mRefreshView.setMode(PtrFrameLayout.Mode.BOTH);
                }
            }
        });
    }

    @Click(R.id.failed_condition)
    public void onRefreshClick() {
        // Pull mode is not reset here because onEnd already left it at NONE after the BadNetword
        // state.
        mConditionLayout.doLoading(new Runnable() {
            @Override
            public void run() {
                loadComment(true);
            }
        },500);
    }
}
