/*
 * Shows the paged comments for the merchant passed in as an extra, with pull-to-refresh at the top
 * and load-more at the bottom. init wires the adapter and the pull handler, hides the list, and
 * starts the first refresh through the condition layout with pulling turned off. loadComment asks
 * CommentApi for page 1 on a refresh, or for the page after the last one received, and its
 * callbacks fill the adapter and set the condition layout to Empty, Successful or BadNetword.
 * onEnd then turns pulling back on unless the network failed. mCommentResult carries the paging
 * state from one call to the next.
 */
package com.caltatia.ttx.activities;

import android.view.View;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.dalvanix.framework.context.GeneralApplication;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.ReviewInShopDetailsAdapter;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.models.CommercialTenantComment;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;
import com.caltatia.ttx.net.apis.mch.CommentApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_shop_review_list)
public class MerchantReviewListActivity extends BaseActivity {


    @ViewById
    ListView mListView;

    @ViewById
    PtrClassicFrameLayout mRefreshView;

    @ViewById
    ConditionLayout mConditionLayout;

    @Extra
    Merchant data;

    private ReviewInShopDetailsAdapter adapter = new ReviewInShopDetailsAdapter();

    /**
     * Paging info of the last ok page. It is null before any load and after a refresh clears it,
     * so the next load asks for page 1.
     */
    private BasicPagedListResult.ListWrapper mCommentResult;


    @AfterViews
    public void init() {

        adapter.setInDetails(true);
        mListView.setAdapter(adapter);
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        // Both checks test mListView rather than the content view the frame passes in, so whether
        // a pull can start depends on the list's own scroll position.
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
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

        // The list stays hidden until onEnd finds rows, so the condition layout is what the user
        // sees first.
        mListView.setVisibility(View.GONE);

        mConditionLayout.doLoading(new Runnable() {
            @Override
            public void run() {
                // Pulling stays off during the first load; onEnd switches it back on.
                mRefreshView.setMode(PtrFrameLayout.Mode.NONE);
                loadComment(true);
            }
        },500);
    }

    private void loadComment(final boolean refresh) {
        // Example: after page 2 was received, a load-more asks for page 3. A refresh, or a
        // load-more before any ok page, asks for page 1.
        int page = 1;
        if (!refresh && mCommentResult != null) {
            page = mCommentResult.pageNo + 1;
        }
        // The merchant extra must be set, since its code selects whose comments are fetched.
        Api<BasicPagedListResult<CommercialTenantComment>> api = new CommentApi(data.code, page, GeneralApplication.PAGE_SIZE);
        api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<CommercialTenantComment>>() {
            @Override
            public void onSuccess(BasicPagedListResult<CommercialTenantComment> result, Response<BasicPagedListResult<CommercialTenantComment>> response) {
                // The clear runs before the isOk check, so a refresh that gets a not-ok result
                // empties the list and shows Empty, and the next load-more starts at page 1.
                if (refresh) {
                    adapter.clear();
                    mCommentResult = null;
                }
                if (result.isOk()) {
                    // A not-ok load-more leaves mCommentResult unchanged, so the next load-more
                    // asks for the same page again.
                    mCommentResult = result.data;
                    adapter.addAll(mCommentResult.data);
                }
                // The condition comes from everything in the adapter, not just this page, so an
                // empty later page still shows Successful.
                if (adapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicPagedListResult<CommercialTenantComment>> response) {
                String desc = new HttpExceptionHandler(e).getExceptionDescription();
                // The full-screen BadNetword state appears only when nothing is listed. Otherwise
                // the rows stay on screen and the error appears as a toast.
                if (adapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword);
                } else {
                    ToastUtils.show(getApplicationContext(), desc);
                }
            }

            @Override
            public void onEnd(Response<BasicPagedListResult<CommercialTenantComment>> response) {
                // onEnd runs after both success and failure, so the pull indicator is always reset
                // here.
                mRefreshView.refreshComplete();
                // Only a failure with an empty list leaves pulling disabled. Every other outcome
                // allows both refresh and load-more.
                if (mConditionLayout.getCondition() == ConditionLayout.Condition.BadNetword) {
                    mRefreshView.setMode(PtrFrameLayout.Mode.NONE);
                } else {
                    mRefreshView.setMode(PtrFrameLayout.Mode.BOTH);
                }
                mListView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }

}
