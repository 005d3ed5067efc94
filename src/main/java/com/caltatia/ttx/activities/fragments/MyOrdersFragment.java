/*
 * Lists the user's orders of the type given by the fragment argument, one server page at a time,
 * through GetOrderApi requests. Pull-down refresh, the retry button, onResume and update each
 * reload page 1 and replace the list. Pull-up load more asks for the page after the last one
 * received, which is kept in mPagedResult. Buttons in each order row call onClick, which opens the
 * logistics screen, asks the user to confirm receipt, or opens the review screen, depending on the
 * order's status. Confirming receipt and finishing a review both cast the host to MyOrdersActivity
 * and call its update, so the fragment needs that activity as its host.
 */
package com.caltatia.ttx.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BasicSupportFragment;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.MyOrdersActivity;
import com.caltatia.ttx.activities.ReviewActivity_;
import com.caltatia.ttx.activities.ViewLogisticsActivity_;
import com.caltatia.ttx.activities.adapters.OrderAdapter;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.events.RequestCodes;
import com.caltatia.ttx.models.Order;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.market.ConfirmationOfGoodsReceiptApi;
import com.caltatia.ttx.net.apis.user.GetOrderApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_pull_to_refresh_list)
public class MyOrdersFragment extends BasicSupportFragment implements View.OnClickListener {

    @ViewById
    ConditionLayout mConditionLayout;
    @ViewById
    PtrClassicFrameLayout mRefreshView;
    @ViewById
    ListView mListView;

    @FragmentArg
    MyOrdersActivity.Type mType=MyOrdersActivity.Type.All;

    /**
     * Created in the constructor, so it already exists when init binds it to the list and
     * registers this fragment as the row button listener.
     */
    private OrderAdapter adapter;
    /**
     * The most recent page received. Its pageNo is the base for the next load-more request, and it
     * stays null until the first successful load.
     */
    private BasicPagedListResult.ListWrapper<Order> mPagedResult;
    /**
     * Application context used for toasts raised from network callbacks.
     */
    private Context appContext;
    /**
     * Non-cancellable dialog shown while a receipt confirmation request is running.
     */
    private ProgressDialog mProgressDialog;

    public MyOrdersFragment(){
        super();
        this.adapter=new OrderAdapter();
    }

    @AfterViews
    public void init() {
        appContext=getActivity().getApplicationContext();
        mProgressDialog=new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.wait_a_moment));
        mProgressDialog.setCancelable(false);
        // Row buttons call onClick, which reads the order from the clicked view's tag.
        adapter.setOnHandleButtonClickListener(this);

        mListView.setDivider(getResources().getDrawable(R.color.general_background));
        mListView.setHeaderDividersEnabled(true);
        mListView.setDividerHeight(20);
        mListView.setAdapter(this.adapter);
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        // Both checks are given mListView instead of the content view, so pull and load-more
        // gestures are decided by the list's scroll position.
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
                // A refresh always loads page 1 and replaces the list.
                loadData(true);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Load more appends the page after the last one received.
                loadData(false);
            }
        });
        // The loading state stays until the first response sets the condition to Empty, Successful
        // or BadNetword.
        mConditionLayout.doLoading();
        this.loadData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is fetched again when the user returns from the review
        // or logistics screens.
        loadData(true);
    }

    public void update(){
        this.loadData(true);
    }

    @Override
    public void onClick(View v) {
        Order order=(Order)v.getTag();
        if(v.getId()==R.id.mViewLogisticsButton){
            // An order with no logistics company code only gets a toast and does not open the
            // logistics screen.
            if(TextUtils.isEmpty(order.logisticsCompanyCode)){
                ToastUtils.show(getActivity().getApplicationContext(),"该订单无需物流!");
            }else{
                ViewLogisticsActivity_.intent(this).data(order).start();
            }
        }else{
            // Status 2 leads to receipt confirmation. Statuses 3 and 4 open the review screen for
            // a result. Any other status does nothing.
            switch (order.status){
                case 2://choose take it over
                    choiceTakeOver(order);
                    break;
                case 3:
                case 4://add review
                    if(order.channel==2){
                        ReviewActivity_.intent(this).data(order).startForResult(RequestCodes.REQUEST_REVIEW);
                    }else{
                        ReviewActivity_.intent(this).data(order).startForResult(RequestCodes.REQUEST_REVIEW);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the positive button sends the confirmation request. The negative button just closes the
     * dialog.
     */
    private void choiceTakeOver(final Order order) {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setMessage(String.format("是否确认收货?"));
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                confirmTakeOver(order);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Asks the host to update, then offers to open the review screen. The wording of the message
     * depends on whether the order's channel is 2.
     */
    private void choiceReviewWhileTakeOverSuccessful(final Order order){
        ((MyOrdersActivity)getActivity()).update();
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setMessage(String.format("确认收货成功,是否需要评论该%s",order.channel==2?"商品":"商家"));
        builder.setPositiveButton("去评论", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(order.channel==2){
                    ReviewActivity_.intent(MyOrdersFragment.this).data(order).startForResult(RequestCodes.REQUEST_REVIEW);
                }else{
                    ReviewActivity_.intent(MyOrdersFragment.this).data(order).startForResult(RequestCodes.REQUEST_REVIEW);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void confirmTakeOver(final Order order){
        // Shown before the request starts and dismissed in onEnd.
        this.mProgressDialog.show();
        Api<BasicResult> api=new ConfirmationOfGoodsReceiptApi(order.orderId);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult>() {
            @Override
            public void onSuccess(BasicResult entity, Response<BasicResult> res) {
                // On success the order is removed from the adapter right away and the host
                // refreshes. A server-side rejection only shows the message returned by the
                // server.
                if(entity.isOk()){
                    adapter.remove(order);
                    ((MyOrdersActivity)getActivity()).update();
                    ToastUtils.show(getActivity(),"确认收货成功!");
                }else{
                    ToastUtils.show(appContext, entity.message);
                }
            }
            @Override
            public void onFailure(HttpException e, Response<BasicResult> res) {
                // Transport errors are turned into a readable description and shown as a toast.
                String desc=new HttpExceptionHandler(e).getExceptionDescription();
                ToastUtils.show(appContext,desc);
            }
            @Override
            public void onEnd(Response<BasicResult> res) {
                mProgressDialog.dismiss();
            }
        });
    }

    private void loadData(final boolean refresh) {
        // For example, if the last page received has pageNo 3, load more asks for page 4. A
        // refresh asks for page 1 even when mPagedResult is set, and load more also asks for page
        // 1 before anything has loaded.
        int page=1;
        if(!refresh && mPagedResult!=null){
            page=mPagedResult.pageNo+1;
        }
        Api<BasicPagedListResult<Order>> api=new GetOrderApi(page, mType.value);
        api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<Order>>() {
            @Override
            public void onSuccess(BasicPagedListResult<Order> entity, Response<BasicPagedListResult<Order>> res) {
                if(entity.isOk()){
                    // The list is cleared only after a successful refresh response, so a refresh
                    // that fails keeps the old rows on screen.
                    if(refresh){
                        adapter.clear();
                    }
                    // Replaced on each successful response, so the next page number always follows
                    // the latest page loaded.
                    mPagedResult=entity.data;
                    adapter.addAll(mPagedResult.data);
                }else{
                    ToastUtils.show(appContext,entity.message);
                }
                // The condition is set even when the server reports an error, so the loading state
                // always ends. The views may no longer be bound when the response arrives.
                if (mConditionLayout != null) {
                    if(adapter.isEmpty()){
                        mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                    }else{
                        mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                    }
                }
            }
            @Override
            public void onFailure(HttpException e, Response<BasicPagedListResult<Order>> res) {
                String desc=new HttpExceptionHandler(e).getExceptionDescription();
                // When nothing has loaded yet, the bad-network state takes the place of the list.
                // When rows are already shown, only a toast appears and the rows stay visible.
                if(adapter.isEmpty()){
                    if (mConditionLayout != null) {
                        mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword);
                    }
                }else{
                    ToastUtils.show(appContext, desc);
                }
            }
            @Override
            public void onEnd(Response<BasicPagedListResult<Order>> res) {
                // Stops the pull indicator. The list is hidden when it holds no orders, which
                // leaves the condition layout visible.
                if (mRefreshView != null) {
                    mRefreshView.refreshComplete();
                }
                if (mListView != null) {
                    mListView.setVisibility(adapter.isEmpty()?View.GONE:View.VISIBLE);
                }
            }
        });
    }

    @OnActivityResult(RequestCodes.REQUEST_REVIEW)
    void onActivityResult(int result, final Intent data){
        // Only a review that returns RESULT_OK updates the host. A cancelled review leaves the
        // list as it is.
        if(result== Activity.RESULT_OK){
            ((MyOrdersActivity)getActivity()).update();
        }
    }

    @Click(R.id.mRefreshButton)
    public void onRefreshClick() {
        // Shows the loading state and passes a reload of page 1 to doLoading, together with a 500
        // ms delay.
        this.mConditionLayout.doLoading(new Runnable() {
            @Override
            public void run() {
                loadData(true);
            }
        },500L);
    }
}
