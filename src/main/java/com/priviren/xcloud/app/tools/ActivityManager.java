package com.priviren.xcloud.app.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities in start order (the last one is on top). BaseActivity adds and
 * removes itself.
 */
public class ActivityManager {

    private static ActivityManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * A copy of the open activities, oldest first.
     */
    public synchronized List<Activity> getActivity() {
        return new ArrayList<Activity>(activities);
    }

    /**
     * Finishes every open activity except the given one.
     */
    public void exitAllActivity(Activity except) {
        for (Activity activity : getActivity()) {
            if (activity != except) {
                activity.finish();
            }
        }
    }
}
