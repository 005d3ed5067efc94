/*
 * Hosts the app's four-tab main screen: taps on the tab grid reach onItemClick, which swaps the
 * fragment shown in the container and records the selected position in the adapter, with positions
 * 2 and above gated on login. init seeds a default static location, builds and attaches the
 * fragments, starts periodic location updates, installs an app-wide HTTP listener that logs the
 * user out on one response code, registers for EventBus events and checks for an update. Location
 * results are stored in the static field and broadcast as events, and push messages and events
 * arrive through the onEventMainThread methods until onDestroy unregisters and releases
 * everything.
 */
package com.caltatia.ttx.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jiongbull.jlog.JLog;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.GlobalHttpListener;
import com.litesuits.http.response.Response;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;
import com.dalvanix.framework.context.BaseActivity;
import com.dalvanix.framework.context.GeneralApplication;
import com.dalvanix.framework.context.ManagedApplication;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.NavigationAdapter;
import com.caltatia.ttx.activities.dialog.WXAlertDialog;
import com.caltatia.ttx.activities.fragments.DiscoverFragment;
import com.caltatia.ttx.activities.fragments.DiscoverFragment_;
import com.caltatia.ttx.activities.fragments.MainPageFragment;
import com.caltatia.ttx.activities.fragments.MainPageFragment_;
import com.caltatia.ttx.activities.fragments.MallFragment;
import com.caltatia.ttx.activities.fragments.MallFragment_;
import com.caltatia.ttx.activities.fragments.PersonalFragment;
import com.caltatia.ttx.activities.fragments.PersonalFragment_;
import com.caltatia.ttx.activities.fragments.WalletDynamicFragment;
import com.caltatia.ttx.events.BasicEvent;
import com.caltatia.ttx.events.Events;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.models.Version;
import com.caltatia.ttx.utils.AppUpdater;
import com.caltatia.ttx.utils.UpdateChecker;
import com.umeng.message.entity.UMessage;
import com.zhy.autolayout.utils.AutoUtils;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, AMapLocationListener {

    @ViewById
    GridView mMainTabs;

    /**
     * Fragments are built once in init and reused on every tab switch; onResume, onItemClick and
     * the event handlers all dereference them, so none of these may run before init.
     */
    private MainPageFragment mainTab1Fragment;
    private MallFragment mainTab2Fragment;
    private DiscoverFragment mainTab3Fragment;
    private PersonalFragment mainTab4Fragment;
    private NavigationAdapter adapter;

    private AMapLocationClient mAMapLocationClient;
    private GlobalHttpListener mGlobalHttpListener;
    /**
     * Public and static, so any code can read the last known location as
     * MainActivity.aMapLocation; init seeds it and onLocationChanged replaces it only with a
     * non-null result, so it is never null after init.
     */
    public static AMapLocation aMapLocation;
    private boolean locationFirst = true;

    @AfterViews
    public void init() {
        // Seeds a default with coordinates, country, province and city so that readers of the
        // static field have values before the first real fix arrives.
        aMapLocation = new AMapLocation("");
        aMapLocation.setLatitude(30.6573816723);
        aMapLocation.setLongitude(104.0657593993);
        aMapLocation.setCountry("中国");
        aMapLocation.setProvince("四川省");
        aMapLocation.setCity("成都市");

        adapter = new NavigationAdapter();
        mMainTabs.setAdapter(adapter);
        mMainTabs.setOnItemClickListener(this);
        // Four columns match the four tab branches onItemClick handles: positions 0, 1, 2 and
        // everything above.
        mMainTabs.setNumColumns(4);

        mainTab1Fragment = MainPageFragment_.builder().build();
        mainTab2Fragment = MallFragment_.builder().build();
        mainTab4Fragment = PersonalFragment_.builder().build();
        mainTab3Fragment = DiscoverFragment_.builder().build();

        // All four fragments go into one container up front; switchSupportFragment later picks
        // which of them is visible.
        addFragment(R.id.mFragmentContainer, mainTab1Fragment, mainTab2Fragment,
                mainTab3Fragment, mainTab4Fragment);

        initLocation();

        // The listener is set on the application's shared LiteHttp config, so it sees responses
        // from every request, not just this screen's; it is kept in a field so onDestroy can tell
        // whether it is still the one installed.
        GeneralApplication.instance.getLiteHttp().getConfig().setGlobalHttpListener(mGlobalHttpListener = new GlobalHttpListener() {
            @Override
            public void onSuccess(Object o, Response<?> response) {
                // A raw body containing "code":-300 runs the logout steps below in order: the
                // managed application call for this activity, deleting the stored user, then
                // scheduling the re-login prompt. A null response or body is ignored.
                if (response != null && response.getRawString() != null && response.getRawString().contains("\"code\":-300")) {

                    ((ManagedApplication) MainActivity.this.getApplication()).finishToActivityFromEnd(MainActivity.this,
                            false);

                    User.deleteUser();

                    showLoginOtherPlaceTips();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<?> response) {

            }
        });

        // Pairs with the unregister in onDestroy; without it neither onEventMainThread handler
        // receives anything.
        EventBus.getDefault().register(this);

        UpdateChecker.checkUpdate(new UpdateChecker.OnCheckUpdateListener() {
            @Override
            public void onNeedUpdate(Version version) {
                showUpdateDialog(version);
            }
        });
    }

    /**
     * Builds a centred dialog on a transparent background that cannot be cancelled, so it closes
     * only through its update or dismiss button.
     */
    private void showUpdateDialog(final Version version) {
        ViewHolder viewHolder = new ViewHolder(R.layout.dialog_update);

        DialogPlusBuilder dialogBuilder = DialogPlus.newDialog(this);
        dialogBuilder.setContentHolder(viewHolder);
        dialogBuilder.setGravity(Gravity.CENTER);
        dialogBuilder.setPadding(0, 0, 0, 0);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setBackgroundColorResourceId(R.color.transparent);
        final DialogPlus dialog = dialogBuilder.create();
        // Scales the holder view for the current screen before its child views are looked up and
        // filled.
        AutoUtils.autoSize(dialog.getHolderView());

        TextView mNewVersionTextView = (TextView) dialog.findViewById(R.id.mNewVersionTextView);
        mNewVersionTextView.setText(String.format("最新版本：%s", version.newVersion));

        TextView mNewVersionDescTextView = (TextView) dialog.findViewById(R.id.mNewVersionDescTextView);
        mNewVersionDescTextView.setText(version.updateLog);

        Button mUpdateButton = (Button) dialog.findViewById(R.id.mUpdateButton);
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the new version name and APK URL to AppUpdater, then closes the dialog.
                new AppUpdater(getCurrentContext(), version.newVersion, version.apkUrl);
                dialog.dismiss();
            }
        });

        View mDismissButton = dialog.findViewById(R.id.mDismissButton);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Waits 500 ms, shows the re-login dialog and then switches to tab 0, so a logged-out user is
     * not left on a login-gated tab. The dialog's button opens the login screen with request code
     * 1, which onActivityResult does not forward to any fragment.
     */
    private void showLoginOtherPlaceTips() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new WXAlertDialog(getCurrentContext(), "当前账号已在其他设备登录!\n如确确认不是你的操作," +
                        "请及时修改密码!", "重新登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginActivity_.intent(MainActivity.this).startForResult(1);
                    }
                }).show();
                onItemClick(null, null, 0, 0);
            }
        }, 500);
    }

    /**
     * Configures a continuous client (single-shot off) in high-accuracy mode with address lookup;
     * the interval 10 * 60 * 1000 works out to 600000 ms, one fix every ten minutes. The client is
     * kept in a field so DoLocation events can restart it and onDestroy can release it.
     */
    private void initLocation() {
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(true);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(10 * 60 * 1000);
        //给定位客户端对象设置定位参数
        mAMapLocationClient = new AMapLocationClient(getApplicationContext());
        mAMapLocationClient.setLocationOption(mLocationOption);
        //设置定位监听
        mAMapLocationClient.setLocationListener(this);
        //启动定位
        mAMapLocationClient.startLocation();
    }

    /**
     * A fix counts only when the result is non-null and its error code is 0; then the static field
     * is replaced, LocationSuccessful is posted with the location and the first tab gets the city.
     * A null result or a non-zero code posts LocationFailed with null data and leaves the stored
     * location unchanged.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                // Writes the static field through this, since the parameter shadows it.
                this.aMapLocation = aMapLocation;

                //定位成功回调信息

                aMapLocation.getLocationType();//获取当前定位结果来源
                aMapLocation.getLatitude();//获取纬度
                aMapLocation.getLongitude();//获取经度
                aMapLocation.getAccuracy();//获取精度信息
                aMapLocation.getAddress();//地址
                aMapLocation.getCountry();//国家信息
                aMapLocation.getProvince();//省信息
                aMapLocation.getCity();//城市信息
                aMapLocation.getDistrict();//城区信息
                aMapLocation.getRoad();//街道信息
                aMapLocation.getCityCode();//城市编码
                aMapLocation.getAdCode();//地区编码

                EventBus.getDefault().post(new BasicEvent<>(Events.LocationSuccessful, aMapLocation));

                mainTab1Fragment.setCity(aMapLocation.getCity());
            } else {
                EventBus.getDefault().post(new BasicEvent(Events.LocationFailed, null));
            }
        } else {
            EventBus.getDefault().post(new BasicEvent(Events.LocationFailed, null));
        }

        // Logs the stored location, which after a failed fix is still the previous or the default
        // one.
        if (MainActivity.aMapLocation != null) {
            JLog.v("定位位置", "当前定位城市:%s\n经度:%f\n维度:%f", MainActivity.aMapLocation.getAddress(),
                    MainActivity.aMapLocation.getLongitude(), MainActivity.aMapLocation
                            .getLatitude());

            if (locationFirst) {
                locationFirst = false;
            }
        }
    }

    /**
     * Delivered on the main thread by EventBus's method-name convention. DoLocation asks the
     * existing client for a new fix, RefreshUserInfo reloads the personal tab's user data, and any
     * other action is ignored.
     */
    public void onEventMainThread(BasicEvent event) {
        if (event.action == Events.DoLocation) {
            mAMapLocationClient.startLocation();
        } else if (event.action == Events.RefreshUserInfo) {
            mainTab4Fragment.updateUserInformation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The app-wide listener is released unless a newer main screen has set its own.
        if (GeneralApplication.instance.getLiteHttp().getConfig().getGlobalHttpListener() == mGlobalHttpListener) {
            GeneralApplication.instance.getLiteHttp().getConfig().setGlobalHttpListener(null);
        }
        // Releases the client created in initLocation.
        mAMapLocationClient.onDestroy();
        mAMapLocationClient = null;
    }

    /**
     * Back asks for confirmation instead of leaving; cancel just closes the dialog and confirm
     * finishes this activity.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setMessage("您确定要退出添客?").setTitle("提示").setNegativeButton("取消",
                null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }


    /**
     * Re-applies the tab on every return. A logged-in user stays on the selected tab and it
     * reloads; a logged-out user on either of the last two positions is sent to tab 0. Example:
     * with an adapter count of 4, index 3 equals count - 1, so tab 0 is shown, while index 1 is
     * kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean isLogin = User.hasUserLogined();
        if (isLogin) {
            onItemClick(null, null, adapter.getSelectedIndex(), 0);
        } else {
            if (adapter.getSelectedIndex() != adapter.getCount() - 1
                    && adapter.getSelectedIndex() != adapter.getCount() - 2) {
                onItemClick(null, null, adapter.getSelectedIndex(), 0);
            } else {
                onItemClick(null, null, 0, 0);
            }
        }
    }

    /**
     * Other methods here call this with null parent and view, so only position may be used.
     * Positions 0 and 1 switch directly; 2 and every higher position need a logged-in user, else
     * the login screen opens. The index is recorded either way, which is why onResume falls back
     * to tab 0 for a user who returns still logged out.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (position == 0) {
            switchSupportFragment(mainTab1Fragment);
            adapter.setSelectedIndex(position);
        } else if (position == 1) {
            switchSupportFragment(mainTab2Fragment);
            adapter.setSelectedIndex(position);
        } else if (position == 2) {
            boolean isLogin = User.hasUserLogined();
            if (isLogin) {
                switchSupportFragment(mainTab3Fragment);
                mainTab3Fragment.loadDiscoverData();
            } else {
                LoginActivity_.intent(this).start();
            }
            adapter.setSelectedIndex(position);
        } else {
            boolean isLogin = User.hasUserLogined();
            if (isLogin) {
                switchSupportFragment(mainTab4Fragment);
                mainTab4Fragment.updateUserInformation();
            } else {
                LoginActivity_.intent(this).start();
            }
            adapter.setSelectedIndex(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is passed on to the first tab's fragment; other results stop at the
        // base class.
        if (requestCode == 10) {
            mainTab1Fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The extra "page" picks the screen. "infomation" opens messages even when logged out; any
     * other page needs a logged-in user, else a toast is shown. "order" and "waitPay" both open
     * the orders list without a type, "waitReceive" opens it with WaitToTakeOver, and an unknown
     * or missing page opens nothing. A null message or null extras are ignored.
     */
    public void onEventMainThread(UMessage uMessage) {
        if (uMessage != null && uMessage.extra != null) {
            String page = uMessage.extra.get("page");

            if (User.hasUserLogined() || "infomation".equalsIgnoreCase(page)) {
                if ("infomation".equalsIgnoreCase(page)) {
                    MessageActivity_.intent(this).start();
                } else if ("feedback".equalsIgnoreCase(page)) {
                    WalletDynamicActivity_.intent(this).defaultType(WalletDynamicFragment.Type.BACK_CASH_EVERYDAY).start();
                } else if ("withdraw".equalsIgnoreCase(page)) {
                    WalletDynamicActivity_.intent(this).defaultType(WalletDynamicFragment.Type.WITHDRAW).start();
                } else if ("order".equalsIgnoreCase(page)) {
                    MyOrdersActivity_.intent(this).start();
                } else if ("waitPay".equalsIgnoreCase(page)) {
                    MyOrdersActivity_.intent(this).start();
                } else if ("waitReceive".equalsIgnoreCase(page)) {
                    MyOrdersActivity_.intent(this).type(MyOrdersActivity.Type.WaitToTakeOver).start();
                }
            } else {
                ToastUtils.show(getApplicationContext(), "您目前还没有登录!");
            }
        }
    }

}
