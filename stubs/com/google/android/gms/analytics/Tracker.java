package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's tracker: a hit goes to the log. a and b are the SDK's own
 * short names of the two switches the app turns on.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    private boolean a;
    private boolean b;

    public void a(boolean enabled) {
        this.a = enabled;
    }

    public void b(boolean enabled) {
        this.b = enabled;
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, String.valueOf(hit));
    }
}
