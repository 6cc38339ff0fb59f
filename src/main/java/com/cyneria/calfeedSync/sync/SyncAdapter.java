/*
 * Performs one sync of an iCalendar feed into the device calendar for a single account.
 * onPerformSync loads and validates the account's settings and, if the device is online, downloads
 * the feed with openStream. It parses the feed with ical4j and turns it into an EventBatch through
 * CalendarReader. replaceEvents then deletes the previously imported rows in clearEvents and, only
 * if that succeeded, inserts the new events one at a time and their reminders in bulk. Failures
 * are logged and reported to Crashlytics rather than thrown, and a run while offline pushes the
 * stored trigger time forward by one hour.
 */
package com.cyneria.calfeedSync.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.cyneria.calfeedSync.calendar.CalendarReader;
import com.cyneria.calfeedSync.calendar.CalendarSetup;
import com.cyneria.calfeedSync.calendar.CalendarEvent;
import com.cyneria.calfeedSync.calendar.EventBatch;
import com.cyneria.calfeedSync.calendar.EventsContract;
import com.cyneria.calfeedSync.calendar.IcalTimeZoneRegistry;
import com.cyneria.calfeedSync.calendar.CalendarUris;
import com.cyneria.calfeedSync.calendar.RemindersContract;
import com.cyneria.calfeedSync.ui.activity.CalFeedSettings;
import com.cyneria.calfeedSync.utility.AnalyticsTracker;
import com.cyneria.calfeedSync.utility.NetworkUtils;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "SyncAdapter";
    private Context context;
    private ContentResolver resolver;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
        // This resolver is used for every event and reminder write in replaceEvents.
        resolver = context.getContentResolver();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

        // A sync started without the caller extra, including when extras is null, is counted as
        // scheduler-triggered, in addition to the general sync-started count below.
        if (extras == null || extras.getString("com.cyneria.calfeedSync.caller") == null) {
            AnalyticsTracker.trackSchedulerSyncStarted(getContext());
        }
        AnalyticsTracker.trackSyncStarted(getContext());

        CalFeedSettings preferences = new CalFeedSettings(account, AccountManager.get(getContext()), false, getContext());
        // An invalid account is made not syncable inside validateAccount, and the method returns
        // before any network access.
        if (!validateAccount(account, preferences)) {
            Log.d(TAG, "ERROR in account or preference validation: " + account.name);
            return;
        }

        Log.d(TAG, "starting sync of account: " + account.name);

        //check if network is available
        if (NetworkUtils.isConnected(getContext())) {

            InputStream is = null;
            // Any exception from opening the stream is logged together with the feed URL. In that
            // case is stays null and parsing is skipped.
            try {
                is = openStream(preferences.getUrl(), account);
            } catch (Exception ex) {
                Crashlytics.setString("calfeed_url", preferences.getUrl());
                Crashlytics.logException(ex);
                Log.e(TAG, "Something strange happened!", ex);
            }
            if (is != null) {

                try {
                    CalendarBuilder builder = new CalendarBuilder(new IcalTimeZoneRegistry(context));
                    // build reads the whole stream, so the stream is closed right after parsing.
                    Calendar calendar = builder.build(is);
                    is.close();
                    CalendarReader icalReader = new CalendarReader(preferences, context);
                    EventBatch eventBatch = icalReader.readCalendar(calendar);

                    // A null batch never reaches replaceEvents, so the events already in the
                    // calendar stay untouched.
                    if (eventBatch != null) {
                        Log.d(TAG, String.format("got %s events", eventBatch.getEventCount()));
                        AnalyticsTracker.sendTiming(context, eventBatch.getEventCount());
                        replaceEvents(eventBatch, preferences, resolver);
                    }
                    else {
                        Log.e(TAG, "no events in calendar found: " + account.name);
                    }
                } catch (ParserException e) {
                    Crashlytics.setString("calfeed_url", preferences.getUrl());
                    Crashlytics.logException(e);
                    Log.e(TAG, "Can't parse ical file. ParserException!", e);
                } catch (IOException e) {
                    Crashlytics.setString("calfeed_url", preferences.getUrl());
                    Crashlytics.logException(e);
                    Log.e(TAG, "Can't read ical file. IOException!", e);
                }
            }
            // Reached whenever the device is online, even when the download or the parsing failed.
            preferences.touchWifiLastTrigger();
        } else {
            //network unavailable
            //postpone next sync 60 Min
            preferences.setWifiLastTrigger(preferences.getWifiLastTrigger() + 60 * 60 * 1000);
            Log.d(TAG, "STOP sync because network conn failed: " + account.name);
        }

        Log.d(TAG, "sync of account ended: " + account.name);
        AnalyticsTracker.trackSyncFinished(getContext());
    }

    //opens stream to an Url. Needs to be run in own thread
    private InputStream openStream(String address, Account account) {

        try {
            URL url = new URL(address);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 15000 ms, so a stalled server ends the attempt after about 15 s
            // with an IOException, which is caught below.
            urlConnection.setReadTimeout(15000); /* milliseconds */
            urlConnection.setConnectTimeout(15000); /* milliseconds */
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            urlConnection.connect(); //this will block until conn is established or times out
            // The response code is only logged. For error codes getInputStream throws an
            // IOException, and the method then returns null.
            int response = urlConnection.getResponseCode();
            Log.d(TAG, "response code: " + response);

            return urlConnection.getInputStream();

        } catch (MalformedURLException e) {
            // A malformed URL would fail again on every retry, so syncing for this account is
            // switched off. Other IO errors only skip the current run.
            ContentResolver.setIsSyncable(account, CalendarUris.CALENDAR_AUTHORITY, 0); //disable sync
        } catch (IOException e) {
            Log.d(TAG, "ERROR: " + e.getMessage());
        }

        return null;

    }

    /**
     * Returns false and marks the account not syncable, reporting error code 1 for a missing
     * account or name and 2 for missing or invalid settings. On success the URL is normalized in
     * place before openStream reads it.
     */
    private boolean validateAccount(Account account, CalFeedSettings preferences) {
        //check if account and preferences are valid before sync starts
        if (account == null || account.name == null) {
            ContentResolver.setIsSyncable(account, CalendarUris.CALENDAR_AUTHORITY, 0);
            AnalyticsTracker.sendErrorCode(1);
            AnalyticsTracker.trackSyncDisabled(getContext());
            return false;
        }

        if (preferences == null || !preferences.validate()) {
            ContentResolver.setIsSyncable(account, CalendarUris.CALENDAR_AUTHORITY, 0);
            AnalyticsTracker.sendErrorCode(2);
            AnalyticsTracker.trackSyncDisabled(getContext());
            return false;
        }

        preferences.normalizeUrl();

        return true;
    }

    @Override
    public void onSyncCanceled() {
        Log.d(TAG, "Canceled Sync");
        AnalyticsTracker.trackSyncCanceled(getContext());
    }

    private void replaceEvents(EventBatch batch, CalFeedSettings prefs, ContentResolver resolver) {

        // If deleting the old events throws, nothing is inserted, so old and new copies of the
        // imported events never end up side by side.
        try {
            clearEvents(prefs, resolver);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Can't clear events");
            return;
        }

        insertEvents(batch, prefs, resolver);
    }

    private void insertEvents(EventBatch batch, CalFeedSettings prefs, ContentResolver resolver) {

        // This list only serves as the non-empty check. The rows actually inserted come from each
        // event's toContentValues.
        List<ContentValues> eventsToInsert = batch.getContentValues();
        List<CalendarEvent> events = batch.getEvents();

        if (!eventsToInsert.isEmpty()) {
            Log.d(TAG, String.format("insert %s new events", eventsToInsert.size()));
            try {
                // Uses the same calendar-parameter URI that clearEvents deletes through.
                Uri calSyncUri = CalendarSetup.appendCalendarParams(EventsContract.getContentUri(), prefs);

                //add events one by one, so that each event keeps its row id for its reminders
                for (CalendarEvent event : events) {
                    ContentValues contentValues = event.toContentValues();
                    // On success, the row id parsed from the returned URI is stored on the event
                    // with setLocalId. A null URI only logs the event and leaves its id unchanged.
                    Uri eventUri = resolver.insert(calSyncUri, contentValues);
                    if (eventUri == null) {
                        Log.e(TAG, "Can't add event: " + contentValues);
                    } else {
                        event.setLocalId((int) ContentUris.parseId(eventUri));
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e(TAG, "Can't insert new event", e);
            }

            // Runs even if inserting events threw; each reminder is tied to the event's
            // getRowId().
            insertReminders(resolver, events);

        }
    }

    private void insertReminders(ContentResolver resolver, List<CalendarEvent> events) {

        // Reminder rows for all events are collected first so they can be sent in a single
        // bulkInsert.
        List<ContentValues> remindersToInsert = new ArrayList<>();

        Log.d(TAG, "adding reminders");
        if (!events.isEmpty()) {

            for (CalendarEvent event : events) {
                if (event.hasReminders()) {
                    List<ContentValues> evReminders = event.toReminderValues(event.getRowId());
                    remindersToInsert.addAll(evReminders);
                }
            }
        }

        if (!remindersToInsert.isEmpty()) {
            try {
                ContentValues[] remindersArray = remindersToInsert.toArray(new ContentValues[remindersToInsert.size()]);
                Uri remindersUri = RemindersContract.getContentUri();

                int remindersInserted = resolver.bulkInsert(remindersUri, remindersArray);
                // A result of 0 is taken to mean the bulk insert did nothing. Each reminder is
                // then retried with a single insert, and each one that fails is logged.
                if (remindersInserted == 0) {
                    for (ContentValues reminder : remindersToInsert) {
                        if (resolver.insert(remindersUri, reminder) == null) {
                            Log.e(TAG, "Can't add Reminder: " + reminder);
                        }
                    }
                }
                Log.d(TAG, String.format("Added %d reminders", remindersArray.length));
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                Log.e(TAG, "Can't add reminders", ex);
            }
        }
    }


    /**
     * Builds the WHERE clause with ? placeholders and adds the arguments to the list in the same
     * order.
     */
    private void clearEvents(CalFeedSettings prefs, ContentResolver resolver) throws Exception {
        Log.d(TAG, "clear events");
        List<String> args = new ArrayList<>();
        String where = EventsContract.EventColumns.calendarIdColumn() + "=?";
        args.add(Integer.toString(prefs.getCalId()));
        // Outside import direction, or when local changes are kept, only rows whose dirty column
        // is 0 are deleted. For example, import direction without keep changes gives "calendar id
        // = ? and sync data 2 LIKE ?" with arguments calId and "cyneria_%", which deletes every
        // matching imported row of that calendar.
        if (!prefs.isImportDirection() || prefs.isKeepChanges()) {
            where += " and " + EventsContract.EventColumns.dirtyColumn() + "=?";
            args.add("0");
        }
        where += " and " + EventsContract.EventColumns.syncData2Column() + " LIKE ?";
        // In LIKE, "%" matches any suffix and "_" matches any single character, so this matches
        // "cyneria", then any one character, then anything.
        args.add("cyneria_%");

        // A failure here propagates to replaceEvents, which then skips inserting.
        int num = resolver.delete(CalendarSetup.appendCalendarParams(EventsContract.getContentUri(), prefs), where, args.toArray(new String[0]));

        Log.d(TAG, "cleared Events: " + num);
    }
}
