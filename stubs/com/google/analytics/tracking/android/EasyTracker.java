// Stand-in for the analytics tracker of activities: it keeps what it is given and sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;
    private Activity current;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        current = activity;
    }

    public void activityStop(Activity activity) {
        if (current == activity) {
            current = null;
        }
    }
}
