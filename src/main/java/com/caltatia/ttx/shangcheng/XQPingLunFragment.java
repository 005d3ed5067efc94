/*
 * Shows a paged list of GoodsComment for the goods set by setId. Pull-down reloads from page 1 and
 * pull-up appends the next page. onCreateView wires the list, the pull handler and a
 * ConditionLayout, whose loading runnable makes the first request with pulling turned off.
 * loadComment picks the page number from the last successful result and fills the shared adapter.
 * When the request ends, it sets the empty, error or success state and turns pulling back on
 * unless the state is BadNetword.
 */
package com.caltatia.ttx.shangcheng;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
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

public class XQPingLunFragment extends Fragment {
    private PtrClassicFrameLayout mRefreshView;
    private ConditionLayout mConditionLayout;
    private ListView mListView;
    private CommodityReviewAdapter adapter = new CommodityReviewAdapter();
    /**
     * Last successful page result; its pageNo decides which page load-more asks for, and failures
     * leave it unchanged.
     */
    private BasicPagedListResult.ListWrapper mCommentResult;
    /**
     * Sent with every request, so setId must be called before the first load starts.
     */
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qx_pingjia, container, false);
        mRefreshView = (PtrClassicFrameLayout) view.findViewById(R.id.mRefreshView);
        mConditionLayout = (ConditionLayout) view.findViewById(R.id.mConditionLayout);
        mListView = (ListView) view.findViewById(R.id.mListView);
        mListView.setAdapter(adapter);
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Passes mListView instead of the given content, so the pull checks follow the
                // list's scroll position; the load-more check below does the same.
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
                // Pulling is switched off while the first load runs; onEnd switches it back on.
                mRefreshView.setMode(PtrFrameLayout.Mode.NONE);
                loadComment(true);
            }
        }, 500);

        return view;

    }

    private void loadComment(final boolean refresh) {
        // Refresh always asks for page 1; load-more asks for one past the last loaded page, e.g.
        // pageNo 3 gives page 4, and falls back to page 1 when nothing has loaded yet.
        int pageIndex = 1;

        if (!refresh && mCommentResult != null) {
            pageIndex = mCommentResult.pageNo + 1;
        }

        Api<BasicPagedListResult<GoodsComment>> api = new GetGoodsCommentApi(id, pageIndex);
        api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<GoodsComment>>() {
            @Override
            public void onSuccess(BasicPagedListResult<GoodsComment> commentBasicPagedListResult, Response<BasicPagedListResult<GoodsComment>> response) {
                // The list is cleared before the status check, so a refresh answered with a non-ok
                // result empties the list and leads to the empty state below.
                if (refresh) {
                    adapter.clear();
                }

                if (commentBasicPagedListResult.isOk()) {
                    mCommentResult = commentBasicPagedListResult.data;
                    adapter.addAll(mCommentResult.data);
                }

                // The state follows everything in the adapter, not just this page, so an empty
                // extra page keeps the Successful state.
                if (adapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Empty, "该商品暂无评论");
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicPagedListResult<GoodsComment>> response) {
                String desc = new HttpExceptionHandler(e).getExceptionDescription();
                // With no items the whole area shows the BadNetword state; with items already
                // shown, only a toast appears and the items stay.
                if (adapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword);
                } else {
                    ToastUtils.show(getActivity().getApplicationContext(), desc);
                }
            }

            @Override
            public void onEnd(Response<BasicPagedListResult<GoodsComment>> response) {
                // Ends the pull animation each time a request finishes, whether it succeeded or
                // failed.
                mRefreshView.refreshComplete();
                ViewGroup.LayoutParams lp = mListView.getLayoutParams();
                // Once items exist the list height is set to WRAP_CONTENT, and it is set only when
                // it differs.
                if (!adapter.isEmpty() && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mListView.setLayoutParams(lp);
                }

                // Pulling stays off in the BadNetword state and is enabled in both directions
                // otherwise.
                if (mConditionLayout.getCondition() == ConditionLayout.Condition.BadNetword) {
                    mRefreshView.setMode(PtrFrameLayout.Mode.NONE);
                } else {
                    mRefreshView.setMode(PtrFrameLayout.Mode.BOTH);
                }
            }
        });
    }
}
