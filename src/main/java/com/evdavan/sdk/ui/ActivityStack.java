/*
 * Keeps one shared, insertion-ordered set of activities so SDK code can find the most recently
 * added one, finish them all, or finish only the four login-flow screens. Callers add and remove
 * activities themselves; nothing here follows activity lifecycles.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;

import com.evdavan.sdk.ui.login.ActivityAuthCode;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.ActivityRegister;
import com.evdavan.sdk.ui.login.ActivityStartAccount;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class ActivityStack {

    private static final ActivityStack sInstance = new ActivityStack();

    /**
     * LinkedHashSet keeps insertion order, which getTopActivity relies on. Adding an activity that
     * is already present leaves its position unchanged, so it does not become the top again.
     */
    private HashSet<Activity> activities = new LinkedHashSet<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return sInstance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity getTopActivity() {
        Activity activity = null;
        // Gives the last element in insertion order, which is the most recently added one.
        // Gives null when the set is empty.
        for (Activity act : activities) {
            activity = act;
        }
        return activity;
    }

    /**
     * Finishes every tracked activity, then empties the set so that none of them is later returned
     * as the top.
     */
    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public void finishLoginActivities() {
        Iterator<Activity> iterator = activities.iterator();
        HashSet<Activity> set = new HashSet<>();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity instanceof ActivityStartAccount
                    || activity instanceof ActivityLogin
                    || activity instanceof ActivityRegister
                    || activity instanceof ActivityAuthCode) {
                activity.finish();
                set.add(activity);
            }
        }
        // Matches are removed only after the loop, because removing from activities while its
        // iterator is open would make the next call to next throw ConcurrentModificationException.
        for (Activity activity : set) {
            removeActivity(activity);
        }
    }
}
