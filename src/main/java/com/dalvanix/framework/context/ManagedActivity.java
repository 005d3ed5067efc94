/*
 * Base activity that registers itself with ManagedApplication when it is created and unregisters
 * when it is destroyed. It copies each lifecycle callback into an ActivityStatus value that
 * callers can query. The status changes only after the super call returns.
 */
package com.dalvanix.framework.context;

import android.os.Bundle;

import com.zhy.autolayout.AutoLayoutActivity;

public class ManagedActivity extends AutoLayoutActivity {
    public static final int RESULT_ADD = 2;
    public static final int RESULT_DELETE = 3;
    public static final int RESULT_MODIFY = 4;
    public static final int RESULT_ERROR = 5;

    private ActivityStatus activityStatus = ActivityStatus.Created;

    public static enum ActivityStatus {
        Created, Started, Running, Paused, Stopped, Destroyed
    }

    /**
     * The application class has to be a ManagedApplication, or the cast on the next lines throws
     * ClassCastException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ManagedApplication) getApplication()).addActivity(this);
        activityStatus = ActivityStatus.Created;
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityStatus = ActivityStatus.Started;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityStatus = ActivityStatus.Running;
    }


    @Override
    protected void onPause() {
        super.onPause();
        activityStatus = ActivityStatus.Paused;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityStatus = ActivityStatus.Stopped;
    }

    @Override
    protected void onDestroy() {
        // finishActivity removes this activity from the shared stack and calls finish() on it once
        // more while it is already being destroyed.
        super.onDestroy();
        ((ManagedApplication) getApplication()).finishActivity(this);
        activityStatus = ActivityStatus.Destroyed;
    }


    /**
     * True for every state except Destroyed, so it always gives the opposite of
     * isActivityDestroyed; a paused or stopped activity counts as alive.
     */
    public boolean isActivityAlive() {
        return (activityStatus == ActivityStatus.Created
                || activityStatus == ActivityStatus.Started
                || activityStatus == ActivityStatus.Running
                || activityStatus == ActivityStatus.Paused
                || activityStatus == ActivityStatus.Stopped
        );
    }

    public boolean isActivityDestroyed() {
        return (activityStatus == ActivityStatus.Destroyed);
    }

    /**
     * Only Running, which onResume sets, counts as foreground; Started means onStart ran but
     * onResume has not yet.
     */
    public boolean isActivityForeground() {
        return (activityStatus == ActivityStatus.Running);
    }

    public ActivityStatus getActivityStatus() {
        return activityStatus;
    }


}
