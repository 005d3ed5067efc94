/*
 * Lists the user's messages in pages with pull-to-refresh and load-more, opens a message's details
 * on tap, and marks messages read from the right-hand action. init sets up the pull handler and
 * the adapter, shows loading with pulling off, and starts the first load. loadMessage asks for
 * page 1 on a refresh, or for the page after mPagedResult, and its callbacks fill the adapter and
 * set the condition layout. onEnd re-enables pulling unless the network failed. The details screen
 * is started for a result, and a returned message is marked read in the adapter.
 */
package com.caltatia.ttx.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.dalvanix.framework.context.GeneralApplication;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.MessageAdapter;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.models.Message;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.message.GetMessageApi;
import com.caltatia.ttx.net.apis.user.message.ReadMessageApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_message)
public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewById
    ListView mListView;

    @ViewById
    PtrClassicFrameLayout mRefreshView;

    @ViewById
    ConditionLayout mConditionLayout;

    private MessageAdapter adapter = new MessageAdapter();

    /**
     * Paging info of the last accepted page, read by loadMessage to pick the next page number.
     */
    private BasicPagedListResult.ListWrapper mPagedResult;

    @AfterViews
    public void init() {

        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        // Both checks test mListView instead of the content view the frame passes, so pulling
        // depends on the list's own scroll position.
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
                loadMessage(false, false);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadMessage(true, false);
            }
        });

        adapter = new MessageAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        mConditionLayout.doLoading();
        // Pulling stays off during the first load; onEnd switches it back on.
        mRefreshView.setMode(PtrFrameLayout.Mode.NONE);

        loadMessage(true, true);
    }

    private void loadMessage(final boolean refresh, boolean cacheFirst) {
        // Example: with mPagedResult.pageNo at 3, a load-more asks for page 4. A refresh, or a
        // load-more with no paging info yet, asks for page 1.
        int pageNo = 1;
        if (!refresh && mPagedResult != null) {
            pageNo = mPagedResult.pageNo + 1;
        }
        Api<BasicPagedListResult<Message>> api = new GetMessageApi(pageNo);
        api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<Message>>() {
            @Override
            public void onSuccess(BasicPagedListResult<Message> result, Response<BasicPagedListResult<Message>> response) {
                // A not-ok load-more keeps the paging state. After a refresh with null data the
                // next load-more asks for page 1.
                if (refresh || result.isOk()) {
                    mPagedResult = result.data;
                }
                // The clear runs before adding, so a refresh replaces the rows, while a load-more
                // appends to them.
                if (refresh) {
                    adapter.clear();
                }
                if (result.isOk()) {
                    // An ok result is expected to carry non-null data, since its inner list is
                    // read without a check.
                    adapter.addAll(result.data.data);
                }
                // The condition follows the adapter's total count, not just this page.
                if (adapter.getCount() > 0) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicPagedListResult<Message>> response) {
                String desc = new HttpExceptionHandler(e).getExceptionDescription();
                // BadNetword covers the screen only when no messages are listed. Otherwise the
                // rows stay and the error shows as a toast.
                if (adapter.getCount() == 0) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword);
                } else {
                    ToastUtils.show(GeneralApplication.instance, desc);
                }
            }

            @Override
            public void onEnd(Response<BasicPagedListResult<Message>> response) {
                mRefreshView.refreshComplete();
                // Only a failure with an empty list leaves pulling disabled.
                if (mConditionLayout.getCondition() == ConditionLayout.Condition.BadNetword) {
                    mRefreshView.setMode(PtrFrameLayout.Mode.NONE);
                } else {
                    mRefreshView.setMode(PtrFrameLayout.Mode.BOTH);
                }

                // INVISIBLE hides the list but keeps its layout space, unlike GONE.
                if (adapter.isEmpty()) {
                    mListView.setVisibility(View.INVISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Retry from the condition layout: it shows loading, then runs a fresh page-1 load.
     */
    @Click(R.id.mRefreshTextView)
    public void onRefreshClick() {
        mConditionLayout.doLoading(new Runnable() {
            @Override
            public void run() {
                loadMessage(true, false);
            }
        }, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message msg = adapter.getItem(position);
        // The reply is handled in onActivityResult, which checks only the result code, not this
        // request code.
        MessageDetailsActivity_.intent(this).data(msg).startForResult(1);
    }

    @Override
    public void onRightClick(View v) {
        // The right-hand action of the base screen triggers marking messages read.
        markMessageRead();
    }

    private void markMessageRead() {
        // The on-screen state changes only after a connected reply that is ok. Then the adapter's
        // markAllToRead runs. Failures change nothing visible.
        Api<BasicResult<Object>> api = new ReadMessageApi("");
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<Object>>() {
            @Override
            public void onEnd(Response<BasicResult<Object>> response) {
                if (response.isConnectSuccess()) {
                    BasicResult<Object> result = response.getResult();
                    if (result.isOk()) {
                        adapter.markAllToRead();
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MessageDetailsActivity sets RESULT_OK only with an intent that carries the updated
        // message, so data is non-null on this path.
        if (resultCode == RESULT_OK) {
            Message message = data.getParcelableExtra("data");
            if (message != null) {
                adapter.markMessageToRead(message);
            }
        }
    }
}
