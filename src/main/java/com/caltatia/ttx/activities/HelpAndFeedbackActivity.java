/*
 * Shows common help topics in an expandable list loaded through GetCommonHelpApi, and offers a way
 * to send feedback or dial a support number. Loading first asks for cached data; if the answer
 * came from the cache, a second, network-first request follows to refresh it. ConditionLayout
 * switches between loading, empty, network-error and content states, depending on the outcome and
 * whether the adapter already holds data.
 */
package com.caltatia.ttx.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.data.TypeToken;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.CacheMode;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.HelpAdapter;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.models.CommonHelp;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.apis.user.GetCommonHelpApi;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_help_and_feedback)
public class HelpAndFeedbackActivity extends BaseActivity {

    @ViewById
    ConditionLayout mConditionLayout;
    @ViewById
    ExpandableListView mExpandableListView;
    private HelpAdapter adapter = new HelpAdapter();
    @AfterViews
    public void init() {
        mExpandableListView.setAdapter(adapter);
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(final int groupPosition) {
                // The listener is detached while groups are expanded and collapsed so that
                // expandGroup does not re-enter this callback; it is reattached at the end.
                mExpandableListView.setOnGroupExpandListener(null);
                int count = mExpandableListView.getCount();
                for (int i = 0; i < count; i++) {
                    if (i == groupPosition) {
                        // Every other index is collapsed, so the tapped group is the one left
                        // open.
                        mExpandableListView.expandGroup(i, true);
                    } else {
                        mExpandableListView.collapseGroup(i);
                    }
                }
                mExpandableListView.setOnGroupExpandListener(this);
            }
        });
        mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
        mConditionLayout.doLoading();
        // true asks for cache-first loading on the first visit.
        loadData(true);
    }

    private void loadData(boolean cache) {
        Api<BasicListResult<CommonHelp>> api = new GetCommonHelpApi();
        api.doJsonRequest(new HttpListener<BasicListResult<CommonHelp>>() {
            @Override
            public void onSuccess(BasicListResult<CommonHelp> result, Response<BasicListResult<CommonHelp>> response) {
                // A failed result leaves the adapter's data unchanged, so a cached list survives a
                // rejected refresh.
                if (result.isOk()) {
                    adapter.setData(result.data);
                }
                if (adapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicListResult<CommonHelp>> response) {
                // With nothing on screen, the whole layout switches to the network-error state; if
                // data is already shown, only a toast reports the failure.
                if (adapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword);
                } else {
                    ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                    mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                }
            }

            @Override
            public void onEnd(Response<BasicListResult<CommonHelp>> response) {
                // Trace: init calls loadData(true); if the cache answers, onEnd calls
                // loadData(false), which uses NetFirst and, being called with false, never
                // triggers another reload.
                if (cache && response.isCacheHit()) {
                    loadData(false);
                }
            }
        }, new TypeToken<BasicListResult<CommonHelp>>() {
        }, cache ? CacheMode.CacheFirst : CacheMode.NetFirst);
    }

    @Override
    public void onRightClick(View v) {
        new AlertDialog.Builder(this).setItems(R.array.server_call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] phones = getResources().getStringArray(R.array.server_call);
                // The tapped index picks the number from the same string array that fills the
                // dialog, and ACTION_DIAL opens the dialer with it filled in instead of calling.
                Uri uri = Uri.parse(String.format(Locale.CHINA, "tel:%s", phones[which]));
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        }).show();
    }

    public void onFeedbackClick(View v) {
        FeedbackActivity_.intent(this).start();
    }

    @Click(R.id.refreshView)
    public void onRefreshClick() {
        // Shows the loading state and hands doLoading a reload that skips the cache, with a delay
        // of 500.
        mConditionLayout.doLoading(new Runnable() {
            @Override
            public void run() {
                loadData(false);
            }
        }, 500);
    }
}
