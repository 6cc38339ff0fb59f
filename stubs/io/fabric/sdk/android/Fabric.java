package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the Fabric SDK that starts the crash-reporting kit: the Crashlytics stand-in needs
 * no start, so this does nothing.
 */
public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
    }
}
