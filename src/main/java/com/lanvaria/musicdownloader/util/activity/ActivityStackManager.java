/*
 * Tracks open activities so they can be finished one at a time, all together, or along with the
 * process on exit. getInstance always builds the singleton with useWeakManager true, so each
 * method forwards to the WeakActivityManager singleton. The branches using the static Stack run
 * only when useWeakManager is false.
 */
package com.lanvaria.musicdownloader.util.activity;

import android.app.Activity;

import com.lanvaria.musicdownloader.util.LogUtils;

import java.util.Stack;

public class ActivityStackManager {

    private static volatile ActivityStackManager instance;

    /**
     * Created lazily on the first push in the stack branch; it holds strong references, so
     * activities stay reachable until popped or cleared.
     */
    private static Stack<Activity> activityStack;

    private boolean useWeakManager = false;

    private WeakActivityManager weakManager;

    private ActivityStackManager(boolean mUseWeakManager) {
        this.useWeakManager = mUseWeakManager;
        weakManager = WeakActivityManager.getInstance();
    }

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            synchronized (ActivityStackManager.class) {
                if (instance == null) {
                    instance = new ActivityStackManager(true);
                }
            }
        }
        return instance;
    }


    public void pushActivity(Activity activity) {
        if (useWeakManager) {
            weakManager.pushActivity(activity);
        } else {
            if (activityStack == null) {
                activityStack = new Stack<>();
            }
            activityStack.add(activity);
        }
    }

    public void popActivity(Activity activity) {
        if (useWeakManager) {
            weakManager.popActivity(activity);
        } else {
            if (activity != null) {
                // An activity is finished here only if it had been pushed; otherwise the call does
                // nothing.
                if (activityStack != null && activityStack.contains(activity)) {
                    activityStack.remove(activity);
                    activity.finish();
                }
            }
        }
    }

    public void finishAll() {
        if (useWeakManager) {
            weakManager.finishAll();
        } else {
            if (activityStack != null) {
                // Finishing does not remove entries, so the loop indexes up to the size read
                // beforehand and the stack is cleared afterwards.
                int size = activityStack.size();
                for (int i = 0; i < size; i++) {
                    if (null != activityStack.get(i)) {
                        activityStack.get(i).finish();
                    }
                }
                activityStack.clear();
            }
        }
    }

    /**
     * In the stack branch every tracked activity is finished before the process is ended; an
     * exception is only passed to logInfo, which discards it.
     */
    public void exitApp() {
        if (useWeakManager) {
            weakManager.exitApp();
        } else {
            try {
                finishAll();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Exception e) {
                LogUtils.logInfo("error: " + e.getMessage());
            }
        }
    }
}
