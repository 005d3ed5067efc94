/*
 * Shows a merchant's position on an AMap map with a marker, its name and its address, and offers
 * to open an external map app for navigation. onCreate reads the Merchant parcelable "data" and
 * finishes when it is missing; lifecycle callbacks are forwarded to the MapView. The activity is
 * the map's LocationSource: activate builds the location client on first use and starts it. The
 * listener drops the first fix; after that it passes the next good fix to the map and stops the
 * client.
 */
package com.caltatia.ttx.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.dialog.WXAlertDialog;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.utils.LocationExchangeUtils;

/**
 * 地址地图活动
 */
public class AddressMapActivity extends BaseActivity implements LocationSource {

    TextView mShopNameTextView;
    TextView mShopAddressTextView;
    private MapView mShopAddressMapView;
    private Merchant data;
    /**
     * True until the first location callback, which only stops the client and does not pass that
     * fix to the map.
     */
    private boolean first=true;
    private OnLocationChangedListener mListener;
    private AMap aMap;
    private AMapLocationClient mAMapLocationClient;
    private Marker marker;

    /**
     * Releases the marker, map view and location client, nulling each so a second pass skips them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(marker!=null) {
            marker.remove();
            marker.destroy();
            marker=null;
        }
        if(mShopAddressMapView!=null) {
            mShopAddressMapView.onDestroy();
            mShopAddressMapView = null;
        }
        if(mAMapLocationClient!=null){
            mAMapLocationClient.stopLocation();
            mAMapLocationClient.onDestroy();
            mAMapLocationClient=null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mShopAddressMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mShopAddressMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mShopAddressMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mShopAddressMapView.onLowMemory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_address_in_map);
        mShopAddressMapView= (MapView) findViewById(R.id.mShopAddressMapView);
        // The MapView must get onCreate with the saved state before its map is used.
        mShopAddressMapView.onCreate(savedInstanceState);
        data= getIntent().getParcelableExtra("data");
        // On missing data the map is never set up, but the MapView was already created, so the
        // lifecycle forwarding still works.
        if(data==null) {
            ToastUtils.show(getApplicationContext(),"数据加载除了点问题!");
            finish();
        }else{
            aMap = mShopAddressMapView.getMap();
            // Registering this activity makes the map call activate and deactivate when the
            // location layer needs updates.
            aMap.setLocationSource(this);// 设置定位监听
            aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);//进入应用显示我的位置
            aMap.getUiSettings().setZoomControlsEnabled(false);
            LatLng shopLocation=new LatLng(data.latitude,data.longitude);//商圈地址
            //在地图上添加marker
            MarkerOptions option=new MarkerOptions();
            option.title(data.name).position(shopLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_locate_maker))
                    .draggable(false).setFlat(true);//不可移动，并且镜头下锁定
            marker=aMap.addMarker(option);
            // Centres the camera on the merchant, not on the user's position.
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(shopLocation));
            mShopNameTextView= (TextView) findViewById(R.id.mShopNameTextView);
            mShopNameTextView.setText(data.name);
            mShopAddressTextView= (TextView) findViewById(R.id.mShopAddressTextView);
            mShopAddressTextView.setText(data.address);
        }
    }

    /**
     * Sets up continuous high-accuracy locating every 2000 ms with address lookup. The listener
     * stops the client after the first callback and again after each accepted fix.
     */
    private void initLocationClient() {
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式
        mLocationOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mLocationOption.setOnceLocation(false);//可选，设置是否单次定位
        mLocationOption.setWifiActiveScan(true);//可选，设置是否开启wifi扫描
        mLocationOption.setMockEnable(true);
        mLocationOption.setInterval(2000);//可选，设置定位间隔
        mAMapLocationClient = new AMapLocationClient(getApplicationContext());
        mAMapLocationClient.setLocationOption(mLocationOption);
        mAMapLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if(first) {
                    first=false;
                   mAMapLocationClient.stopLocation();
                }else {
                    // A null location is ignored. A non-zero error code shows a toast and leaves
                    // the client running, so the toast can repeat each interval.
                    if(aMapLocation!=null){
                        if(aMapLocation.getErrorCode()==0){
                            if(mListener!=null)
                                mListener.onLocationChanged(aMapLocation);
                            mAMapLocationClient.stopLocation();
                        }else {
                            ToastUtils.show(getApplicationContext(), "定位失败!");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener=onLocationChangedListener;
        if(mAMapLocationClient==null){
            initLocationClient();
        }
        mAMapLocationClient.startLocation();
    }

    @Override
    public void deactivate() {
        // Stops updates but keeps the client so a later activate can restart it.
        mAMapLocationClient.stopLocation();
    }

    public void onNavigationClick(View v) {
        WXAlertDialog dialog=new WXAlertDialog(this,"是否打开地图软件导航?", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigation();
            }
        });
        dialog.show();
    }

    private void navigation() {
        LatLng locationLatLng=new LatLng(data.latitude,data.longitude);
        try {
            // Converts the stored GCJ coordinates to WGS for the external app, falling back to the
            // raw values if the conversion throws.
            locationLatLng=LocationExchangeUtils.transformFromGCJTOWGS(locationLatLng);
        }catch (Exception e){
            locationLatLng=new LatLng(data.latitude,data.longitude);
        }
        try {
            // Builds a geo URI such as "geo:31.2,121.5?q=" followed by the encoded address, so the
            // map app gets both the point and a search label.
            Uri mUri = Uri.parse(String.format("geo:%s,%s?q=%s",locationLatLng.latitude,locationLatLng.longitude,Uri.encode(data.address)));
            Intent mIntent = new Intent(Intent.ACTION_VIEW,mUri);
            // Starts the map app as a new task, separate from this activity's task.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        }catch (Exception e){
            ToastUtils.show(getApplicationContext(),"地图打开失败,请确定已安装有地图软件?");
        }
    }
}
