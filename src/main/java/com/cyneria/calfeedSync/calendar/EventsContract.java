/*
 * Supplies the events table URI and the column names CalendarEvent writes, choosing between two
 * naming schemes according to AppUtils.isProviderV2. Most names are the same in both schemes;
 * where they differ, the V2 name is returned first. availabilityColumn and eventEndTimezoneColumn
 * return null on the older scheme. CalendarEvent's put helpers skip null columns, so those fields
 * are simply left out there.
 */
package com.cyneria.calfeedSync.calendar;

import android.net.Uri;

import com.cyneria.calfeedSync.AppUtils;

/**
 * Contract for the Android CalendarContract events table
 * Used for interacting with the android.provider.CalendarContract.Events
 * class.
 *
 */
public abstract class EventsContract extends CalendarUris {

    /**
     * Passes "events" to the inherited buildUri.
     */
    public static Uri getContentUri(){
        return buildUri("events");
    }


    /**
     * Column names used by the events table.
     */
    public static abstract class EventColumns {

        public static String calendarIdColumn(){
            return "calendar_id";
        }

        public static String syncIdColumn(){
            return "_sync_id";
        }

        public static String availabilityColumn(){

            if (AppUtils.isProviderV2()) {
                return "availability";
            }
            return null;
        }

        public static String eventColorColumn(){

            if (AppUtils.isProviderV2()) {
                return "eventColor";
            }
            // The older scheme names the event colour column just color.
            return "color";
        }

        public static String eventStatusColumn(){
            return "eventStatus";
        }

        public static String selfAttendeeStatusColumn(){
            return "selfAttendeeStatus";
        }

        public static String deletedColumn(){
            return "deleted";
        }

        /**
         * Returns the same names as the calendars table's dirtyColumn in both schemes.
         */
        public static String dirtyColumn(){

            if (AppUtils.isProviderV2()) {
                return "dirty";
            }
            return "_sync_dirty";
        }

        public static String organizerColumn(){
            return "organizer";
        }

        public static String allDayColumn(){
            return "allDay";
        }

        public static String durationColumn(){
            return "duration";
        }

        public static String rruleColumn(){
            return "rrule";
        }

        public static String exruleColumn(){
            return "exrule";
        }

        public static String rdateColumn(){
            return "rdate";
        }

        public static String exdateColumn(){
            return "exdate";
        }

        public static String lastDateColumn(){
            return "lastDate";
        }

        public static String eventLocationColumn(){
            return "eventLocation";
        }

        public static String descriptionColumn(){
            return "description";
        }

        public static String titleColumn(){
            return "title";
        }

        public static String dtendColumn(){
            return "dtend";
        }

        public static String dtstartColumn(){
            return "dtstart";
        }

        public static String eventEndTimezoneColumn(){

            if (AppUtils.isProviderV2()) {
                return "eventEndTimezone";
            }
            return null;
        }

        public static String eventTimezoneColumn(){
            return "eventTimezone";
        }

        public static String hasAlarmColumn(){
            return "hasAlarm";
        }

        /**
         * On the older scheme the two sync data columns fall back to _sync_version and
         * _sync_local_id. CalendarEvent writes its syncId into the second one on insert.
         */
        public static String syncData1Column(){

            if (AppUtils.isProviderV2()) {
                return "sync_data1";
            }

            return "_sync_version";
        }

        public static String syncData2Column(){

            if (AppUtils.isProviderV2()) {
                return "sync_data2";
            }
            return "_sync_local_id";
        }
    }

}
