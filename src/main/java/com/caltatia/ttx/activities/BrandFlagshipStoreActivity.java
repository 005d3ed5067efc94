/*
 * Displays the mall's flagship spaces in a grid and opens the matching commodity search when one
 * is tapped. The data comes from one mall request, fired on first layout, on pull-to-refresh and
 * from the no-network retry image. Each good result replaces the adapter contents. ConditionLayout
 * switches between success, empty and bad-network states depending on the result and on whether
 * items are already shown. Failures keep any list already displayed and add a toast.
 */
package com.caltatia.ttx.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.BrandFlagshipStoreAdapter;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.models.CommoditySpace;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.mch.LoadMallMainApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_brand_flagship_store)
public class BrandFlagshipStoreActivity extends BaseActivity {

    @ViewById
    PtrClassicFrameLayout mRefreshView;

    @ViewById
    GridView mGridView;

    @ViewById
    ConditionLayout mConditionLayout;

    /**
     * Created with the activity, so it exists before init attaches it and before any callback
     * calls isEmpty.
     */
    private BrandFlagshipStoreAdapter adapter = new BrandFlagshipStoreAdapter();

    @AfterViews
    public void init() {
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommoditySpace space = adapter.getItem(position);
                // Opens the commodity list in search mode for the tapped space, passing its name
                // and id.
                CommodityListActivity_.intent(getCurrentContext()).search(true).spaceName(space.name).pavilionId(space.id).start();
            }
        });

        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        // A horizontal drag does not start a pull.
        mRefreshView.disableWhenHorizontalMove(true);

        mRefreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the grid rather than the passed content view, so a pull can only begin
                // when the grid is scrolled to its top.
                return super.checkCanDoRefresh(frame, mGridView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });

        loadData();
    }

    private void loadData() {
        Api<BasicResult<LoadMallMainApi.Result>> api = new LoadMallMainApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<LoadMallMainApi.Result>>() {
            @Override
            public void onSuccess(BasicResult<LoadMallMainApi.Result> mallResult, Response<BasicResult<LoadMallMainApi.Result>> response) {
                LoadMallMainApi.Result data = mallResult.data;
                // Only an ok result with data replaces the list. For example, a refresh that
                // returns an error after 12 items were loaded keeps those 12 shown as Successful,
                // while the same error on an empty grid shows Empty.
                if (mallResult.isOk() && data != null) {
                    adapter.clear();
                    adapter.addAll(data.getFlagshipList());

                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                } else if (adapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                }
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                // Shows a readable description of the failure before the state is chosen.
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                if (adapter.isEmpty()) {
                    // BadNetword is shown only when there is nothing to display; otherwise the
                    // existing items stay visible.
                    mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword);
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                }
            }

            @Override
            public void onEnd(Response response) {
                // Runs after success or failure alike, so the pull header always closes.
                mRefreshView.refreshComplete();
            }
        });
    }

    @Click(R.id.imageview_non_network_condition)
    public void onRefreshClick() {
        // The retry image hands loadData to the condition layout's loading routine along with the
        // value 500.
        mConditionLayout.doLoading(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 500);
    }
}
