/*
 * Shows the winners of a Lottery passed as an extra: the product name and cover image come
 * straight from the extra, and a list of winner phone numbers is fetched from the server. init
 * fills the header, installs an adapter that masks each number, opens a blocking progress dialog
 * and then calls loadData. The request's onEnd closes the dialog whether the call succeeded or
 * failed.
 */
package com.caltatia.ttx.activities;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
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
import com.caltatia.ttx.activities.widgets.WhiteTitleBar;
import com.caltatia.ttx.models.Lottery;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.apis.user.discover.GetLotteryWinnersApi;
import com.zhy.autolayout.utils.AutoUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lottery_winners)
public class LotteryWinnersActivity extends BaseActivity {
    @ViewById
    WhiteTitleBar mTitleBar;

    @ViewById
    ImageView mLotteryImageView;

    @ViewById
    TextView mCommodityNameTextView;

    @ViewById
    ListView mListView;

    @Extra
    Lottery data;

    private ProgressDialog mProgressDialog;
    /**
     * Kept in a field so loadData's callback can append the fetched numbers to it after init
     * returns.
     */
    private BasicAdapter<String> adapter;

    @AfterViews
    public void init(){
        mTitleBar.setTitleText("中奖名单");
        mCommodityNameTextView.setText(data.productName);
        Glide.with(this).load(data.coverImg).into(mLotteryImageView);
        mListView.setAdapter(adapter = new BasicAdapter<String>() {
            @Override
            public View buildView(int position, View convertView, ViewGroup parent, String data) {
                // A row is inflated and auto-sized only when no recycled view is offered; a
                // recycled row keeps the sizing it already received.
                if(convertView == null){
                    convertView = inflater(parent, R.layout.item_lottery_winner);
                    AutoUtils.autoSize(convertView);
                }
                TextView mWinnerPhone = getViewFromViewHolder(convertView, R.id.mWinnerPhone);
                // Mask the middle digits of the winner's phone number
                mWinnerPhone.setText(data.substring(0, 3) + " **** " + data.substring(data.length() - 4, data.length()));
                return convertView;
            }

            // Returning false makes the ListView ask about each row individually instead of
            // treating every row as enabled.
            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }
        });
        // Shown before the request starts, so it already exists when onEnd dismisses it; it cannot
        // be cancelled by the user.
        mProgressDialog = ProgressDialog.show(this, null, "请稍后...", false, false);
        loadData();
    }

    private void loadData(){
        Api<BasicListResult<String>> api = new GetLotteryWinnersApi(data.id);
        api.buildAndExecJsonRequest(new HttpListener<BasicListResult<String>>() {
            @Override
            public void onSuccess(BasicListResult<String> result, Response<BasicListResult<String>> response) {
                // A result that is not ok adds nothing and shows no message, leaving the list
                // empty.
                if(result.isOk())
                    adapter.addAll(result.data);
            }

            @Override
            public void onFailure(HttpException e, Response<BasicListResult<String>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
            }

            @Override
            public void onEnd(Response<BasicListResult<String>> response) {
                mProgressDialog.dismiss();
            }
        });
    }
}
