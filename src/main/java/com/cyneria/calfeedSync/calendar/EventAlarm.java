/*
 * Holds one reminder's minutes, method and event id, and turns them into ContentValues for the
 * reminders table using RemindersContract column names.
 */
package com.cyneria.calfeedSync.calendar;

import android.content.ContentValues;

public class EventAlarm {

    private long minutes;
    private int method;
    /**
     * CalendarEvent sets this when the reminder is added and again when it builds reminder values.
     */
    private int eventId;

    public void setMinutes(long minutes){

        this.minutes = minutes;

    }

    public void setMethod(int method){

        this.method = method;

    }

    public void setEventId(int eventId){

        this.eventId = eventId;

    }

    public ContentValues toContentValues(){
        return buildContentValues(false);
    }

    /**
     * All three columns are always written, zeros included, because each put passes useDefault
     * true.
     */
    public ContentValues buildContentValues(boolean update){

        ContentValues values = new ContentValues();

        putIntOptional(values, RemindersContract.ReminderColumns.methodColumn(), method, true);
        putLongOptional(values, RemindersContract.ReminderColumns.minutesColumn(), minutes, true);
        putIntOptional(values, RemindersContract.ReminderColumns.eventIdColumn(), eventId, true);

        return values;

    }

    private void putIntOptional(ContentValues values, String column, int value, boolean useDefault){

        if (values == null) return;
        if (column == null) return;

        if (value == 0 && !useDefault) return;

        values.put(column, value);

    }

    private void putLongOptional(ContentValues values, String column, long value, boolean useDefault){

        if (values == null) return;
        if (column == null) return;

        if (value == 0 && !useDefault) return;

        values.put(column, value);

    }

}
