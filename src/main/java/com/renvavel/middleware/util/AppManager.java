/*
 * Holds one shared stack of activities, created on the first call to getActivityManager.
 * addActivity moves an activity already present to the top, currentActivity returns the top or
 * null when empty, and finishActivity drops the activity and finishes it unless it is already
 * finishing.
 */
package com.renvavel.middleware.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the open screens, the newest last.
 */
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    public static synchronized AppManager getActivityManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Removing first keeps each activity in the stack only once, so re-adding one only moves
        // it to the end.
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
