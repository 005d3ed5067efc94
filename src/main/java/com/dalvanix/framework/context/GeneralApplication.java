/*
 * Sets up shared services once per process: it stores itself in a static field, starts logging,
 * creates folders on external storage, opens a LiteOrm database named after the package and builds
 * a LiteHttp client. That client's HttpUrlClient gets a socket factory that trusts one bundled
 * certificate. Other code reaches these services through the static instance and the getters. The
 * cache helpers walk the folders that initLocalDirs creates, plus the app's internal and external
 * cache folders, so LOCAL_PATH must be set before they run.
 */
package com.dalvanix.framework.context;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;

import com.jiongbull.jlog.JLog;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.impl.huc.HttpUrlClient;
import com.litesuits.http.request.param.CacheMode;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBase;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class GeneralApplication extends ManagedApplication {
    /**
     * Assigned in onCreate, so it is still null for any code that runs earlier, such as
     * attachBaseContext.
     */
    public static GeneralApplication instance;
    public static final int PAGE_SIZE = 20;
    /*自定义文件目录*/
    public String LOCAL_PATH;
    public String LOCAL_IMAGE_CACHE_PATH;
    public String LOCAL_CRASH_LOGS_PATH;
    public String LOCAL_SIGNATURE_PATH;
    public String LOCAL_HTTP_CACHE_PATH;
    private DataBase mBaseDB;
    private LiteHttp liteHttp;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so classes in secondary dex files can
        // be loaded later.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        JLog.init(this);


        // The folders are created first because clearAppCache and getCacheSize build a File from
        // LOCAL_PATH, and new File(null) throws NullPointerException.
        initLocalDirs();

        // getBaseDatabase returns this same database object to every caller.
        mBaseDB = LiteOrm.newSingleInstance(this, getPackageName());

        // If loading the certificate or building the TLS context throws, the exception is dropped
        // and the null factory is passed to the client as it is.
        SSLSocketFactory mSSLSocketFactory = null;
        try {
            mSSLSocketFactory = initSSLSocketFactory();
        } catch (Exception e) {

        }

        HttpUrlClient urlClient = new HttpUrlClient();
        // The client set up here goes to the builder below, which sets defaults of 3 retries, 15
        // 000 ms connect and socket timeouts, a waiting queue of 3, network-only caching, UTF-8
        // and GET.
        urlClient.setSslSocketFactory(mSSLSocketFactory);

        //初始化网络框架
        liteHttp = LiteHttp.build(this).setDebugged(false)
                .setDefaultMaxRetryTimes(3)
                .setConnectTimeout(15 * 1000)
                .setSocketTimeout(15 * 1000)
                .setWaitingQueueSize(3)
                .setDefaultCacheMode(CacheMode.NetOnly)
                .setDefaultCharSet("UTF-8")
                .setDefaultHttpMethod(HttpMethods.Get)
                .setHttpClient(urlClient)
                .setDetectNetwork(true)
                .create();

        //初始化统计
        AnalyticsConfig.enableEncrypt(true);//设置日志加密

    }

    /**
     * Builds a TLS socket factory whose trust comes only from one X.509 certificate, read from
     * assets or, if the asset is missing, from a raw resource. The certificate goes into an empty
     * in-memory KeyStore under the alias "ca". A TrustManagerFactory is then initialized from that
     * store, and its trust managers seed the SSLContext, with no client key managers and the
     * default source of randomness.
     */
    private SSLSocketFactory initSSLSocketFactory() throws Exception {
        InputStream sslIs;
        try {
            sslIs = getAssets().open("213955937960616.cer");
        } catch (IOException e) {
            // assets中没有该证书时，从raw资源中读取
            Resources res = getResources();
            // getIdentifier returns 0 when no raw resource has that name, and openRawResource(0)
            // then throws; the exception reaches the empty catch in onCreate.
            sslIs = res.openRawResource(res.getIdentifier("_213955937960616", "raw", getPackageName()));
        }

        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate ca = cf.generateCertificate(sslIs);
        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) initializes an empty store; setCertificateEntry throws if the store has
        // not been loaded first.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);

        return context.getSocketFactory();
    }

    public LiteHttp getLiteHttp() {
        return liteHttp;
    }

    /**
     * 初始化所有目录
     */
    public void initLocalDirs() {
        // 本地根目录
        File localDirFile = new File(Environment.getExternalStorageDirectory(), "TTX");
        // Each folder is created only when it is missing, and the return value of mkdirs is
        // ignored, so the path is recorded whether or not creation worked.
        if (!localDirFile.exists())
            localDirFile.mkdirs();
        LOCAL_PATH = localDirFile.getAbsolutePath();
        // 图片缓存地址
        File localImageCacheDirFile = new File(localDirFile, "ImageCache");
        if (!localImageCacheDirFile.exists())
            localImageCacheDirFile.mkdirs();
        LOCAL_IMAGE_CACHE_PATH = localImageCacheDirFile.getAbsolutePath();
        //崩溃日志地址
        File localCrashLogsDirFile = new File(localDirFile, "CrashLogs");
        if (!localCrashLogsDirFile.exists())
            localCrashLogsDirFile.mkdirs();
        LOCAL_CRASH_LOGS_PATH = localCrashLogsDirFile.getAbsolutePath();

        // 签名缓存
        File localSignatrueDirFile = new File(localDirFile, "Signatrue");
        if (!localSignatrueDirFile.exists())
            localSignatrueDirFile.mkdirs();
        LOCAL_SIGNATURE_PATH = localSignatrueDirFile.getAbsolutePath();

        // 网络缓存
        LOCAL_HTTP_CACHE_PATH = getFileStreamPath("Cache").getAbsolutePath();
    }

    public DataBase getBaseDatabase() {
        return mBaseDB;
    }

    /**
     * 清空缓存
     */
    public void clearAppCache() {
        // Empties four roots: internal files, internal cache, external cache and the TTX folder.
        // getExternalCacheDir can return null, and delteDir treats that as nothing to do.
        delteDir(getFilesDir());
        delteDir(getCacheDir());
        delteDir(getExternalCacheDir());
        delteDir(new File(LOCAL_PATH));
    }

    /**
     * Deletes regular files recursively but leaves every directory in place, including dir itself.
     * The results of delete are ignored, so a file that cannot be deleted is skipped without
     * notice.
     */
    public void delteDir(File dir) {
        // dir is null when external storage is unavailable
        File[] files = dir == null ? null : dir.listFiles();
        // 目录不存在或不可读时为null
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                delteDir(file);
            } else {
                file.delete();
            }
        }
    }

    private int clearCacheFolder(File dir) {
        int deletedFiles = 0;
        if (dir != null) {
            if (dir.isDirectory()) {
                try {
                    for (File child : dir.listFiles()) {
                        if (child.isDirectory()) {
                            deletedFiles += clearCacheFolder(child);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return deletedFiles;
    }

    /**
     * 获取缓存大小
     */
    public int getCacheSize() {
        // Adds up, in bytes, the same four roots that clearAppCache empties, so the total shows
        // roughly what clearing would free.
        int size = 0;
        size += calculateDirSize(new File(LOCAL_PATH));
        size += calculateDirSize(getFilesDir());
        size += calculateDirSize(getCacheDir());
        size += calculateDirSize(getExternalCacheDir());
        return size;
    }


    /**
     * Returns 0 for a null, missing or unreadable folder. For example, files of 100 and 50 bytes
     * plus a subfolder holding 25 bytes give 175.
     */
    public int calculateDirSize(File dir) {
        int size = 0;
        // dir is null when external storage is unavailable
        File[] files = dir == null ? null : dir.listFiles();
        // 目录不存在或不可读时为null
        if (files == null) {
            return size;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                size += calculateDirSize(file);
            } else {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * 获取versionCode
     *
     * @return versionCode
     */
    public int getVersionCode() {
        // This default is returned when the package lookup throws.
        int versionCode = 1;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
        }

        return versionCode;
    }

    /**
     * 获取versionName
     *
     * @return versionName
     */
    public String getVersionName() {
        // This default is returned when the package lookup throws.
        String versionName = "1.0";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
        }

        return versionName;
    }

    /**
     * 取消指定通知
     */
    public void cancalNotificationById(int notifyCode) {
        // Cancels by id without a tag, which matches the notifications posted by sendNotification.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyCode);
    }

    /**
     * 发送一条通知
     */
    public void sendNotification(int notificationId, String title,
                                 String tickertext, String content, PendingIntent contentIntent) {
        long when = System.currentTimeMillis();

        // The small icon is the app's launcher icon, and auto-cancel removes the notification
        // after the tap fires contentIntent. Posting again with an id that is already shown
        // replaces that notification.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(this.getApplicationInfo().icon)
                .setWhen(when).setAutoCancel(true);
        mBuilder.setContentTitle(title);
        mBuilder.setTicker(tickertext);
        mBuilder.setContentText(content);
        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);

    }
}
