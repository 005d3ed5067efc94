/*
 * Shows one of four kinds of wallet history as a paged list with pull-to-refresh at the top and
 * load-more at the bottom. The kind comes from mType, and loadData dispatches to the matching
 * loader. Each loader requests page 1 on refresh, or the page after mPagedResult's on load-more.
 * Its listener fills the shared adapter, sets the condition layout to Empty, Successful or
 * BadNetword, and then re-enables or disables pulling. mPagedResult and the adapter are shared by
 * all four loaders, so whichever response arrived last sets the next page number.
 */
package com.caltatia.ttx.activities.fragments;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BasicSupportFragment;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.WalletDynamicActivity;
import com.caltatia.ttx.activities.adapters.WalletDynamicAdapter;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.models.BalancePayRecord;
import com.caltatia.ttx.models.FeedbackRecord;
import com.caltatia.ttx.models.RecommendEarnings;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.models.WithdrawRecord;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;
import com.caltatia.ttx.net.apis.user.recommendProfit.GetRecommendProfitApi;
import com.caltatia.ttx.net.apis.user.wallet.BalancePayApi;
import com.caltatia.ttx.net.apis.user.wallet.FeedbackRecordApi;
import com.caltatia.ttx.net.apis.user.wallet.WithdrawRecordApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_pull_to_refresh_list)
public class WalletDynamicFragment extends BasicSupportFragment {

    @ViewById
    PtrClassicFrameLayout mRefreshView;

    @ViewById
    ListView mListView;

    @ViewById
    ConditionLayout mConditionLayout;

    /**
     * Chooses which record list is loaded. Only BALANCE_PAY starts loading by itself in init; the
     * other kinds wait for an outside call to loadData(refresh, type).
     */
    @FragmentArg
    Type mType;

    @AfterViews
    public void init() {
        // The application context is kept so the toasts in the network callbacks don't use the
        // activity itself. It is only set here, so init must run before any failure toast.
        appContext = getActivity().getApplicationContext();

        // Tells the adapter the row kind before the list is bound, so the first rows it draws
        // match mType.
        adapter.setType(mType);
        mListView.setAdapter(adapter);
        mListView.setBackgroundResource(R.drawable.shape_white_bg_and_border);
        // The cast assumes the list sits directly in a FrameLayout in
        // fragment_pull_to_refresh_list. The margin of 20 is raw pixels, not dp.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mListView.getLayoutParams();
        params.topMargin = 20;
        mListView.setLayoutParams(params);
        mListView.setPadding(0, 1, 0, 1);
        mListView.setDividerHeight(0);
        // The list starts hidden while the condition layout shows its loading state.
        mListView.setVisibility(View.INVISIBLE);

        // Keys the header's last-update time to this fragment, so each fragment instance keeps its
        // own time.
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        // Horizontal drags are not taken as pulls.
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Passes mListView instead of the wrapped content view, so the list's own scroll
                // position decides whether the bottom pull may start.
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A top pull reloads from page 1 and replaces the rows.
                loadData(true);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // A bottom pull appends the next page.
                loadData(false);
            }
        });
        mConditionLayout.doLoading();

        // The other types do nothing here and stay in the loading state until a caller picks a
        // type.
        if (mType == Type.BALANCE_PAY)
            loadData(true);
    }

    /**
     * Lets the host switch the kind on an existing fragment. The type is stored and pushed to the
     * adapter before dispatch, so rows from the next response are drawn as the new kind.
     * mPagedResult is not reset, so a later load-more continues from the previous response's page
     * number.
     */
    public void loadData(boolean refresh, Type mType) {
        this.mType = mType;
        adapter.setType(mType);
        loadData(refresh);
    }
    private void loadData(boolean refresh) {
        // With no type set, no request is made and the condition layout stays as it was.
        if (this.mType != null) {
            switch (this.mType) {
                case BALANCE_PAY:
                    loadBalancePayRecord(refresh);
                    break;

                case RECOMMEND_INCOME:
                    loadMchRecommendIncomeRecord(refresh);
                    break;

                case BACK_CASH_EVERYDAY:
                    loadBackCashRecord(refresh);
                    break;

                case WITHDRAW:
                    loadWithdrawRecord(refresh);
                    break;
            }
        }
    }

    private Context appContext;

    private WalletDynamicAdapter adapter = new WalletDynamicAdapter();
    /**
     * Holds the last response's paging data. Its pageNo is the base for the next load-more. It is
     * null until the first success.
     */
    private BasicPagedListResult.ListWrapper mPagedResult;

    public void loadBalancePayRecord(final boolean refresh) {
        int pageNo = 1;
        // Example: if the last response reported pageNo 3, load-more asks for page 4. A refresh,
        // or a load-more before any response, asks for page 1.
        if (!refresh && mPagedResult != null) pageNo = mPagedResult.pageNo + 1;

        Api<BasicPagedListResult<BalancePayRecord>> api = new BalancePayApi(pageNo);

        api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<BalancePayRecord>>() {
            @Override
            public void onSuccess(BasicPagedListResult<BalancePayRecord> t, Response<BasicPagedListResult<BalancePayRecord>> response) {
                // This is stored before isOk is checked, so a response that is not OK still sets
                // the base for the next page number.
                mPagedResult = t.data;

                // Clearing happens even when the response is not OK. A failed refresh at the
                // server then leaves no rows and shows Empty.
                if (refresh) adapter.clear();
                if (t.isOk())
                    adapter.addAll(mPagedResult.data);

                if (adapter.isEmpty()) {
                    if (mConditionLayout != null)
                        mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                } else {
                    if (mConditionLayout != null)
                        mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicPagedListResult<BalancePayRecord>> response) {
                String desc = new HttpExceptionHandler(e).getExceptionDescription();

                if (adapter.isEmpty()) {
                    if (mConditionLayout != null) {
                        // No rows to show, so the whole area switches to the network-error state
                        // with the description from HttpExceptionHandler.
                        mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword, desc);
                    }
                } else {
                    if (mConditionLayout != null) {
                        // Rows already loaded stay visible, and the error only appears as a toast.
                        mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                        ToastUtils.show(appContext, desc);
                    }
                }
            }

            @Override
            public void onEnd(Response<BasicPagedListResult<BalancePayRecord>> response) {
                // mConditionLayout is checked for null before mRefreshView is used, so no UI is
                // touched when the view field is null.
                if (mConditionLayout != null) {
                    mRefreshView.refreshComplete();

                    // Decided from the condition left by the success or failure callback. In
                    // BadNetword both pulls are switched off, so retrying goes through the btn_ok
                    // click. Any other state allows pulling from both ends.
                    if (mConditionLayout.getCondition() == ConditionLayout.Condition.BadNetword) {
                        mRefreshView.setMode(PtrFrameLayout.Mode.NONE);
                    } else {
                        mRefreshView.setMode(PtrFrameLayout.Mode.BOTH);
                    }
                }
            }
        });
    }

    /**
     * Same flow as loadBalancePayRecord, but for recommendation earnings. The second argument to
     * GetRecommendProfitApi is always the empty string here.
     */
    private void loadMchRecommendIncomeRecord(final boolean refresh) {
        int pageNo = 1;
        if (!refresh && mPagedResult != null) pageNo = mPagedResult.pageNo + 1;

        Api<BasicPagedListResult<RecommendEarnings>> api = new GetRecommendProfitApi(pageNo, "");
        api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<RecommendEarnings>>() {
            @Override
            public void onSuccess(BasicPagedListResult<RecommendEarnings> t, Response<BasicPagedListResult<RecommendEarnings>> response) {
                // As in the other loaders, this overwrites the shared paging state whether or not
                // the response is OK.
                mPagedResult = t.data;

                if (refresh) adapter.clear();
                if (t.isOk())
                    adapter.addAll(mPagedResult.data);

                if (adapter.isEmpty()) {
                    if (mConditionLayout != null)
                        mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                } else {
                    if (mConditionLayout != null)
                        mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicPagedListResult<RecommendEarnings>> response) {
                String desc = new HttpExceptionHandler(e).getExceptionDescription();

                if (adapter.isEmpty()) {
                    if (mConditionLayout != null) {
                        mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword, desc);
                    }
                } else {
                    if (mConditionLayout != null) {
                        mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                        ToastUtils.show(appContext, desc);
                    }
                }
            }

            @Override
            public void onEnd(Response<BasicPagedListResult<RecommendEarnings>> response) {
                if (mConditionLayout != null) {
                    mRefreshView.refreshComplete();


                    if (mConditionLayout.getCondition() == ConditionLayout.Condition.BadNetword) {
                        mRefreshView.setMode(PtrFrameLayout.Mode.NONE);
                    } else {
                        mRefreshView.setMode(PtrFrameLayout.Mode.BOTH);
                    }
                }
            }
        });
    }

    /**
     * Loads the back-cash list through FeedbackRecordApi. Unlike the first two loaders, a refresh
     * also resets an unread counter, and on failure BadNetword is set without a description.
     */
    private void loadBackCashRecord(final boolean refresh) {
        int pageNo = 1;
        if (!refresh && mPagedResult != null) pageNo = mPagedResult.pageNo + 1;

        Api<BasicPagedListResult<FeedbackRecord>> api = new FeedbackRecordApi(pageNo);
        api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<FeedbackRecord>>() {
            @Override
            public void onSuccess(BasicPagedListResult<FeedbackRecord> t, Response<BasicPagedListResult<FeedbackRecord>> response) {
                mPagedResult = t.data;

                // A refresh of this list clears the unread feedback count and asks the host
                // activity, while the fragment is still attached, to redraw its unread flags. That
                // cast requires the host to be a WalletDynamicActivity.
                if (refresh) {
                    adapter.clear();
                    // User.load() is called twice, once for the null check and once for the
                    // update. Any exception while reaching the unread counts is ignored, so a
                    // missing count object does not stop the rows from loading.
                    if (User.load() != null) {
                        try {
                            User.load().getUnreadMsgCountVo().setFeedbackCount(0);
                        } catch (Exception e) {
                        }
                        if (getActivity() != null)
                            ((WalletDynamicActivity) getActivity()).notifyUnreadFlagRefresh();
                    }
                }
                if (t.isOk())
                    adapter.addAll(mPagedResult.data);

                // Empty versus Successful is decided by the row count after any clear and append,
                // so a load-more that adds nothing still shows Successful while earlier rows
                // remain.
                if (mConditionLayout != null) {
                    if (adapter.getCount() > 0)
                        mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                    else
                        mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicPagedListResult<FeedbackRecord>> response) {
                if (mConditionLayout != null) {
                    String desc = new HttpExceptionHandler(e).getExceptionDescription();

                    // With rows present the condition is left unchanged and only a toast is shown,
                    // so the list stays usable.
                    if (adapter.getCount() == 0) {
                        if (mConditionLayout != null) {
                            mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword);
                        }
                    } else {
                        ToastUtils.show(appContext, desc);
                    }
                }
            }

            @Override
            public void onEnd(Response<BasicPagedListResult<FeedbackRecord>> response) {
                // refreshComplete is guarded on mRefreshView here, but the mode change below only
                // checks mConditionLayout before using mRefreshView.
                if (mRefreshView != null)
                    mRefreshView.refreshComplete();

                if (mConditionLayout != null) {
                    if (mConditionLayout.getCondition() == ConditionLayout.Condition.BadNetword) {
                        mRefreshView.setMode(PtrFrameLayout.Mode.NONE);
                    } else {
                        mRefreshView.setMode(PtrFrameLayout.Mode.BOTH);
                    }
                }
            }
        });
    }

    /**
     * Loads withdrawal records. The flow matches loadBackCashRecord, except that a refresh resets
     * the withdraw unread count.
     */
    private void loadWithdrawRecord(final boolean refresh) {

        int pageNo = 1;
        if (!refresh && mPagedResult != null) pageNo = mPagedResult.pageNo + 1;

        Api<BasicPagedListResult<WithdrawRecord>> api = new WithdrawRecordApi(pageNo);
        api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<WithdrawRecord>>() {
            @Override
            public void onSuccess(BasicPagedListResult<WithdrawRecord> t, Response<BasicPagedListResult<WithdrawRecord>> response) {
                mPagedResult = t.data;

                if (refresh) {
                    adapter.clear();
                    if (User.load() != null) {
                        try {
                            // Same ignored-exception pattern as the feedback count. The host cast
                            // below needs the fragment to be hosted by WalletDynamicActivity.
                            User.load().getUnreadMsgCountVo().setWithdrawCount(0);
                        } catch (Exception e) {
                        }
                        if (getActivity() != null)
                            ((WalletDynamicActivity) getActivity()).notifyUnreadFlagRefresh();
                    }
                }
                if (t.isOk())
                    adapter.addAll(mPagedResult.data);

                if (mConditionLayout != null) {
                    if (adapter.getCount() > 0)
                        mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                    else
                        mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicPagedListResult<WithdrawRecord>> response) {
                if (mConditionLayout != null) {
                    String desc = new HttpExceptionHandler(e).getExceptionDescription();

                    if (adapter.getCount() == 0) {
                        // The error state is set without the description, which is shown only as a
                        // toast when rows already exist.
                        mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword);
                    } else {
                        ToastUtils.show(appContext, desc);
                    }
                }
            }

            @Override
            public void onEnd(Response<BasicPagedListResult<WithdrawRecord>> response) {
                // Finishing the pull animation and choosing the mode both depend on
                // mConditionLayout being non-null, as in the balance and earnings loaders.
                if (mConditionLayout != null) {
                    mRefreshView.refreshComplete();

                    if (mConditionLayout.getCondition() == ConditionLayout.Condition.BadNetword) {
                        mRefreshView.setMode(PtrFrameLayout.Mode.NONE);
                    } else {
                        mRefreshView.setMode(PtrFrameLayout.Mode.BOTH);
                    }
                }
            }
        });

    }

    /**
     * The retry button, reachable when pulling is off after BadNetword. It shows the loading state
     * and runs a fresh page-1 load of the current type after a 500 ms delay.
     */
    @Click(R.id.btn_ok)
    public void onRefreshClick() {
        mConditionLayout.doLoading(new Runnable() {
            @Override
            public void run() {
                loadData(true);
            }
        }, 500);
    }

    /**
     * The four record kinds this fragment can list, each carrying an integer code. No code in this
     * class reads that code.
     */
    public enum Type {
        BALANCE_PAY(2), RECOMMEND_INCOME(3), BACK_CASH_EVERYDAY(4), WITHDRAW(5);
        public int value;

        Type(int value) {
            this.value = value;
        }
    }

}
