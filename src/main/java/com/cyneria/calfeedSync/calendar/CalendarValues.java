/*
 * Collects the column values for one sync-adapter calendar row and turns them into ContentValues
 * for the calendar provider. The settings constructor fills the values from the chosen calendar
 * name and color, and toContentValues writes them. An update writes fewer columns than an insert.
 * The put helpers skip a null key, and putString and putLong also skip null, empty or zero values,
 * so such columns are left out and not written as empty.
 */
package com.cyneria.calfeedSync.calendar;

import android.content.ContentValues;
import android.text.format.Time;
import android.util.Log;

import com.cyneria.calfeedSync.AppUtils;
import com.cyneria.calfeedSync.ui.activity.CalFeedSettings;

/**
 * ContentValues for Calendar
 */
public class CalendarValues {
    private static final String TAG = "CalendarValues";
    private String ownerAccount;
    private String syncAccount;
    private String syncAccountType;
    private String calendarName;
    private String displayName;
    private String syncKey;
    private String syncData;
    private String location;
    private String timezone;
    private long lastSynced;
    private int visible;
    private int hidden;
    private int syncDirty;
    private int accessLevel;
    private int selected;
    private int syncEvents;
    private int color;
    @SuppressWarnings("unused")
    public CalendarValues() {
    }

    /**
     * The account name, owner account, calendar name and display name are all the calendar name
     * from the settings, and the zone is the device's current one.
     */
    public CalendarValues(CalFeedSettings syncSettings) {
        this.ownerAccount = syncSettings.getCalName();
        this.syncAccount = ownerAccount;
        this.syncAccountType = "com.cyneria.calfeedSync";
        this.calendarName = syncSettings.getCalName();
        this.displayName = calendarName;
        this.color = syncSettings.getColor();
        this.accessLevel = CalendarProviderContract.AccessLevels.CAL_ACCESS_OWNER;
        this.syncEvents = 1; //default: 1
        this.timezone = Time.getCurrentTimezone();
        this.hidden = 0;
        this.setSelected(1);
        Log.v(TAG, "Create new Calendar object with: ");
        Log.v(TAG, "owner_account: " + this.ownerAccount);
        Log.v(TAG, "setSync_account: " + this.ownerAccount);
        Log.v(TAG, "sync_account_type: " + this.syncAccountType);
        Log.v(TAG, "name: " + this.calendarName);
        Log.v(TAG, "displayName: " + this.displayName);
        Log.v(TAG, "color: " + this.color);
        Log.v(TAG, "access_level: " + this.accessLevel);
        Log.v(TAG, "sync_events: " + this.syncEvents);
        Log.v(TAG, "timezone: " + this.timezone);
        Log.v(TAG, "hidden: " + this.hidden);
        Log.v(TAG, "selected: " + this.getSelected());
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public ContentValues toContentValues() {
        return this.toContentValues(false);
    }

    /**
     * With isUpdate true, the account type, selected flag, sync id, sync version, sync time,
     * sync-events flag and dirty flag are left out; the name, display name, color, access level,
     * location, zone and visibility columns are written in both cases.
     */
    public ContentValues toContentValues(boolean isUpdate) {
        ContentValues values = new ContentValues();
        putString(values, CalendarProviderContract.ColumnNames.ownerAccountColumn(), this.ownerAccount);
        putString(values, CalendarProviderContract.ColumnNames.accountNameColumn(), this.syncAccount);
        putString(values, CalendarProviderContract.ColumnNames.nameColumn(), this.calendarName);
        putString(values, CalendarProviderContract.ColumnNames.displayNameColumn(), this.displayName);
        putInt(values, CalendarProviderContract.ColumnNames.colorColumn(), this.color);
        if (!isUpdate) {
            putString(values, CalendarProviderContract.ColumnNames.accountTypeColumn(), this.syncAccountType);
            putInt(values, CalendarProviderContract.ColumnNames.selectedColumn(), this.getSelected());
            putString(values, CalendarProviderContract.ColumnNames.syncIdColumn(), this.syncKey);
            putString(values, CalendarProviderContract.ColumnNames.syncVersionColumn(), this.syncData);
            putLong(values, CalendarProviderContract.ColumnNames.syncTimeColumn(), this.lastSynced);
            putInt(values, CalendarProviderContract.ColumnNames.syncEventsColumn(), this.syncEvents);
            putInt(values, CalendarProviderContract.ColumnNames.dirtyColumn(), this.syncDirty);
        }
        putInt(values, CalendarProviderContract.ColumnNames.accessLevelColumn(), this.accessLevel);
        putString(values, CalendarProviderContract.ColumnNames.locationColumn(), this.location);
        putString(values, CalendarProviderContract.ColumnNames.timezoneColumn(), this.timezone);
        // The visible field is never set here, so this writes its default 0; when the device has a
        // visible column, the put below replaces it, because ContentValues keeps the last value
        // for a key.
        putInt(values, CalendarProviderContract.ColumnNames.visibleColumn(), this.visible);
        if (AppUtils.hasVisibleColumn()) {
            String VISIBLE = CalendarProviderContract.ColumnNames.visibleColumn();
            // With hidden 0 this gives 1, and with hidden 1 it gives 0.
            int visibility = 1 - this.hidden; //the visible column holds the inverse of hidden
            putInt(values, VISIBLE, visibility);
        } else {
            putInt(values, CalendarProviderContract.ColumnNames.hiddenColumn(), this.hidden);
        }
        return values;
    }

    private void putString(ContentValues values, String key, String value) {
        if (values == null) return;
        if (key == null) return;
        // Null and empty strings are skipped, so unset fields such as the sync id or location add
        // no column at all.
        if (value == null || value.isEmpty()) return;
        values.put(key, value);
    }

    private void putInt(ContentValues values, String key, int value) {
        if (values == null) return;
        if (key == null) return;
        values.put(key, value);
    }

    private void putLong(ContentValues values, String key, long value) {
        if (values == null) return;
        if (key == null) return;
        // A zero value is skipped, so a lastSynced that was never set leaves the sync-time column
        // out.
        if (value == 0) return;
        values.put(key, value);
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
