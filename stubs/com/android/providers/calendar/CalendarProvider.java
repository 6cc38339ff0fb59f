/*
 * Serves the calendars, events and reminders tables from one SQLite database, choosing the table
 * by the uri's first path segment.
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar): the calendars,
 * events and reminders tables over SQLite, with the columns the app writes. A device has its own,
 * so the app's manifest does not declare this one: the start and the tests register it.
 */
public class CalendarProvider extends ContentProvider {

    private static final String[] TABLES = {
            "calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, _sync_id TEXT, name TEXT, account_name TEXT,"
                    + " account_type TEXT, cal_sync1 TEXT, cal_sync2 TEXT, dirty INTEGER, calendar_displayName TEXT,"
                    + " calendar_color INTEGER, sync_events INTEGER, ownerAccount TEXT, visible INTEGER,"
                    + " calendar_access_level INTEGER, calendar_location TEXT, calendar_timezone TEXT, deleted INTEGER)",
            "events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, _sync_id TEXT, sync_data1 TEXT,"
                    + " sync_data2 TEXT, dirty INTEGER, title TEXT, description TEXT, eventLocation TEXT, organizer TEXT,"
                    + " dtstart INTEGER, dtend INTEGER, duration TEXT, allDay INTEGER, eventTimezone TEXT,"
                    + " eventEndTimezone TEXT, rrule TEXT, exrule TEXT, rdate TEXT, exdate TEXT, lastDate INTEGER,"
                    + " hasAlarm INTEGER, deleted INTEGER, selfAttendeeStatus INTEGER, availability INTEGER,"
                    + " eventColor INTEGER, eventStatus INTEGER)",
            "reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method INTEGER)"
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name keeps the database in memory, so unlike the device's provider it starts
        // empty on every start.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE " + table);
                }
                // As on a device, a deleted calendar takes its events and a deleted event its reminders.
                db.execSQL("CREATE TRIGGER calendars_cleanup DELETE ON calendars BEGIN DELETE FROM events WHERE calendar_id = old._id; END");
                db.execSQL("CREATE TRIGGER events_cleanup DELETE ON events BEGIN DELETE FROM reminders WHERE event_id = old._id; END");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        // Later segments are ignored, so events/5 reaches every row, where the device's provider
        // matches only row 5.
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return id < 0 ? null : Uri.parse("content://" + uri.getAuthority() + "/" + table(uri) + "/" + id);
    }

    /**
     * As on a device, a sync adapter that names its account in the uri changes only that account's
     * calendars.
     */
    private static boolean forAccount(Uri uri) {
        return table(uri).equals("calendars") && uri.getQueryParameter("account_name") != null;
    }

    private static String selection(Uri uri, String selection) {
        return forAccount(uri) ? "account_name=? AND account_type=? AND (" + selection + ")" : selection;
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (!forAccount(uri)) return selectionArgs;
        List<String> args = new ArrayList<>(Arrays.asList(uri.getQueryParameter("account_name"), uri.getQueryParameter("account_type")));
        args.addAll(Arrays.asList(selectionArgs));
        return args.toArray(new String[0]);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection(uri, selection), selectionArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection(uri, selection), selectionArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // The device's provider names a MIME type here.
        return null;
    }
}
