package com.cyneria.calfeedSync;

import android.os.Build;

/**
 * Answers what the running Android version offers. From Ice Cream Sandwich on, the calendar
 * provider has the CalendarContract schema (V2), updates a calendar's colour in place and opens
 * account settings without an account, so the app lets the user choose one.
 */
public abstract class AppUtils {

    public static boolean isProviderV2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasVisibleColumn() {
        return isProviderV2();
    }

    public static boolean usesAccountChooser() {
        return isProviderV2();
    }

    public static boolean supportsColorUpdate() {
        return isProviderV2();
    }

    public static boolean requiresRecreateOnColorChange() {
        return !supportsColorUpdate();
    }

    public static boolean requiresSoftwareLayer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
