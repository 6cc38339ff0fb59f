package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's tracker: a hit goes to the log. a and b are the SDK's own
 * short names of the two switches the app turns on.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, String.valueOf(hit));
    }
}
