/*
 * Shows one message passed as an extra, splits its creation time into a date and a time, and tells
 * the server it was read. On an ok reply, the message's state is set to 1 and it is returned as
 * the activity result, which MessageActivity uses to mark the row read.
 */
package com.caltatia.ttx.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.Message;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.message.ReadMessageApi;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_message_details)
public class MessageDetailsActivity extends BaseActivity {

    @ViewById
    TextView mMsgTitleTextView;

    @ViewById
    TextView mMsgDateTextView;

    @ViewById
    TextView mMsgTimeTextView;

    @ViewById
    TextView mMsgContentTextView;

    @Extra
    Message data;

    @AfterViews
    public void init() {
        // The message extra must be set, since its fields are read without a check.
        mMsgTitleTextView.setText(data.title);
        mMsgContentTextView.setText(data.content);
        String date = data.createTime;
        // With one space, the text before it shows as the date and the text after it as the time.
        // An empty value, or one with no space, shows whole and the time view is hidden. With more
        // spaces, only the first two parts show.
        if (TextUtils.isEmpty(date) || !date.contains(" ")) {
            mMsgDateTextView.setText(date);
            mMsgTimeTextView.setVisibility(View.GONE);
        } else {
            String[] dateSplit = date.split(" ");
            mMsgDateTextView.setText(dateSplit[0]);
            mMsgTimeTextView.setText(dateSplit[1]);
        }

        markMessageRead();
    }

    private void markMessageRead() {
        Api<BasicResult<Object>> api = new ReadMessageApi(data.id);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<Object>>() {
            @Override
            public void onEnd(Response<BasicResult<Object>> response) {
                if (response.isConnectSuccess()) {
                    BasicResult<Object> result = response.getResult();
                    if (result.isOk()) {
                        // The result is set only after the reply arrives, so it reaches the caller
                        // only if the reply comes before this screen closes.
                        data.state = 1;
                        Intent intent = new Intent();
                        intent.putExtra("data", data);
                        setResult(RESULT_OK, intent);
                    }
                }
            }
        });
    }
}
