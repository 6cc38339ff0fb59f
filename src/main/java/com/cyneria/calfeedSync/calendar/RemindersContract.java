package com.cyneria.calfeedSync.calendar;

import android.net.Uri;

/**
 * Contract class for the Android calendar reminders table.
 * Used for interacting with the android.provider.CalendarContract.Reminders
 * column names.
 *
 */
public abstract class RemindersContract extends CalendarUris {

    public static Uri getContentUri(){
        return buildUri("reminders");
    }

    public static abstract class ReminderColumns {

        /**
         * Holds the row id of the event in the events table that the reminder belongs to.
         */
        public static String eventIdColumn(){
            return "event_id";
        }

        public static String minutesColumn(){
            return "minutes";
        }

        public static String methodColumn(){
            return "method";
        }

    }

}
