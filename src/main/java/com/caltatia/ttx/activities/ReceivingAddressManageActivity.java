/*
 * Lists the user's receiving addresses in a radio-style list, opens a tapped entry for editing,
 * and adds new ones up to five. Addresses are fetched by loadAddress. It fills the adapter, hides
 * the list when it is empty, and runs again after any editing screen returns RESULT_OK. One shared
 * progress dialog is shown for each request and dismissed in that request's onEnd callback. When
 * started with fromSelectAddress, the title bar shows a finish action and the add button is made
 * visible. modifyDefaultAddress asks for confirmation, sends an update for the chosen address id,
 * and reloads the list on success.
 */
package com.caltatia.ttx.activities;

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
import com.caltatia.ttx.activities.adapters.ReceivingAddressAdapter;
import com.caltatia.ttx.activities.dialog.WXAlertDialog;
import com.caltatia.ttx.activities.widgets.WhiteTitleBar;
import com.caltatia.ttx.models.Address;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.userInfo.address.AddressGetApi;
import com.caltatia.ttx.net.apis.user.userInfo.address.UpdateAddress;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_receiving_address_manage)
public class ReceivingAddressManageActivity extends BaseActivity implements RadioGroupListView.OnItemClickListener {

    /**
     * Created with the field, so it exists before init binds it to the list. It is the only store
     * of the loaded addresses, and its count drives both the five-address limit and the list
     * visibility.
     */
    private ReceivingAddressAdapter adapter = new ReceivingAddressAdapter();
    @ViewById
    WhiteTitleBar mTitleBar;
    @ViewById
    RadioGroupListView mRadioGroupListView;
    @ViewById
    View mAddNewAddressButton;
    /**
     * Read from the launching intent and false by default; when false, the right text and the add
     * button are left as the layout declares them.
     */
    @Extra
    boolean fromSelectAddress = false;


    @AfterViews
    public void init() {


        mRadioGroupListView.setOnItemClickListener(this);
        mRadioGroupListView.setAdapter(adapter);

        // The dialog must exist before loadAddress below, which shows it immediately.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请稍后~");

        if (fromSelectAddress) {
            mTitleBar.setRightText(R.string.finish);
            mTitleBar.setRightTextVisible(View.VISIBLE);
            mAddNewAddressButton.setVisibility(View.VISIBLE);
        }

        loadAddress();
    }


    private ProgressDialog mProgressDialog;

    /**
     * With fromSelectAddress the right action closes the screen; otherwise it behaves like the add
     * button, including the five-address limit.
     */
    @Override
    public void onRightClick(View v) {
        if (fromSelectAddress) {
            finish();
        } else {
            onAddNewAddressClick(null);
        }
    }

    public void onAddNewAddressClick(View v) {


        // Five or more entries block adding: with 5 addresses loaded the alert is shown and no
        // editor is started. The count reflects the last successful load.
        if (adapter.getCount() >= 5) {


            new WXAlertDialog(this, "已经保存5个收货地址，不能再继续添加", "确定", null).show();
        } else {
            // The request code 1 is not checked in onActivityResult, so any RESULT_OK from the
            // editor triggers a reload.
            AddOrModifyAddressActivity_.intent(this).startForResult(1);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadAddress();
        }
    }

    @Override
    public void onItemClick(RadioGroupListView parent, View view, int position, long id) {
        Address data = adapter.getItem(position);

        // Opens the same editor as adding, with the tapped address passed in; a RESULT_OK return
        // reloads the list.
        AddOrModifyAddressActivity_.intent(this).address(data).startForResult(1);
    }


    /**
     * Fetches all addresses and replaces the adapter's contents only on an ok result. A non-ok
     * result or a network failure shows a toast and leaves the previously loaded entries in place.
     */
    private void loadAddress() {

        mProgressDialog.show();

        Api<BasicListResult<Address>> api = new AddressGetApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicListResult<Address>>() {
            @Override
            public void onSuccess(BasicListResult<Address> data, Response<BasicListResult<Address>> response) {

                if (data.isOk()) {
                    // Clearing first keeps a reload from duplicating entries.
                    adapter.clear();
                    adapter.addAll(data.data);


                } else {
                    ToastUtils.show(getApplicationContext(), data.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicListResult<Address>> response) {


                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
            }

            @Override
            public void onEnd(Response<BasicListResult<Address>> response) {

                mProgressDialog.dismiss();
                // Runs after success and failure alike, so the list is hidden whenever the adapter
                // ends up empty, for example on a first load that fails.
                mRadioGroupListView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
            }

        });


    }

    /**
     * Null input does nothing; otherwise the update starts only after the user confirms in the
     * dialog.
     */
    public void modifyDefaultAddress(Address data) {

        if (data != null) {

            WXAlertDialog dialog = new WXAlertDialog(this, "是否确定将该地址设置为默认收货地址?", "确定",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doModifyDefaultAddress(data);

                        }
                    }
            );

            dialog.show();
        }
    }

    private void doModifyDefaultAddress(Address data) {
        mProgressDialog.show();


        // Only the address id and the final argument carry values; every other field is passed as
        // null.
        Api<BasicResult<String>> api = new UpdateAddress(data.getId(), null, null, null, null, null, null, null, 1);


        api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
            @Override
            public void onSuccess(BasicResult<String> result, Response<BasicResult<String>> response) {

                if (result.isOk()) {
                    // Reloading makes the list reflect the updated addresses.
                    loadAddress();
                    ToastUtils.show(getApplicationContext(), "设置默认地址成功");
                } else {
                    ToastUtils.show(getApplicationContext(), result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<String>> response) {

                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
            }

            @Override
            public void onEnd(Response<BasicResult<String>> response) {

                mProgressDialog.dismiss();
            }
        });


    }
}
