/*
 * Sets up app-wide services when the process starts: it registers Umeng push handlers, turns off
 * debug output for JSON, pull-to-refresh, the HTTP client and logging, and makes layout scaling
 * use the device size. Each incoming notification message is built into an auto-cancelling
 * notification and is also posted on the default EventBus as a NewPush event. When the user taps a
 * notification, the app is launched and the raw message is passed on once MainActivity_ is
 * running.
 */
package com.caltatia.ttx;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.jiongbull.jlog.JLog;
import com.litesuits.http.data.Json;
import com.dalvanix.framework.common.JsonUtils;
import com.dalvanix.framework.context.GeneralApplication;
import com.caltatia.ttx.activities.MainActivity_;
import com.caltatia.ttx.events.BasicEvent;
import com.caltatia.ttx.events.Events;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.zhy.autolayout.config.AutoLayoutConifg;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class Application extends GeneralApplication{

    /**
     * Created when the application object is built, so its runnables run on that thread's looper;
     * doPushDirect relies on it for its repeated checks.
     */
    private Handler mHandler = new Handler();

    private UmengNotificationClickHandler mUmengNotificationClickHandler = new UmengNotificationClickHandler() {
        @Override
        public void launchApp(Context context, UMessage uMessage) {
            super.launchApp(context, uMessage);
            // The default launch runs first, so the activity stack may still be empty here;
            // forwarding the message is left to the polling in doPushDirect.
            doPushDirect(context, uMessage);
        }

        @Override
        public void dealWithCustomAction(Context context, UMessage uMessage) {
            super.dealWithCustomAction(context, uMessage);
        }
    };

    private UmengMessageHandler mUmengMessageHandler = new UmengMessageHandler(){
        @Override
        public Notification getNotification(Context context, UMessage msg) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(msg.title);
            builder.setContentText(msg.text);
            builder.setTicker(msg.title);
            builder.setAutoCancel(true);
            return builder.build();
        }

        @Override
        public void dealWithNotificationMessage(Context context, UMessage uMessage) {
            super.dealWithNotificationMessage(context, uMessage);
            // Posted after the default handling has shown the notification, so subscribers see the
            // message whether or not the user taps it.
            EventBus.getDefault().post(new BasicEvent<>(Events.NewPush, uMessage));
            JLog.v("推送", uMessage.text);
            JLog.v("推送", uMessage.extra.get("page"));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // The handlers are registered in onCreate so they are in place before the push agent
        // delivers any message to this process.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setNotificationClickHandler(mUmengNotificationClickHandler);
        mPushAgent.setMessageHandler(mUmengMessageHandler);
        mPushAgent.setDebugMode(false);

        Json.set(new JsonUtils(false));
        PtrFrameLayout.DEBUG = false;
        getLiteHttp().getConfig().setDebugged(false);
        JLog.init(this, false);

        AutoLayoutConifg.getInstance().useDeviceSize();
    }

    // Waits until the main activity is running before forwarding the clicked push message
    private void doPushDirect(Context context, final UMessage uMessage){
        // The Runnable posts itself again through this, every 500 ms, starting 500 ms after the
        // tap, for as long as containActivity returns false.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(containActivity(MainActivity_.class)){
                    // The bare UMessage is posted, not a BasicEvent, so subscribers must take
                    // UMessage as their event type to receive it.
                    EventBus.getDefault().post(uMessage);
                }else{
                    mHandler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

}
