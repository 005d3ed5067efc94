/*
 * Keeps every tracked activity in one LinkedList, in the order addActivity was called, oldest at
 * the head and newest at the tail. The finish helpers remove entries and call finish() on them,
 * scanning from the head or the tail and matching by exact class or by identity. ManagedActivity
 * adds itself in onCreate and removes itself in onDestroy. Nothing here synchronizes the list.
 */
package com.dalvanix.framework.context;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import java.util.LinkedList;
import java.util.List;

public class ManagedApplication extends Application {
    private final LinkedList<Activity> activityStack = new LinkedList<Activity>();

    public void addActivity(Activity aty) {
        activityStack.add(aty);
    }

    /**
     * Returns the live list, not a copy, so a change made by a caller changes what every finish
     * helper sees.
     */
    public List<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * Matches the exact runtime class with equals, so an instance of a subclass does not count; an
     * empty stack gives false.
     */
    public boolean containActivity(Class clasz) {
        boolean contains = false;
        for (Activity act : activityStack) {
            if (act.getClass().equals(clasz)) {
                contains = true;
                break;
            }
        }
        return contains;

    }

    /**
     * Walks from the tail, so remove(i) never shifts entries that are still to be visited, and
     * activities are finished newest first. The process kill is posted 1000 ms later through a
     * Handler on the calling thread, which needs that thread to have a Looper.
     */
    public void exit(boolean includeProcess) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            activityStack.remove(i).finish();
        }

        if (includeProcess) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 1000);
        }
    }

    /**
     * finish activity from the end
     */
    public void finishActivity() {
        // Throws NoSuchElementException when the stack is empty.
        activityStack.removeLast().finish();
    }

    /**
     * finish the given activity
     */
    public void finishActivity(Activity aty) {
        // Removes the first entry equal to aty, and calls finish() even when aty was not tracked.
        activityStack.remove(aty);
        aty.finish();
    }

    /**
     * finish activity from the head
     */
    public void finishActivityFromStart(Class clazz, boolean all) {
        // A removal shifts the later entries left, so j and size both step back to check the same
        // index again. Example: with [A, B, B, C], clazz B and all true, j=1 removes B, the next
        // pass at j=1 removes the second B, and the scan ends with [A, C].
        for (int j = 0, size = activityStack.size(); j < size; j++) {
            Activity activity = activityStack.get(j);
            if (clazz.equals(activity.getClass())) {
                activityStack.remove(j).finish();
                j--;
                size--;
                if (!all) {
                    break;
                }
            }
        }
    }

    /**
     * finish activity from the end
     */
    public void finishActivityFromEnd(Class clazz, boolean all) {
        // Scanning from the tail means a removal shifts no unvisited entry, so no index fix is
        // needed; with all false, only the newest match is finished.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (clazz.equals(activity.getClass())) {
                activityStack.remove(i).finish();
                if (!all) {
                    break;
                }
            }
        }
    }

    /**
     * finish activity from the head
     */
    public void finishActivityFromStart(Activity aty, boolean all) {
        // Matches by reference, so more than one entry matches only if the same activity was added
        // more than once.
        for (int j = 0, size = activityStack.size(); j < size; j++) {
            Activity activity = activityStack.get(j);
            if (activity == aty) {
                activityStack.remove(j).finish();
                j--;
                size--;
                if (!all) {
                    break;
                }
            }
        }
    }

    /**
     * finish activity from the end
     */
    public void finishActivityFromEnd(Activity aty, boolean all) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity == aty) {
                activityStack.remove(i).finish();
                if (!all) {
                    break;
                }
            }
        }
    }

    /**
     * finish the activities before aty, from the head
     */
    public void finishToActivityFromStart(Activity aty, boolean include) {
        // Finishes entries from the head up to the first aty, and finishes aty too only when
        // include is true; if aty is not tracked, the whole stack is emptied. Example: [A, B, C]
        // with aty C and include false leaves [C].
        for (int j = 0, size = activityStack.size(); j < size; j++) {
            Activity activity = activityStack.get(j);
            if (activity != aty) {
                activityStack.remove(j).finish();
                j--;
                size--;
            } else {
                if (include) {
                    activityStack.remove(j).finish();
                }
                break;
            }
        }
    }

    /**
     * finish the activities on top of aty, from the end
     */
    public void finishToActivityFromEnd(Activity aty, boolean include) {
        // Finishes every entry newer than the last aty; if aty is absent, every entry is finished.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity != aty) {
                activityStack.remove(i).finish();
            } else {
                if (include) {
                    activityStack.remove(i).finish();
                }
                break;
            }
        }
    }

    /**
     * finish the activities before the first of clazz, from the head
     */
    public void finishToActivityFromStart(Class clazz, boolean include) {
        // Stops at the first activity whose class equals clazz exactly.
        for (int j = 0, size = activityStack.size(); j < size; j++) {
            Activity activity = activityStack.get(j);
            if (!activity.getClass().equals(clazz)) {
                activityStack.remove(j).finish();
                j--;
                size--;
            } else {
                if (include) {
                    activityStack.remove(j).finish();
                }
                break;
            }
        }
    }

    /**
     * finish the activities on top of the last of clazz, from the end
     */
    public void finishToActivityFromEnd(Class clazz, boolean include) {
        // Example: [A, B, A, C] with clazz A and include false finishes C and leaves [A, B, A].
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (!activity.getClass().equals(clazz)) {
                activityStack.remove(i).finish();
            } else {
                if (include) {
                    activityStack.remove(i).finish();
                }
                break;
            }
        }
    }

}
