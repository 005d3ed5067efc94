/*
 * Shows the user's saved addresses as a single-choice list and returns the chosen one to the
 * calling screen. The list reloads from AddressGetApi on every resume. selectedData holds the
 * current choice: it starts as the passed-in extra and is returned under "data" with RESULT_OK on
 * a row tap, onAddressSelect or back. After each reload, a choice that is no longer listed falls
 * back to the default-flagged address or to null. ConditionLayout switches between success, empty
 * and network-error states.
 */
package com.caltatia.ttx.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.dalvanix.framework.widget.linearlistview.RadioGroupListView;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.SelectAddressAdapter;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.models.Address;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.apis.user.userInfo.address.AddressGetApi;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_address_select)
public class AddressSelectActivity extends BaseActivity implements RadioGroupListView.OnItemClickListener{

    @ViewById
    ConditionLayout mConditionLayout;
    @ViewById
    RadioGroupListView mRadioGroupListView;
    /**
     * Address the caller marks as chosen; it seeds both the adapter's highlight and selectedData.
     */
    @Extra
    Address data;

    private ProgressDialog mProgressDialog;
    private SelectAddressAdapter adapter = new SelectAddressAdapter();
    /**
     * Value sent back on exit; it may be null when nothing valid is selected.
     */
    private Address selectedData;

    @AfterViews
    public void init(){
        adapter.setSelectedAddress(data);
        mRadioGroupListView.setOnItemClickListener(this);
        mRadioGroupListView.setAdapter(adapter);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请稍后~");
        // Copying the extra lets a plain back press return the caller's original choice unchanged.
        selectedData = data;
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Always reports RESULT_OK, even when nothing changed, so the caller may receive a null "data"
     * extra.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("data", selectedData);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloading on each resume picks up edits made in the management screen once the user
        // comes back.
        loadAddress();
    }

    public void onAddressSelect(Address address){
        selectedData = address;
        Intent data = new Intent();
        data.putExtra("data", selectedData);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onRightClick(View v) {
        // Opens address management in select mode; the list refreshes through onResume when that
        // screen closes.
        ReceivingAddressManageActivity_
                .intent(this)
                .fromSelectAddress(true)
                .start();
    }

    @Override
    public void onItemClick(RadioGroupListView parent, View view, int position, long id) {
        // A tap both records the choice and ends the screen at once, with no confirm step.
        selectedData = adapter.getItem(position);
        Intent data = new Intent();
        data.putExtra("data", adapter.getItem(position));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void loadAddress(){
        // Shown here and closed in onEnd.
        mProgressDialog.show();
        Api<BasicListResult<Address>> api = new AddressGetApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicListResult<Address>>() {
            @Override
            public void onSuccess(BasicListResult<Address> result, Response<BasicListResult<Address>> response) {
                if (result.isOk()) {
                    // Clearing first makes each reload replace the list rather than append to it.
                    adapter.clear();
                    adapter.addAll(result.data);
                    if (adapter.isEmpty()){
                        // An empty list leaves nothing valid to return, so the selection is
                        // dropped.
                        selectedData = null;
                        mConditionLayout.setCondition(ConditionLayout.Condition.Empty, "你还没添加有地址哟，点击“管理”去添加吧~");
                    } else {
                        // Previous selection is gone: fall back to the default address, if any
                        if (!adapter.contain(selectedData)){
                            // Each non-default address resets the choice to null, and the first
                            // address with flag 1 stops the loop; for flags [0,1,0] the second
                            // address wins, and for [0,0] the result is null.
                            for (Address address : result.data){
                                if (address.getDefaultFlag() == 1){
                                    selectedData = address;
                                    break;
                                } else {
                                    selectedData = null;
                                }
                            }
                        }
                        mConditionLayout.setCondition(ConditionLayout.Condition.Successful);
                    }
                } else {
                    // A server-side rejection shows its message both in the layout and as a toast.
                    mConditionLayout.setCondition(ConditionLayout.Condition.Empty, result.getMessage());
                    ToastUtils.show(getApplicationContext(), result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicListResult<Address>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                // After a failure, a list that is already loaded stays visible; the error state
                // only replaces an empty list.
                if (adapter.isEmpty()){
                    mConditionLayout.setCondition(ConditionLayout.Condition.BadNetword);
                }
            }

            @Override
            public void onEnd(Response<BasicListResult<Address>> response) {
                // Closes the dialog opened in loadAddress.
                mProgressDialog.dismiss();
            }
        });
    }
}
