/*
 * On creation, fetches a list of search keywords with ReSouApi and shows each one as a styled
 * TextView in a wrapping layout. The first keyword is also shown in a toast. Server-side errors
 * show the result message, and network failures show a description from HttpExceptionHandler.
 */
package com.caltatia.ttx.shangcheng;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

public class SearchActivity extends BaseActivity {
    private FrameLayout mBackContainer;
    private TextView mRightText;
    private AutoWrapViewGroup autoLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new);

        mBackContainer = (FrameLayout) findViewById(R.id.mBackContainer);
        mRightText = (TextView) findViewById(R.id.mRightText);
        autoLayout = (AutoWrapViewGroup) findViewById(R.id.autoLayout);

        // The keywords are requested as soon as the layout and views are ready, so autoLayout
        // exists when the response adds labels to it.
        loadSearch();
    }

    private void loadSearch(){
        Api<BasicResult<SearchBean>> api = new ReSouApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<SearchBean>>() {
            @Override
            public void onSuccess(BasicResult<SearchBean> result, Response<BasicResult<SearchBean>> response) {
                if (result.isOk()) {
                    SearchBean data  = result.data;
                    if (!data.result.isEmpty()) {
                        // The list is checked for emptiness first, because get(0) would throw on
                        // an empty list.
                        ToastUtils.show(getApplicationContext(),data.result.get(0));
                    }
                    // One LayoutParams object with a 20-pixel margin on each side is shared by
                    // every label added below.
                    LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    //设置控件之间的距离
                    ll_params.setMargins(20,20,20,20);

                    // Labels are added in the same order as the server list, each with 20-pixel
                    // padding, 18sp text, centred gravity and the two theme colours.
                    for (String keyword : data.result) {
                        TextView textView = new TextView(SearchActivity.this);
                        textView.setTextColor(getResources().getColor(R.color.text_323232_new));
                        textView.setText(keyword);
                        textView.setGravity(Gravity.CENTER);
                        textView.setPadding(20,20,20,20);
                        textView.setTextSize(18);
                        textView.setBackgroundColor(getResources().getColor(R.color.text_f9f9f9_new));
                        autoLayout.addView(textView,ll_params);
                    }

                } else {
                    // A response that is not ok adds no labels and only shows its message.
                    ToastUtils.show(getApplicationContext(),result.message);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<SearchBean>> response) {
                ToastUtils.show(getApplicationContext(),new HttpExceptionHandler(e).getExceptionDescription());
            }
        });

    }
}
