/*
 * Lists lottery draws page by page in a pull-to-refresh list, ten per request, and sends certified
 * users to the purchase screen for a tapped draw. loadData is the single loader: a pull down and
 * each onResume reload page 1, and a pull up asks for the next page. The last received page data
 * decides both the next page number and when to stop. Users whose identity flag is not 1 get a
 * dialog pointing to certification instead.
 */
package com.caltatia.ttx.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.LotteryAdapter;
import com.caltatia.ttx.activities.widgets.WhiteTitleBar;
import com.caltatia.ttx.models.DiscoverItem;
import com.caltatia.ttx.models.Lottery;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.apis.user.discover.FindDrawListApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lottery)
public class LotteryActivity extends BaseActivity {

    @ViewById
    WhiteTitleBar mTitleBar;
    @ViewById
    ListView mListView;
    @ViewById
    PtrClassicFrameLayout mRefreshView;

    @Extra
    DiscoverItem data;

    private LotteryAdapter adapter = new LotteryAdapter();
    /**
     * Paging state from the last successful response. It is null until the first load succeeds, so
     * the next load starts at page 1.
     */
    private FindDrawListApi.Result.Data.PageData mPageData;

    @AfterViews
    public void init() {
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
        });

        mListView.setSelector(R.color.transparent);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 each time the screen comes back to the foreground, which also serves
        // as the first load.
        loadData(true);
    }

    @Override
    public void onRightClick(View v) {
        BrowserActivity_.intent(this)
                .name("活动说明")
                .url("file:///android_asset/活动说明.html")
                .start();
    }

    private void loadData(final boolean refresh) {
        int page;
        if (refresh || mPageData == null) {
            page = 1;
        } else {
            // On the last page the pull-up is ended without a request; with pageNo 2 of totalPage
            // 3, the next request asks for page 3.
            if (mPageData.getPageNo() == mPageData.getTotalPage()) {
                mRefreshView.refreshComplete();
                return;
            }
            page = mPageData.getPageNo() + 1;
        }

        FindDrawListApi api = new FindDrawListApi(page);
        api.pageSize = 10;
        api.buildAndExecJsonRequest(new HttpListener<FindDrawListApi.Result>() {
            @Override
            public void onSuccess(FindDrawListApi.Result result, Response<FindDrawListApi.Result> response) {
                // Only code 0 changes the list. The adapter is cleared inside the callback, so the
                // old rows stay visible until a refresh succeeds.
                if (result.getCode() == 0) {
                    adapter.setSystemTime(result.getData().getSysTime());

                    if (refresh) {
                        adapter.clear();
                    }

                    mPageData = result.getData().getPageData();
                    adapter.addAll(mPageData.getData());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<FindDrawListApi.Result> response) {

            }

            @Override
            public void onEnd(Response<FindDrawListApi.Result> response) {
                // Runs whether the request succeeded or failed, so the refresh header or footer is
                // always released.
                mRefreshView.refreshComplete();
            }
        });
    }

    public void onGoToLotteryButtonClick(View v) {
        User user = User.load();
        // Identity is read from the locally saved user on each tap.
        if (user.identityFlag != 1) {
            showCertification();
        } else {
            // The draw comes from the tapped view's tag, so the cast fails if the view carries
            // anything else.
            Lottery data = (Lottery) v.getTag();

            LotteryBuyActivity_.intent(this)
                    .data(data)
                    .start();
            overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
        }
    }

    private void showCertification() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.hint_not_certification);
        builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CertificationActivity_.intent(getCurrentContext()).start();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destroy();
    }
}
