/*
 * Holds weak references to activities in push order, so tracking never keeps an activity in memory
 * by itself. popActivity, finishAll and exitApp finish the activities that are still alive.
 * References whose activity has been collected are pruned during popActivity and dropped by the
 * clear in finishAll.
 */
package com.lanvaria.musicdownloader.util.activity;

import android.app.Activity;

import com.lanvaria.musicdownloader.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

public class WeakActivityManager {

    /**
     * Each push adds a new reference, so an activity pushed twice appears twice.
     */
    private Stack<WeakReference<Activity>> activityRefs;

    private volatile static WeakActivityManager instance;

    private WeakActivityManager() {
        if (activityRefs == null) {
            activityRefs = new Stack<>();
        }
    }

    public static WeakActivityManager getInstance() {
        if (instance == null) {
            synchronized (WeakActivityManager.class) {
                if (instance == null) {
                    instance = new WeakActivityManager();
                }
            }
        }
        return instance;
    }


    public void pushActivity(Activity activity) {
        activityRefs.add(new WeakReference<>(activity));
    }

    /**
     * A single iterator pass removes every entry for this activity plus every cleared reference,
     * using iterator.remove so the Stack is not modified behind the loop; the activity is finished
     * even if it was never pushed.
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();

            while (iterator.hasNext()) {
                WeakReference<Activity> activityReference = iterator.next();
                Activity currentActivity = activityReference.get();
                if (currentActivity == null) {
                    iterator.remove();
                    continue;
                }
                if (currentActivity == activity) {
                    iterator.remove();
                }
            }
            activity.finish();
        }
    }


    public void finishAll() {
        if (activityRefs != null) {

            // References whose activity was collected are skipped, and the whole stack is cleared
            // afterwards.
            for (WeakReference<Activity> activityReference : activityRefs) {
                Activity activity = activityReference.get();
                if (activity != null) {
                    activity.finish();
                }
            }
            activityRefs.clear();
        }
    }

    /**
     * The finally block ends the process even when finishing an activity throws; the exception is
     * only handed to logInfo.
     */
    public void exitApp() {
        try {
            finishAll();
        } catch (Exception e) {
            LogUtils.logInfo("error: " + e.getMessage());
        } finally {
            System.exit(0);
        }
    }
}
