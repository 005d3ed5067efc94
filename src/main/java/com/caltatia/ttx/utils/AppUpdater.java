/*
 * Downloads and installs an APK update as soon as it is constructed. The constructor resolves the
 * system DownloadManager, makes sure the upgrade folder exists and calls doUpdate. doUpdate either
 * installs a file already saved under the new version's name or enqueues a download. A broadcast
 * receiver then waits for that one download to finish before installing. The instance keeps the
 * download id and target path so the receiver can match and install the finished download.
 */
package com.caltatia.ttx.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.trinea.android.common.util.ToastUtils;

import com.caltatia.ttx.Application;

import java.io.File;

public class AppUpdater {

    /**
     * Shared by every instance, so an APK fetched once is found again by a later update to the
     * same version.
     */
    public static final File downloadDir = new File(Application.instance.LOCAL_PATH, "upgrade");

    private Context ctx;
    /**
     * Id returned by enqueue; the receiver compares against it to ignore other apps' downloads.
     */
    private long id;
    private String path;
    private DownloadManager downloadManager;
    private String newVersion;

    public AppUpdater(Context ctx, String newVersion, String downloadAddress) {
        this.ctx = ctx;
        downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        this.newVersion = newVersion;
        // Must run before doUpdate, because the download destination points inside this folder.
        if(!downloadDir.exists()) downloadDir.mkdirs();
        doUpdate(downloadAddress);
    }

    private void doUpdate(String address) {
        if(!TextUtils.isEmpty(address)) {
            if(!address.startsWith("https://") && !address.startsWith("http://")) {
                address = "http://" + address;
            }
            File updateFile = new File(downloadDir, newVersion + ".apk");
            path = updateFile.getAbsolutePath();
            if(updateFile.exists()) {
                installUpdate();
            } else {
                downloadUpdate(address);
            }
        }
    }

    private void downloadUpdate(String downloadAddress) {
        Uri resource = Uri.parse(downloadAddress);
        DownloadManager.Request req = new DownloadManager.Request(resource);
        // Allows Wi-Fi and mobile data but not roaming.
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        req.setAllowedOverRoaming(false);
        //Set download file type
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type is guessed from the address's file extension; an address without a known
        // extension gives null.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadAddress));
        req.setMimeType(mimeString);
        req.setVisibleInDownloadsUi(true);
        req.setDestinationUri(Uri.fromFile(new File(path)));
        req.setTitle("添客更新");
        id = downloadManager.enqueue(req);
        // Registered only after enqueue, so the receiver exists only while a download from this
        // instance is pending.
        ctx.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ToastUtils.show(ctx, "已开始下载更新!");
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            // Unregisters only after its own download finishes; completions of other downloads
            // leave it registered.
            if(id == AppUpdater.this.id) {
                queryDownloadStatus();
                ctx.unregisterReceiver(downloadReceiver);
            }
        }
    };

    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor c = downloadManager.query(query);
        // A successful download installs the APK and a failed one shows a toast. Any other status,
        // or an empty cursor, does nothing.
        if(c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if(status == DownloadManager.STATUS_SUCCESSFUL) {
                installUpdate();
            } else if(status == DownloadManager.STATUS_FAILED) {
                ToastUtils.show(ctx, "更新下载失败!");
            }
        }
        c.close();
    }

    private void installUpdate() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start even when ctx is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }


}
