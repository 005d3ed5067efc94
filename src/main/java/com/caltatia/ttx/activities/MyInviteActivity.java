/*
 * Shows the income earned from invited shops, one page at a time, filtered by a shop chosen from a
 * drop-down list whose first entry covers all shops. Loading runs in two stages:
 * loadMyRecommendMch fills the shop list, then loadMchRecommendIncome fetches income pages for the
 * selected shop. Pull-to-refresh asks for page 1, and pull-up asks for the page after the one held
 * in mPagedResult. ConditionLayout shows the loading, empty, no-invite and network-error states,
 * and its button repeats whichever stage is still due. A bottom dialog shares an invite title and
 * link fetched by loadInviteInfo.
 */
package com.caltatia.ttx.activities;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.InviteIncomeAdapter;
import com.caltatia.ttx.activities.adapters.InviteShopAdapter;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.models.MyRecommendMch;
import com.caltatia.ttx.models.RecommendEarnings;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.BasicPagedListResult;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.GetRecomendInfo;
import com.caltatia.ttx.net.apis.user.recommendProfit.GetRecommendMchApi;
import com.caltatia.ttx.net.apis.user.recommendProfit.GetRecommendProfitApi;
import com.caltatia.ttx.utils.UMShare;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.autolayout.utils.AutoUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

// 我邀请的
@EActivity(R.layout.activity_my_invite)
public class MyInviteActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    @ViewById
    ConditionLayout mConditionLayout;

    @ViewById
    PtrClassicFrameLayout mRefreshView;

    @ViewById
    ListView mListView;

    @ViewById
    ListView mShopListView;

    @ViewById
    TextView mIncomeMoney;

    @ViewById
    TextView mInvitedShopName;

    @ViewById
    View mContentContainer;

    @ViewById
    View mBottomContainer;

    @ViewById
    View mInviteShopContainer;

    @ViewById
    View mDialogTop;

    /**
     * Income rows for the current shop; a refresh clears them and each successful page appends to
     * them.
     */
    private InviteIncomeAdapter adapter = new InviteIncomeAdapter();

    /**
     * Shop choices for the picker; a count of 1 means only the all-shops entry is present, which
     * the code treats as no shops loaded yet.
     */
    private InviteShopAdapter mInviteShopAdapter = new InviteShopAdapter();

    /**
     * The all-shops entry; it is added first whenever the shop list is built, so it sits at
     * position 0.
     */
    private MyRecommendMch all = new MyRecommendMch("", "所有");

    /**
     * Shop whose income is shown; it starts on the all-shops entry and changes only through
     * onItemClick.
     */
    private MyRecommendMch selected = all;

    /**
     * Last income page stored by loadMchRecommendIncome; it supplies the next page number, the
     * last-page flag and the total amount shown.
     */
    private BasicPagedListResult.ListWrapper mPagedResult;

    /**
     * Filled by loadInviteInfo and read by the share listener; both stay null until that request
     * succeeds.
     */
    private String inviteTitle, inviteUrl;

    @AfterViews
    public void init(){
        mListView.setAdapter(adapter);

        // The listener stays registered, so the check runs on every layout pass. Example: with a
        // 1000 px container, a 120 px bottom bar and a 950 px list, 950 exceeds 880, so the list
        // gets 120 px of bottom padding and its last rows can scroll clear of the bar.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(mListView.getHeight() > (mContentContainer.getHeight() - mBottomContainer.getHeight())){
                    mListView.setPadding(mListView.getPaddingLeft(),mListView.getPaddingTop(),mListView.getPaddingRight(), mBottomContainer.getHeight());
                }
            }
        });


        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Passes mListView instead of the given content view, so the pull decisions depend
                // on the list's scroll position.
                return super.checkCanDoRefresh(frame, mListView, header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // With only the all-shops entry, the shop list is fetched again instead of income;
                // loadMyRecommendMch then loads income itself if shops arrive.
                if(mInviteShopAdapter.getCount()==1){
                    loadMyRecommendMch();
                } else {
                    loadMchRecommendIncome(selected, false);
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if(mInviteShopAdapter.getCount()==1){
                    loadMyRecommendMch();
                } else {
                    loadMchRecommendIncome(selected, true);
                }
            }
        });
        mShopListView.setOnItemClickListener(this);
        mShopListView.setAdapter(mInviteShopAdapter);
        mInviteShopAdapter.add(all);
        // Shows the loading state, then starts the shop-list and invite-info requests; the share
        // dialog is built here so that OnInviteClick finds it ready.
        mConditionLayout.doLoading();
        loadMyRecommendMch();
        loadInviteInfo();
        initShareDialogPlus();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the shop picker is open, a touch whose screen Y falls above or below the shop list
        // closes the picker and is consumed. Example: with the list top at 300 px and a height of
        // 400 px, Y 250 or 750 closes it, while Y 500 falls through.
        if(mInviteShopContainer.getVisibility()==View.VISIBLE){
            int [] location = new int[2];
            mShopListView.getLocationOnScreen(location);
            if(event.getRawY() < location[1] || event.getRawY() > location[1] + mShopListView.getHeight()){
                onShopClick(null);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    // 点击选择邀请店铺
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mInviteShopContainer.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out_center);
        anim.setDuration(200L);
        mInviteShopContainer.startAnimation(anim);
        selected = mInviteShopAdapter.getItem(position);
        mInvitedShopName.setText(selected.mchName);
        // autoRefresh leads to onRefreshBegin, which loads page 1 of the chosen shop's income,
        // because the list then holds more than one entry.
        mRefreshView.autoRefresh();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open shop picker first; the activity handles back only when the picker is
        // closed.
        if(mInviteShopContainer.getVisibility() == View.VISIBLE){
            mInviteShopContainer.setVisibility(View.GONE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out_center);
            anim.setDuration(200L);
            mInviteShopContainer.startAnimation(anim);
        } else {
            super.onBackPressed();
        }
    }

    // 点击选择邀请店铺
    public void onShopClick(View v){
        if(mInviteShopContainer.getVisibility() == View.VISIBLE){
            // Any running animation is cancelled first, and the toggle depends only on the current
            // visibility, so a second tap reverses the picker right away.
            mInviteShopContainer.clearAnimation();
            mInviteShopContainer.setVisibility(View.GONE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.shrink_fade_out_app);
            mInviteShopContainer.startAnimation(anim);
        } else {
            mInviteShopContainer.clearAnimation();
            mInviteShopContainer.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.grow_fade_in_app);
            mInviteShopContainer.startAnimation(anim);
        }
    }

    @Override
    public void onRightClick(View v) {
        // Opens a web page with the invite rule description, titled from a string resource.
        WebDescriptionActivity_.intent(this)
                .titleNameRes(R.string.invite_rule_description)
                .url("http://www.invite-host.example/html5/forapp/introduce-notice.html")
                .start();
    }

    private void loadInviteInfo(){
        Api<BasicResult<HashMap<String,String>>> api = new GetRecomendInfo();
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<HashMap<String,String>>>(){
            @Override
            public void onSuccess(BasicResult<HashMap<String, String>> result, Response<BasicResult<HashMap<String, String>>> response) {
                // Only an ok result sets the title and link; other results leave them as they
                // were.
                if(result.isOk()){
                    HashMap<String,String> data = result.data;
                    inviteTitle = data.get("title");
                    inviteUrl = data.get("url");
                }
            }
        });
    }

    // 加载我邀请的店铺列表
    private void loadMyRecommendMch(){
        Api<BasicListResult<MyRecommendMch>> api = new GetRecommendMchApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicListResult<MyRecommendMch>>(){
            @Override
            public void onSuccess(BasicListResult<MyRecommendMch> result, Response<BasicListResult<MyRecommendMch>> response) {
                if(result.isOk()){
                    // The list is rebuilt from scratch with the all-shops entry first, so repeated
                    // loads never duplicate shops.
                    mInviteShopAdapter.clear();
                    mInviteShopAdapter.add(all);
                    mInviteShopAdapter.addAll(result.data);

                    // If nothing beyond the all-shops entry arrives, the no-invite state shows and
                    // no income request is made; otherwise income for the selected shop loads from
                    // page 1.
                    if(mInviteShopAdapter.getCount() == 1){
                        mConditionLayout.setCondition(ConditionLayout.Condition.NoInvited);
                        mRefreshView.refreshComplete();
                    } else {
                        loadMchRecommendIncome(selected, true);
                    }
                } else {
                    // A not-ok answer ends the pull and shows either Empty or the existing rows,
                    // depending on whether income rows are already loaded.
                    mRefreshView.refreshComplete();
                    if (adapter.isEmpty()) {
                        mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                    } else {
                        mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicListResult<MyRecommendMch>> response) {
                mRefreshView.refreshComplete();
                String desc = new HttpExceptionHandler(e).getExceptionDescription();
                // With no rows yet, the error fills the screen; with rows, they stay visible and
                // the error appears only as a toast.
                if (adapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword, desc);
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                    ToastUtils.show(getApplicationContext(), desc);
                }
            }
        });
    }

    // 加载推广收益信息
    private void loadMchRecommendIncome(MyRecommendMch mch, final boolean isRefresh){
        // A refresh always asks for page 1. Loading more asks for the stored page plus 1, so after
        // page 2 it asks for 3, and nothing after the last page. With no stored page it also asks
        // for 1.
        int pageNo = 1;
        if(!isRefresh){
            if(mPagedResult!=null){
                // On the last page no request is made, so the pull is ended here rather than in
                // onEnd.
                if(mPagedResult.isLastPage()){
                    ToastUtils.show(getApplicationContext(), R.string.no_more);
                    mRefreshView.refreshComplete();
                    return;
                }
                pageNo = mPagedResult.pageNo + 1;
            }
        }

        // The page number and the selected shop's code go into the request.
        Api<BasicPagedListResult<RecommendEarnings>> api = new GetRecommendProfitApi(pageNo, mch.mchCode);
        api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<RecommendEarnings>>(){
            @Override
            public void onFailure(HttpException e, Response<BasicPagedListResult<RecommendEarnings>> response) {
                String desc = new HttpExceptionHandler(e).getExceptionDescription();
                // Same split as the shop-list failure: an error screen when there are no rows, a
                // toast otherwise; ending the pull is left to onEnd.
                if (adapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword, desc);
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                    ToastUtils.show(getApplicationContext(), desc);
                }
            }

            @Override
            public void onSuccess(BasicPagedListResult<RecommendEarnings> result, Response<BasicPagedListResult<RecommendEarnings>> response) {
                // A failed load-more keeps the paging state; a refresh takes whatever came, and a
                // null total then shows 0.00.
                if (isRefresh || result.isOk()) {
                    mPagedResult = result.data;
                }
                if(isRefresh){
                    // A refresh drops the old rows even when the answer is not ok, so a failed
                    // refresh ends in the Empty state.
                    adapter.clear();
                }

                if (result.isOk()) {
                    adapter.addAll(result.data.data);
                }

                // Keeps two decimals, so a total of 12.5 shows as 12.50.
                mIncomeMoney.setText(String.format("%.2f", mPagedResult==null?0.0F:mPagedResult.totalqueryAmount));
                if (adapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                }
            }

            @Override
            public void onEnd(Response<BasicPagedListResult<RecommendEarnings>> response) {
                mRefreshView.refreshComplete();
                // A network-error screen turns off both pulls, leaving the condition button as the
                // way to retry; any other outcome turns both pulls back on.
                if(mConditionLayout.getCondition() == ConditionLayout.Condition.BadNetword){
                    mRefreshView.setMode(PtrFrameLayout.Mode.NONE);
                } else {
                    mRefreshView.setMode(PtrFrameLayout.Mode.BOTH);
                }
            }
        });
    }

    // 点击按钮重新加载数据
    @Click(R.id.mConditionButton)
    public void onRefreshClick(){
        mConditionLayout.doLoading(new Runnable() {
            @Override
            public void run() {
                // Repeats whichever stage is due: the shop list if it has produced no shops,
                // otherwise page 1 of the selected shop's income.
                if(mInviteShopAdapter.getCount()==1){
                    loadMyRecommendMch();
                } else {
                    loadMchRecommendIncome(selected, true);
                }
            }
        }, 500L);
    }

    private DialogPlus mShareDialogPlus;

    private void initShareDialogPlus() {
        // Built once during init as a cancelable, bottom-anchored dialog whose inflated content is
        // scaled by AutoUtils and fills its parent.
        DialogPlusBuilder builder = DialogPlus.newDialog(this);

        View view = getLayoutInflater().inflate(R.layout.layout_invite_by_weixin, null);
        AutoUtils.autoSize(view);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        ViewHolder holder = new ViewHolder(view);
        holder.setBackgroundColor(R.color.white);
        builder.setContentHolder(holder);
        builder.setGravity(Gravity.BOTTOM);
        builder.setBackgroundColorResourceId(R.color.white);
        builder.setCancelable(true);
        mShareDialogPlus = builder.create();

        // Both share buttons use the same listener, which tells them apart by view id.
        View mShareToWXButton = mShareDialogPlus.findViewById(R.id.mShareToWXButton);
        mShareToWXButton.setOnClickListener(onShareClick);
        View mShareToWXFriendCircleButton = mShareDialogPlus.findViewById(R.id.mShareToWXFriendCircleButton);
        mShareToWXFriendCircleButton.setOnClickListener(onShareClick);
    }

    private View.OnClickListener onShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mShareDialogPlus.dismiss();
            SHARE_MEDIA platform;
            // Any id other than the first button selects the circle target.
            if(v.getId() == R.id.mShareToWXButton ){
                platform = SHARE_MEDIA.WEIXIN;
            } else {
                platform  = SHARE_MEDIA.WEIXIN_CIRCLE;
            }

            // Shares the invite title and link from loadInviteInfo, with no image.
            UMShare umShare = new UMShare(getApplication(), "", inviteTitle, inviteUrl, (Bitmap)null);
            umShare.share(getCurrentContext(), platform);
        }
    };

    public void OnInviteClick(View v){
        // Relies on initShareDialogPlus having run in init.
        mShareDialogPlus.show();
    }
}
