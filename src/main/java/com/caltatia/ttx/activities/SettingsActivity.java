/*
 * Settings hub whose click handlers open account screens, while logout and cache clearing each go
 * through a confirming WXAlertDialog. Logout fires the logout request without waiting for a reply,
 * deletes the stored user and closes. Cache clearing shows a non-cancelable dialog, waits 1.5 s on
 * the main thread, clears the app cache and the loose files in the bddownload folder, then hides
 * the dialog.
 */
package com.caltatia.ttx.activities;

import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.Application;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.dialog.WXAlertDialog;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.apis.user.LogoutApi;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {
    private ProgressDialog mProgressDialog;

    @AfterViews
    public void init() {
        // Built once here and reused on every cache clear.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("请稍后~");

    }

    public void onCertificationClick(View v) {
        CertificationActivity_.intent(this).start();
    }

    public void onModifyPasswordClick(View v) {
        ModifyPasswordActivity_.intent(this).start();
    }

    public void onMyLeaveClick(View v) {
        MyLeaveActivity_.intent(this).start();
    }

    public void onMyReceivingAddressClick(View v) {
        ReceivingAddressManageActivity_.intent(this).start();
    }

    public void onAboutClick(View v) {
        AboutActivity_.intent(this).start();
    }

    public void onLogoutClick(View view) {
        WXAlertDialog dialog = new WXAlertDialog(this, "你确定要退出登录吗?", "退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null listener means the reply is ignored; the local user is deleted right
                // away whatever the server returns.
                new LogoutApi().buildAndExecStringRequest(null);
                User.deleteUser();
                finish();
            }
        });

        dialog.show();
    }

    public void onClearCacheClick(View v) {
        WXAlertDialog dialog = new WXAlertDialog(this, "你确定要清除缓存吗?", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.show();
                mProgressDialog.setCancelable(false);
                // This Handler is created in a click on the main thread, so the clearing itself
                // runs on the UI thread after the 1.5 s delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception is swallowed so that the dialog is always dismissed and
                        // made cancelable again. If clearAppCache throws, the download folder is
                        // not cleared.
                        try {
                            Application.instance.clearAppCache();
                            clearBaiduAdDownload();
                        } catch (Exception e) {
                        }
                        mProgressDialog.dismiss();
                        mProgressDialog.setCancelable(true);
                    }
                }, 1500);
            }
        });
        dialog.show();
    }

    /**
     * Deletes only the plain files directly inside bddownload on external storage; subfolders and
     * their contents are left, and the results of delete are not checked.
     */
    private void clearBaiduAdDownload() {
        File dir = new File(Environment.getExternalStorageDirectory(), "bddownload");
        File[] files = dir.listFiles();
        for (File file : files) {
            if (!file.isDirectory()) file.delete();
        }
    }
}
