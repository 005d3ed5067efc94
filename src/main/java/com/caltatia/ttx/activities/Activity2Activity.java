/*
 * Lists Activity2 items in a pull-to-refresh ListView and opens the details screen for the row
 * tapped. Loading goes through loadData, where true clears the adapter before adding results and
 * false appends. Before each first or retried load, the pull mode is set to NONE so no gesture can
 * start a second request; onEnd sets the mode back to REFRESH whether the request succeeded or
 * failed. ConditionLayout shows the loading, empty, network-error or content state, and chooses an
 * error state only when the adapter holds no items.
 */
package com.caltatia.ttx.activities;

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
import com.caltatia.ttx.models.Activity2;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.apis.user.discover.GetActivity2ListApi;
import com.zhy.autolayout.utils.AutoUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_general_refresh)
public class Activity2Activity extends BaseActivity {

    @ViewById PtrClassicFrameLayout mRefreshView;
    @ViewById ListView mListView;
    @ViewById ConditionLayout mConditionLayout;
    @ViewById WhiteTitleBar mTitleBar;

    /**
     * Assigned inside the setAdapter call, and shared with loadData and the item click handler,
     * which read and change the same data.
     */
    private BasicAdapter<Activity2> adapter;

    @AfterViews
    public void init(){
        mTitleBar.setTitleText(R.string.tk_circle);

        // The transparent drawable with a height of 10 gives a blank gap between rows instead of a
        // line. The height comes after the drawable, which resets it to its own height.
        mListView.setDivider(getResources().getDrawable(R.color.transparent));
        mListView.setDividerHeight(10);
        mListView.setBackgroundResource(R.color.transparent);
        mListView.setAdapter(adapter = new BasicAdapter<Activity2>(){
            @Override
            public View buildView(int position, View convertView, ViewGroup parent, Activity2 data) {
                // Only new rows are inflated and scaled; a recycled row keeps its size and just
                // has its image and text overwritten below.
                if(convertView == null){
                    convertView = inflater(parent, R.layout.item_activity2);
                    AutoUtils.autoSize(convertView);
                }

                ImageView mActivityImageView = getViewFromViewHolder(convertView, R.id.mActivityImageView);
                // The same drawable is shown while the image loads, when loading fails and when
                // coverImg is null.
                Glide.with(getCurrentContext()).load(data.coverImg)
                        .placeholder(R.drawable.ic_default_2).error(R.drawable.ic_default_2).fallback(R.drawable.ic_default_2)
                        .into(mActivityImageView);

                TextView mActivityDescTextView = getViewFromViewHolder(convertView, R.id.mActivityDescTextView);
                mActivityDescTextView.setText(data.name);


                return convertView;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to the list, so position indexes the adapter directly.
                Activity2 activity2 = adapter.getItem(position);
                Activity2DetailsActivity_.intent(getCurrentContext()).data(activity2).start();
            }
        });

        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // The list view is passed in place of content, so whether a pull can start depends
                // on the list's own scroll position.
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down reloads with refresh true, so the results replace the current rows;
                // a load-more gesture appends them instead.
                loadData(true);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadData(false);
            }
        });

        // Shows the loading state and starts the first load, given a delay of 200 ms.
        mConditionLayout.doLoading(new Runnable() {
            @Override
            public void run() {
                // Pulling is turned off while the request runs, so a gesture cannot start an
                // overlapping load; onEnd switches it back on.
                mRefreshView.setMode(PtrFrameLayout.Mode.NONE);
                loadData(true);
            }
        }, 200);
    }

    private void loadData(final boolean refresh){
        // Each call, including load-more, builds the request with the argument 1; with refresh
        // false, whatever comes back is appended to the rows already shown.
        final Api<BasicListResult<Activity2>> api = new GetActivity2ListApi(1);
        api.buildAndExecJsonRequest(new HttpListener<BasicListResult<Activity2>>() {
            @Override
            public void onSuccess(BasicListResult<Activity2> result, Response<BasicListResult<Activity2>> response) {
                // When the server rejects the request, its message is shown as a toast, and the
                // empty state appears only if there is nothing already listed.
                if(result.isOk()){
                    if(refresh){
                        adapter.clear();
                    }
                    adapter.addAll(result.data);
                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                }else{
                    ToastUtils.show(getApplicationContext(), result.message);
                    if(adapter.isEmpty()){
                        mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                    }else{
                        mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicListResult<Activity2>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                // A network failure shows the network-error state only when the list is empty;
                // otherwise the rows loaded earlier stay on screen.
                if(adapter.isEmpty()){
                    mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword);
                }else{
                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                }
            }

            @Override
            public void onEnd(Response<BasicListResult<Activity2>> response) {
                // onEnd runs after both success and failure, so the mode is always restored and
                // the refresh indicator is always stopped.
                mRefreshView.setMode(PtrFrameLayout.Mode.REFRESH);
                mRefreshView.refreshComplete();
            }
        });
    }

    @Click(R.id.mRefreshButton)
    public void onRefreshClick(){
        mConditionLayout.doLoading(new Runnable() {
            @Override
            public void run() {
                mRefreshView.setMode(PtrFrameLayout.Mode.NONE);
                loadData(true);
            }
        }, 500);
    }

}
