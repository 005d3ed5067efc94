// Stand-in for the Umeng push service's PushAgent: keeps the app's handlers; a run delivers messages with deliver().
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

    static final String PREFS = "umeng_push_stand_in";
    static final String KEY_REGISTRATION_ID = "registration_id";

    private static PushAgent instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per application (a new Application, as in each test run, gets a new one). */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    public void setDebugMode(boolean debugMode) {
    }

    /** The service counts app starts; there is nothing to count here. */
    public void onAppStart() {
    }

    /** Registers this device: it gets a locally made id (no push server is reached), kept across runs. */
    public void enable() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_REGISTRATION_ID)) {
            prefs.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString()).commit();
        }
    }

    /**
     * Delivers a push message the way the service does, on the main looper: the message handler gets it
     * (and posts the notification); when clicked is true the user then taps it and the click handler runs.
     */
    public void deliver(final UMessage message, final boolean clicked) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                messageHandler.dealWithNotificationMessage(context, message);
            }
        });
        if (clicked) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    clickHandler.launchApp(context, message);
                }
            });
        }
    }
}
