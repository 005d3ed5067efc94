/*
 * Shows the tracking history of an order's shipment. init fills the header from the Order extra
 * and starts a WuliuApi request, whose traces are reversed before being added to the list. The
 * request listener owns a progress dialog, opened in onStart and closed in onEnd. onEnd then
 * chooses the empty state based on whether any traces reached the adapter. A long press on the
 * header offers to copy the tracking number.
 */
package com.caltatia.ttx.activities;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.LogisticsAdapter;
import com.caltatia.ttx.activities.dialog.WXAlertDialog;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.models.Logistics;
import com.caltatia.ttx.models.Order;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.apis.market.WuliuApi;

import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_view_logistics)
public class ViewLogisticsActivity extends BaseActivity {

    /**
     * This extra is required: init finishes the activity when it is null, before any other field
     * is read.
     */
    @Extra
    Order data;

    @ViewById
    ConditionLayout mConditionLayout;
    @ViewById
    ImageView mLogoImageView;
    @ViewById
    TextView mExpressCompanyTextView;
    @ViewById
    TextView mTrackingNumberTextView;
    @ViewById
    ListView mLogisticsDetailsListView;

    private LogisticsAdapter adapter = new LogisticsAdapter();

    @AfterViews
    public void init() {
        if(data == null) {
            finish();
        } else {
            Glide.with(this).load(data.pic).asBitmap().error(R.drawable.ic_default_2).placeholder(R.drawable.ic_default_2).animate(R.anim.umeng_socialize_fade_in).into(mLogoImageView);
            mExpressCompanyTextView.setText(data.logisticsCompany);
            mTrackingNumberTextView.setText(data.logisticsNumber);
            mLogisticsDetailsListView.setAdapter(adapter);

            // Adds 100 px of padding above and below the condition view.
            mConditionLayout.setPadding(0, 100, 0, 100);
            // Set before loading, so onEnd only has to switch to Empty when no traces arrive.
            mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
            loadLogistics();
        }
    }

    @LongClick(R.id.basicLogisticsInfoContainer)
    public void onBasicLogisticsInfoContainer() {
        // The copy happens only after the user confirms it in the dialog.
        WXAlertDialog alertDialog = new WXAlertDialog(this, "是否复制快递单号?", "复制", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null, data.logisticsNumber);
                cm.setPrimaryClip(clipData);
            }
        });
        alertDialog.show();
    }

    private void loadLogistics() {
        final Api<Logistics> api = new WuliuApi(data.logisticsNumber, data.logisticsCompanyCode);
        api.buildAndExecJsonRequest(new HttpListener<Logistics>() {

            // Each request gets its own dialog, and onEnd assumes onStart has already created it.
            private ProgressDialog mProgressDialog;

            @Override
            public void onStart(AbstractRequest<Logistics> request) {
                mProgressDialog = ProgressDialog.show(getCurrentContext(), null, "请稍后~", false, false);
            }

            @Override
            public void onEnd(Response<Logistics> response) {
                mProgressDialog.dismiss();
                // The adapter stays empty after a failure or a response with no traces. For the
                // company code "OTHER" the condition view is hidden and a toast is shown instead
                // of the empty state.
                if(adapter.isEmpty()) {
                    if("OTHER".equals(data.logisticsCompanyCode)) {
                        mConditionLayout.setVisibility(View.GONE);
                        ToastUtils.show(getApplicationContext(), "获取不到该物流信息!");
                    } else {
                        mConditionLayout.setVisibility(View.VISIBLE);
                        mConditionLayout.setCondition(ConditionLayout.Condition.Empty, "未能查询到相关物流信息!");
                    }
                } else {
                    mConditionLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Logistics logistics, Response<Logistics> response) {
                List<Logistics.TracesEntity> traces = logistics.getTraces();
                // Reverses the returned list in place, so [a, b, c] is shown as c, b, a.
                Collections.reverse(traces);
                adapter.addAll(traces);
            }

            @Override
            public void onFailure(HttpException e, Response<Logistics> response) {
                // A failure only shows a toast, and onEnd then shows the empty state because
                // nothing was added.
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
            }
        });
    }
}
