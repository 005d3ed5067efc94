/*
 * Lets the user add a new delivery address, or edit or delete the one passed in as the address
 * extra. init shows a progress dialog and parses a bundled province/city/area JSON asset on a
 * background task. The dialog closes when parsing ends, and the area picker opens only after
 * provinces has been set. Picking an area sets province, city and zone. Saving checks these
 * together with the text fields, then sends an add or update request, and on success sets
 * RESULT_OK and finishes. Whether address is null decides between add and update, and whether the
 * title bar's right button is hidden.
 */
package com.caltatia.ttx.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ResourceUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.OptionsPickerView;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.common.Util;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.dialog.WXAlertDialog;
import com.caltatia.ttx.activities.widgets.WhiteTitleBar;
import com.caltatia.ttx.models.Address;
import com.caltatia.ttx.models.Province;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.userInfo.address.AddAddressApi;
import com.caltatia.ttx.net.apis.user.userInfo.address.DeleteAddressApi;
import com.caltatia.ttx.net.apis.user.userInfo.address.UpdateAddress;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 添加/修改收货地址
 */
@EActivity(R.layout.activity_add_or_modify_receiving_address)
public class AddOrModifyAddressActivity extends BaseActivity implements OptionsPickerView.OnOptionsSelectListener {

    @ViewById
    WhiteTitleBar mTitleBar;                                //标题导航栏
    @ViewById
    EditText mReceiverNameEditText;                         //收货人姓名
    @ViewById
    TextView mReceiverAreaEditText;                          //省市区
    @ViewById
    EditText mReceiverAddressEditText;                      //收货详细地址
    @ViewById
    EditText mReceiverPhoneEditText;                        //收货人电话
    @ViewById
    EditText mReceiverPostNumberEditText;
    @Extra
    Address address;                                        //待修改的收货地址
    /**
     * Filled from the existing address or by the picker. A save rejects an empty province, but
     * city and zone are sent as they are.
     */
    private String province;
    private String city;
    private String zone;
    private ProgressDialog mProgressDialog;
    /**
     * Written last on the background thread, so once the UI thread sees it non-null, the volatile
     * write also makes the cities and areas lists visible.
     */
    private volatile ArrayList<Province> provinces;
    /**
     * cities and areas run parallel to provinces: index i of each belongs to the same province,
     * and areas[i][j] is the area list of city j in that province.
     */
    private ArrayList<ArrayList<Province.City>> cities;
    private ArrayList<ArrayList<ArrayList<String>>> areas;

    @AfterViews
    public void init() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请稍后~");
        // Stays up until parsing finishes, even when parsing yields no data.
        mProgressDialog.show();
        loadCities();
        if (address == null) {//新增地址时隐藏右上角删除按钮
            mTitleBar.setRightText(R.string.add_new_address);
            mTitleBar.setRightTextVisible(View.GONE);
        } else {
            // Copying the stored names here lets an edit be saved without reopening the picker.
            // The label joins the three names with no separator, so "A", "B", "C" shows as "ABC".
            province = address.getProvince();
            city = address.getCity();
            zone = address.getZone();
            mReceiverNameEditText.setText(address.getName());
            mReceiverAreaEditText.setText(String.format("%s%s%s", province, city, zone));
            mReceiverAddressEditText.setText(address.getAddress());
            mReceiverPostNumberEditText.setText(address.getZipCode());
            mReceiverPhoneEditText.setText(address.getPhone());
        }
    }

    private void loadCities() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Parsing runs on a background thread. The lists are filled there and read later on
                // the UI thread when the picker opens; provinces is assigned last, once all are full.
                String citiesString = ResourceUtils.geFileFromAssets(getApplicationContext(), "ssq.json");
                // If this returns null, provinces stays null and taps on the area field do nothing
                // for the life of the activity.
                List<Province> data = JSONObject.parseArray(citiesString, Province.class);
                if (data != null) {
                    ArrayList<Province> parsed = new ArrayList<>();
                    cities = new ArrayList<>();
                    areas = new ArrayList<>();
                    for (Province province : data) {
                        ArrayList<Province.City> citiesTemp = province.getCity();
                        parsed.add(province);
                        cities.add(citiesTemp);
                        // Sized to the province's city count; it takes each city's area list in
                        // city order, keeping the indices aligned.
                        ArrayList<ArrayList<String>> temp = new ArrayList<ArrayList<String>>(citiesTemp.size());
                        for (Province.City city : citiesTemp) {
                            temp.add(city.getArea());
                        }
                        areas.add(temp);

                    }
                    provinces = parsed;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread whether or not any data was parsed.
                mProgressDialog.dismiss();
            }
        }.execute();

    }

    /**
     * A null address means add mode, so a new record is created; otherwise the existing one is
     * updated by its id.
     */
    public void onSaveClick(View v) {
        if (address == null)
            addAddress();
        else updateAddress();
    }

    public void onSSQClick(View v) {
        // Taps before parsing has published provinces are ignored without any message.
        if (provinces != null) {
            Util.closeInputMethod(this);
            OptionsPickerView picker = new OptionsPickerView(this);
            picker.setOnoptionsSelectListener(this);
            // The three parallel lists feed the three wheels, so wheel positions map straight to
            // list indices.
            picker.setPicker(provinces, cities, areas, true);
            picker.setCyclic(false, false, false);
            // The picker always starts at the first province, city and area, not at the current
            // selection.
            picker.setSelectOptions(0, 0, 0);
            picker.show();
        }
    }

    @Override
    public void onOptionsSelect(int options1, int option2, int options3) {
        province = provinces.get(options1).getName();
        city = cities.get(options1).get(option2).getName();
        zone = areas.get(options1).get(option2).get(options3);
        mReceiverAreaEditText.setText(String.format("%s%s%s", province, city, zone));
    }

    /**
     * Checks name, detail address, zip code, phone and province in that order and stops at the
     * first empty one with a toast. The name and address fields are also cleared, which removes
     * input made only of spaces; zip and phone are left as typed.
     */
    private void addAddress() {
        String name = mReceiverNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(getApplicationContext(), "姓名不能为空");
            mReceiverNameEditText.setText("");
            return;
        }
        String address = mReceiverAddressEditText.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            ToastUtils.show(getApplicationContext(), "地址不能为空");
            mReceiverAddressEditText.setText("");
            return;
        }
        String postno = mReceiverPostNumberEditText.getText().toString().trim();
        if (TextUtils.isEmpty(postno)) {
            ToastUtils.show(getApplicationContext(), "邮编不能为空");
            return;
        }
        String phone = mReceiverPhoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getApplicationContext(), "电话号码不能为空");
            return;
        }
        if (TextUtils.isEmpty(province)) {
            ToastUtils.show(getApplicationContext(), "请选择省市区");
            return;
        }

        // Shown for the request and dismissed in onEnd, whichever of success or failure came
        // first.
        mProgressDialog.show();
        Api<BasicResult<String>> api = new AddAddressApi(name, province, city, zone, address, postno, phone);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
            @Override
            public void onSuccess(BasicResult<String> basicResult, Response<BasicResult<String>> response) {
                if (basicResult.isOk()) {
                    // The toast uses the application context, so it still shows after finish() has
                    // closed the activity.
                    setResult(Activity.RESULT_OK);
                    finish();
                    ToastUtils.show(getApplicationContext(), "添加地址成功");
                } else {
                    // The server answered but rejected the request, so its own message is shown
                    // and the form stays open.
                    ToastUtils.show(getApplicationContext(), basicResult.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<String>> response) {
                // Transport or HTTP errors are turned into a readable description by
                // HttpExceptionHandler.
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
            }

            @Override
            public void onEnd(Response<BasicResult<String>> response) {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Runs the same checks as addAddress, then sends the original id and default flag so that
     * editing keeps the address's default status.
     */
    private void updateAddress() {
        String name = mReceiverNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(getApplicationContext(), "姓名不能为空");
            mReceiverNameEditText.setText("");
            return;
        }
        String address = mReceiverAddressEditText.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            ToastUtils.show(getApplicationContext(), "地址不能为空");
            mReceiverAddressEditText.setText("");
            return;
        }
        String postno = mReceiverPostNumberEditText.getText().toString().trim();
        if (TextUtils.isEmpty(postno)) {
            ToastUtils.show(getApplicationContext(), "邮编不能为空");
            return;
        }
        String phone = mReceiverPhoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getApplicationContext(), "电话号码不能为空");
            return;
        }
        if (TextUtils.isEmpty(province)) {
            ToastUtils.show(getApplicationContext(), "请选择省市区");
            return;
        }

        mProgressDialog.show();
        Api api = new UpdateAddress(this.address.getId(), name, province, city, zone, address, postno, phone, this.address.getDefaultFlag());
        // Only the update request sets retryTime, here to 1.
        api.retryTime = 1;
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
            @Override
            public void onSuccess(BasicResult<String> basicResult, Response<BasicResult<String>> response) {
                if (basicResult.isOk()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    ToastUtils.show(getApplicationContext(), "地址保存成功");
                } else {
                    ToastUtils.show(getApplicationContext(), basicResult.getMessage());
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

    @Override
    public void onRightClick(View v) {
        // Closes the keyboard and asks for confirmation; delete runs only when the dialog's delete
        // button is tapped.
        Util.closeInputMethod(this);
        new WXAlertDialog(this, "确定要删除该地址?", "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        }).show();
    }

    /**
     * Uses address.getId(), so it relies on the activity having been opened with an address to
     * edit.
     */
    private void delete() {
        mProgressDialog.show();
        Api<BasicResult<String>> api = new DeleteAddressApi(address.getId());
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
            @Override
            public void onSuccess(BasicResult<String> basicResult, Response<BasicResult<String>> response) {
                if (basicResult.isOk()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    ToastUtils.show(getApplicationContext(), "删除地址成功");
                } else {
                    ToastUtils.show(getApplicationContext(), basicResult.getMessage());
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
