/*
 * Plays the device in tests: it registers the calendar provider and always grants GET_ACCOUNTS. It
 * grants calendar read and write only when grantCalendar is true. idle runs whatever the main
 * looper has queued.
 */
package com.cyneria.calfeedSync;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.android.providers.calendar.CalendarProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part in the tests: the calendar provider and the permissions the user grants.
 */
public class TestDevice {

    public static Application setUp(boolean grantCalendar) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        if (grantCalendar) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        }
        return app;
    }

    /**
     * Handlers bound to the main looper, such as the Messenger replies in AddAccountServiceTest,
     * run only when this drains the queue.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
