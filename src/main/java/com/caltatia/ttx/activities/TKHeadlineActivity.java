/*
 * Shows a pull-to-refresh list of headline entries loaded from LoadMallMainApi's top-line list.
 * Tapping an entry opens another screen chosen by its jumpWay code. Web entries whose URL carries
 * a login marker first require a logged-in user and then get the user's token appended. The first
 * load, each pull and the refresh button all call loadData, which replaces the list on success. On
 * a rejected reply or failure, loadData keeps any list already shown and picks the condition
 * layout's state from whether the list is empty.
 */
package com.caltatia.ttx.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.BasicAdapter;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.activities.widgets.WhiteTitleBar;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.models.Jumper;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.mch.LoadMallMainApi;
import com.zhy.autolayout.utils.AutoUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 添客头条
 */
@EActivity(R.layout.activity_general_refresh)
public class TKHeadlineActivity extends BaseActivity {

    @ViewById
    ConditionLayout mConditionLayout;
    @ViewById
    WhiteTitleBar mTitleBar;
    @ViewById
    PtrClassicFrameLayout mRefreshView;
    @ViewById
    ListView mListView;

    /**
     * Rows are recycled: a view is inflated and auto-sized only when none is handed in. Title,
     * time and image are rebound on every call, so a reused row never keeps the previous item's
     * data.
     */
    private BasicAdapter<Jumper> adapter=new BasicAdapter<Jumper>() {
        @Override
        public View buildView(int i, View view, ViewGroup viewGroup, Jumper data) {

            if (view == null) {
                view = inflater(viewGroup, R.layout.item_tk_headline);
                AutoUtils.autoSize(view);
            }

            TextView mTKHeadlineTextView = getViewFromViewHolder(view, R.id.mTKHeadlineTextView);
            mTKHeadlineTextView.setText(data.getName());

            TextView mTKHeadlineTimeTextView = getViewFromViewHolder(view, R.id.mTKHeadlineTimeTextView);
            mTKHeadlineTimeTextView.setText(DateFormat.format("yyyy-MM-dd kk:mm", data.getCreateTime()));

            ImageView mTKHeadlineImageView = getViewFromViewHolder(view, R.id.mTKHeadlineImageView);
            Glide.with(TKHeadlineActivity.this)
                    .load(data.getPic())
                    .into(mTKHeadlineImageView);

            return view;
        }
    };

    @AfterViews
    public void init() {

        mTitleBar.setTitleText("添客头条");

        mListView.setBackgroundResource(R.color.transparent);
        mListView.setAdapter(adapter);
        mListView.setDividerHeight(10);
        // Dispatch on jumpWay: 1 merchant detail, 2 commodity detail, 3 web page, 4 lottery, 5
        // time-limited discount; any other value does nothing.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final Jumper data = adapter.getItem(position);

                switch (data.jumpWay){

                    case 1:{

                        // Only the code is filled in, so the detail screen receives a merchant
                        // that carries just that key.
                        Merchant mch = new Merchant();
                        mch.code = data.jumpValue;

                        MerchantDetailsActivity_.intent(getCurrentContext())
                                .data(mch)
                                .start();
                    }break;
                    case 2:{ // 商品

                        // Only the id is set; the detail screen gets a commodity holding just that
                        // key.
                        Commodity commodity = new Commodity();
                        commodity.id = data.jumpValue;

                        CommodityDetailsActivity_.intent(getCurrentContext())
                                .data(commodity)
                                .start();
                    }break;
                    case 3:{

                        String url = data.jumpValue;

                        // Marker searched for in the URL. A login is required only when the marker
                        // appears past the first character and is followed by a value.
                        String needLoginFlag = "E50BA6517F660E7CA4A40EFD4508217E=";

                        int index = url.indexOf(needLoginFlag);

                        // 需要登录
                        if (index > 0 && url.length() > index + needLoginFlag.length() && url.charAt(index + needLoginFlag.length()) != '&') {

                            if (!User.hasUserLogined()) {
                                new AlertDialog.Builder(getCurrentContext())
                                        .setMessage("需要登录才能继续浏览，是否去登录?")
                                        .setNegativeButton("取消",null)
                                        .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                LoginActivity_.intent(getCurrentContext()).start();
                                            }
                                        })
                                .show();

                                // Leaves the switch without opening the browser. The login screen
                                // starts only if the user picks the positive button, and the entry
                                // must be tapped again after logging in.
                                break;
                            } else {
                                // For a logged-in user, the stored token is joined to the URL with
                                // '&'.
                                url += String.format("&token=%s", User.load().token);
                            }
                        }

                        BrowserActivity_.intent(getCurrentContext())
                                .url(url)
                                .name(data.name)
                                .start();
                    }break;
                    case 4: { // 抽奖活动

                        LotteryActivity_.intent(getCurrentContext()).start();
                    }break;
                    case 5:{ //添客时限优惠
                        TimeLimitDiscountActivity_.intent(getCurrentContext()).start();

                    }break;
                }
            }
        });
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Passes mListView instead of the given content so the default check tests the
                // list. A pull then starts a refresh only when the list is scrolled to its top.
                return super.checkCanDoRefresh(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                loadData();
            }
        });

        // The first load goes through the condition layout with loadData as its task; pulls and
        // the refresh button reuse the same loadData.
        mConditionLayout.doLoading(new Runnable() {
            @Override
            public void run() {

                loadData();
            }
        }, 200);
    }

    private void loadData(){

        Api<BasicResult<LoadMallMainApi.Result>> api = new LoadMallMainApi();

        api.buildAndExecJsonRequest(new HttpListener<BasicResult<LoadMallMainApi.Result>>() {
            @Override
            public void onSuccess(BasicResult<LoadMallMainApi.Result> data, Response<BasicResult<LoadMallMainApi.Result>> response) {

                LoadMallMainApi.Result result = data.data;

                // Only an ok reply with data changes the list. Clearing before addAll leaves
                // exactly the new headlines.
                if (data.isOk() && result != null ) {

                    List<Jumper> headlineList = result.getTopLineList();

                    adapter.clear();
                    adapter.addAll(headlineList);

                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);

                } else {

                    // A rejected or empty-bodied reply keeps what is already listed; the empty
                    // state shows only when nothing was loaded before.
                    if (adapter.isEmpty()) {
                        mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                    }else {
                        mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<LoadMallMainApi.Result>> response) {

                // The error text is shown as a toast. As on the non-ok path, an earlier list stays
                // on screen, and the bad-network state appears only when the list is empty.
                CharSequence message = new HttpExceptionHandler(e).getExceptionDescription();

                ToastUtils.show(getApplicationContext(), message);

                if (adapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword);
                }else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                }
            }

            @Override
            public void onEnd(Response<BasicResult<LoadMallMainApi.Result>> response) {

                // Runs after both success and failure, so the pull header always closes. For the
                // first load and for button reloads, no pull may be in progress.
                mRefreshView.refreshComplete();
            }

        });
    }

    /**
     * Reloads the same way as the first load, passing 500 to doLoading instead of 200.
     */
    @Click(R.id.mRefreshButton)
    public void onRefreshClick(){

        mConditionLayout.doLoading(new Runnable() {
            @Override
            public void run() {

                loadData();
            }
        }, 500);
    }
}
