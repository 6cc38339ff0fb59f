package com.cyneria.calfeedSync.calendar;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cyneria.calfeedSync.AppUtils;
import com.cyneria.calfeedSync.ui.activity.CalFeedSettings;

/**
 * Contains static methods for creating, deleting and updating calendars.
 */
public abstract class CalendarSetup {

    /**
     * Create a new calendar.
     *
     * @param settings The settings for the new calendar, including name and color.
     * @param context The context within which to create the calendar.
     * @return Id of the new calendar or 0 on failure.
     */
    public static int createCalendar(CalFeedSettings settings, Context context){
        // Passes no timezone, so the calendar keeps the timezone that CalendarValues takes from
        // the settings.
        return createCalendar(settings, context, null);
    }

    /**
     * Create a new calendar.
     *
     * @param settings The settings for the new calendar, including name and color.
     * @param context The context within which to create the calendar.
     * @param timezone Optional timezone to use when creating the calendar.
     * @return Id of the new calendar or 0 on failure.
     */
    public static int createCalendar(CalFeedSettings settings, Context context, String timezone){

        // Don't do anything if we don't have a valid context & feed settings to work with
        if (settings == null || context == null) return 0;

        // Returns 0 rather than throwing when settings or context is missing, so callers read 0 as
        // "no calendar".
        Log.d("CalendarUtility", "create calendar: " + settings.getCalName());

        ContentResolver cr = context.getContentResolver();

        CalendarValues values = new CalendarValues(settings);

        // An empty string counts as absent, so only a non-empty id replaces the default timezone.
        if (timezone != null && !timezone.isEmpty()){
            // Provided timezone overrides the default one
            values.setTimezone(timezone);
        }

        // The insert is made as a sync adapter for the account named after the calendar, so the
        // new row belongs to that account.
        Uri uri2Access = appendCalendarParams(CalendarProviderContract.getContentUri(), settings);

        Uri uri = cr.insert(uri2Access, values.toContentValues());

        // A null uri means the provider made no row, and 0 is returned.
        if (uri != null){
            // The second path segment is taken as the row id, e.g. ".../calendars/42" yields "42".
            // Integer.parseInt throws if that segment is not numeric.
            String uriPath = uri.getPathSegments().get(1);
            Log.d("CalendarUtility", "Created new calendar with id: " + uriPath);
            int newCalendarId = Integer.parseInt(uriPath);
            // Side effect: the settings now hold the new id, which later calls to delete and
            // update rely on.
            settings.setCalId(newCalendarId);
            return newCalendarId;
        }
        return 0;
    }

    /**
     * Delete a calendar.
     *
     * @param settings The settings for the calendar
     * @param context The context within which the calendar exists
     * @return True on success, false if deletion failed.
     */
    public static boolean deleteCalendar(CalFeedSettings settings, Context context){

        // Don't do anything if we don't have a valid context & feed settings to work with
        if (settings == null || context == null) return false;

        // Exit if we don't have a calendar id for this calendar
        if (settings.getCalId() == 0) return false;

        Log.d("CalendarUtility", "Remove calendar: " + settings.getCalName() + " (" + settings.getCalId() + ")");

        ContentResolver cr = context.getContentResolver();
        int numDeletes;
        // The delete is made as the sync adapter of the account the calendar was made for. After a
        // rename that is still the settings' account, not one named after the new calendar name.
        Account account = settings.getAccount();
        Uri uri2Access = appendAccountParams(CalendarProviderContract.getContentUri(),
                account != null ? account.name : settings.getCalName(), "com.cyneria.calfeedSync");

        // Try removing using the Calendar ID
        numDeletes = cr.delete(uri2Access,
                CalendarProviderContract.ColumnNames.idColumn() + "=?",
                new String[]{Integer.toString(settings.getCalId())});

        // If no row matched the stored id, it tries again by calendar name, which may remove more
        // than one calendar with that name.
        if (numDeletes == 0){
            // Try removing using the calendar name instead
            uri2Access = appendCalendarParams(CalendarProviderContract.getContentUri(), settings);
            numDeletes = cr.delete(uri2Access,
                    CalendarProviderContract.ColumnNames.nameColumn() + "=?",
                    new String[]{settings.getCalName()});

            if (numDeletes == 0) return false;
        }

        // True when either pass removed at least one row.
        return true;
    }

    /**
     * Update a calendar.
     * Deletes and recreates the calendar if the calendar name has changed at the source.
     * Changes the color of the calendar if the color has changed at the source.
     *
     * @param settings The settings for the calendar
     * @param context The context within which the calendar exists
     */
    public static void updateCalendar(CalFeedSettings settings, Context context){

        // Don't do anything if we don't have a valid context & feed settings to work with
        if (settings == null || context == null) return;

        // If we don't have a calendar id then just create the calendar
        if (settings.getCalId() == 0){
            // A calendar id of 0 means no calendar exists yet, so this creates it and sets the id
            // on the settings.
            createCalendar(settings, context);
            return;
        }

        Log.d("CalendarUtility", "Update calendar: " + settings.getCalName() + " (" + settings.getCalId() + ")");
        ContentResolver cr = context.getContentResolver();

        CalendarValues values;
        Uri uri2Access;

        // If neither the name nor the color changed, nothing is written.
        if (settings.isNameChanged() || settings.isColorChanged()){

            // A name change, or a colour change where the provider can't update it, forces a delete
            // and a new insert. The new calendar gets a new id.
            if (settings.isNameChanged() || AppUtils.requiresRecreateOnColorChange()) {

                // Re-create the calendar instead of updating it.
                if (deleteCalendar(settings, context)){

                    // Runs only if the delete removed a row. If the delete fails, the calendar is
                    // left as it was and nothing is created.
                    createCalendar(settings, context);

                }
            } else {

                // Otherwise only update necessary details.
                values = new CalendarValues(settings);

                uri2Access = appendCalendarParams(CalendarProviderContract.getContentUri(), settings);
                // Updates only the row with the stored id, using CalendarValues built for an
                // update.
                cr.update(uri2Access,
                        values.toContentValues(true),
                        CalendarProviderContract.ColumnNames.idColumn() + "=?", new String[]{Integer.toString(settings.getCalId())});

            }
        }

    }

    /**
     * Add the sync adapter parameters for the calendar's account to the given uri.
     */
    public static Uri appendCalendarParams(Uri uri, CalFeedSettings settings) {

        // The calendar name doubles as the account name, and the account type is always this fixed
        // string.
        return appendAccountParams(uri, settings.getCalName(), "com.cyneria.calfeedSync");

    }

    /**
     * Mark the uri as accessed by a sync adapter and add the account name and type when an account name is given.
     */
    public static Uri appendAccountParams(Uri uri, String accountName, String accountType) {

        // With no account name, the uri is only marked as coming from a sync adapter and carries
        // no account filter.
        if (accountName == null || accountName.isEmpty()) {
            return uri.buildUpon()
                    .appendQueryParameter(CalendarUris.CALLER_IS_SYNC_ADAPTER, "true")
                    .build();
        }

        return uri.buildUpon()
                .appendQueryParameter(CalendarUris.CALLER_IS_SYNC_ADAPTER, "true")
                .appendQueryParameter(CalendarProviderContract.ColumnNames.accountNameColumn(), accountName)
                .appendQueryParameter(CalendarProviderContract.ColumnNames.accountTypeColumn(), accountType)
                .build();

    }

}
