/*
 * Supplies the calendars table URI and its column names, choosing between two naming schemes
 * according to AppUtils.isProviderV2, with the V2 name returned first. Some columns exist in only
 * one scheme, and their method returns null in the other. Callers must check for that null before
 * using the name in a selection or in ContentValues. AccessLevels holds two numeric constants
 * named for owner and root access.
 */
package com.cyneria.calfeedSync.calendar;

import android.net.Uri;

import com.cyneria.calfeedSync.AppUtils;

/**
 * Contract class for the Android calendar provider.
 * Used for interacting with the android.provider.CalendarContract.Calendars
 * class.
 */
public abstract class CalendarProviderContract extends CalendarUris {

    /**
     * Passes "calendars" to the inherited buildUri.
     */
    public static Uri getContentUri(){
        return buildUri("calendars");
    }

    /**
     * Column names used by the calendars table.
     */
    public static abstract class ColumnNames {

        public static String idColumn(){ return "_id"; }

        public static String syncIdColumn(){ return "_sync_id"; }

        public static String nameColumn(){ return "name"; }

        /**
         * CalendarSetup.appendAccountParams also uses this and accountTypeColumn as query
         * parameter keys, so the scheme choice affects the URI as well as the columns.
         */
        public static String accountNameColumn(){

            if (AppUtils.isProviderV2()) {
                return "account_name";
            }
            return "_sync_account";
        }

        public static String accountTypeColumn(){

            if (AppUtils.isProviderV2()) {
                return "account_type";
            }
            return "_sync_account_type";
        }

        /**
         * Under V2 the sync version and sync time map to the generic cal_sync1 and cal_sync2
         * columns.
         */
        public static String syncVersionColumn(){

            if (AppUtils.isProviderV2()) {
                return "cal_sync1";
            }
            return "_sync_version";
        }

        public static String syncTimeColumn(){

            if (AppUtils.isProviderV2()) {
                return "cal_sync2";
            }
            return "_sync_time";
        }

        public static String dirtyColumn(){

            if (AppUtils.isProviderV2()) {
                return "dirty";
            }
            return "_sync_dirty";
        }

        public static String displayNameColumn(){

            if (AppUtils.isProviderV2()) {
                return "calendar_displayName";
            }
            return "displayName";
        }

        public static String colorColumn(){

            if (AppUtils.isProviderV2()) {
                return "calendar_color";
            }
            return "color";
        }

        public static String syncEventsColumn(){
            return "sync_events";
        }

        public static String ownerAccountColumn(){
            return "ownerAccount";
        }

        /**
         * hidden and selected exist only in the older scheme and return null under V2; visible and
         * deleted are the other way round.
         */
        public static String hiddenColumn(){

            if (AppUtils.isProviderV2()) {
                return null;
            }
            return "hidden";
        }

        public static String visibleColumn(){

            if (AppUtils.isProviderV2()) {
                return "visible";
            }
            return null;
        }

        public static String selectedColumn(){

            if (AppUtils.isProviderV2()) {
                return null;
            }
            return "selected";
        }

        public static String accessLevelColumn(){

            if (AppUtils.isProviderV2()) {
                return "calendar_access_level";
            }
            return "access_level";
        }

        public static String locationColumn(){

            if (AppUtils.isProviderV2()) {
                return "calendar_location";
            }
            return "location";
        }

        public static String timezoneColumn(){

            if (AppUtils.isProviderV2()) {
                return "calendar_timezone";
            }
            return "timezone";
        }

        public static String deletedColumn(){

            if (AppUtils.isProviderV2()) {
                return "deleted";
            }
            return null;
        }
    }

    /**
     * Possible values for calendar access level.
     *
     */
    public static abstract class AccessLevels {

        public static int CAL_ACCESS_OWNER = 700;
        public static int CAL_ACCESS_ROOT = 800;

    }
}
