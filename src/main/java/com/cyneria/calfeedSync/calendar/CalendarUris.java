/*
 * Builds content URIs for the calendar provider; when the authority field is null or empty, the
 * standard calendar authority is used.
 */
package com.cyneria.calfeedSync.calendar;

import android.net.Uri;

/**
 * Builds calendar provider content URIs
 */
public abstract class CalendarUris {

    public static String CALLER_IS_SYNC_ADAPTER = "caller_is_syncadapter";
    public static String CALENDAR_AUTHORITY = "com.android.calendar";
    private static String URI_FORMAT = "content://%1$s/%2$s";
    private static String authority;

    public static String getAuthority() {
        if (authority != null && !authority.isEmpty()) {
            return authority;
        }
        return CalendarUris.CALENDAR_AUTHORITY;
    }

    public static Uri buildUri(String path) {
        return Uri.parse(String.format(URI_FORMAT, getAuthority(), path));
    }

}
