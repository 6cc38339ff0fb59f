/*
 * Holds one calendar event's fields and reminders, and turns them into ContentValues for the
 * events table using the column names from EventsContract. The String setters ignore null, so each
 * field keeps its previous value, which starts as the empty string. buildContentValues picks
 * between two forms: a recurring form that writes a duration and the recurrence rules, and a
 * single form that writes an end time. It converts between duration and end time on the event
 * itself as it goes. Reminders take their event id from rowId, and toReminderValues later rewrites
 * it with a given id, so call it once the event's row id is known.
 */
package com.cyneria.calfeedSync.calendar;

import android.content.ContentValues;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Represents the event being wrapped.
 *
 */
public class CalendarEvent {

    /**
     * Row id in the events table; addReminder copies the value current at that moment into each
     * reminder.
     */
    private int rowId = 0;
    private int calendarId = 0;

    private int pendingCount = 0;

    private String syncId = "";
    private String calendarName = "";
    private String syncAccountType = "";
    private String syncData1 = "";

    private long lastSyncTime = 0;
    /**
     * Nothing in this class sets it, so a 0 is written on every build, since the dirty column goes
     * through putIntOptional with useDefault true.
     */
    private int dirty = 0;

    private String summary = "";
    private String notes = "";
    private String eventTimezone = "";
    private String eventEndTimezone = "";
    private String eventLocation = "";

    private int priority = 1;
    private String rrule = "";
    private String exrule = "";
    private String rdate = "";
    private String exdate = "";
    private int hasAlarm = 0;
    private int allDay = 0;
    private int deleted = 0;
    private int selfAttendeeStatus = 0;
    private int availability = 0;
    private int sequence = 0;
    private int eventColor = 0;
    private int eventStatus = 1;

    private long dtstart = 0;
    private long dtend = 0;

    private String title = "";
    private String description = "";
    private String organizer = "";
    private String duration = "";
    private long lastDate = 0;

    /**
     * The same live Vector is returned by getReminders, so EventBatch and other callers share it
     * with this event rather than holding a copy.
     */
    private Vector<EventAlarm> reminders = new Vector<EventAlarm>();

    /**
     * Get the row id for this event.
     *
     * @return The row id
     */
    public int getRowId(){

        return rowId;

    }

    /**
     * Set the id of the calendar that this event belongs to.
     */
    public void setCalendarId(int calendarId){

        this.calendarId = calendarId;

    }

    /**
     * Set the row id that the events table gave this event.
     */
    public void setLocalId(int rowId){

        this.rowId = rowId;

    }

    /**
     * A null argument leaves the current value in place; every String setter below follows the
     * same rule.
     */
    public void setCalendarName(String calendarName){

        if (calendarName != null){
            this.calendarName = calendarName;
        }

    }

    public void setSyncAccountType(String syncAccountType){

        if (syncAccountType != null){
            this.syncAccountType = syncAccountType;
        }

    }

    /**
     * Get the synch id for this event.
     *
     * @return The sync id
     */
    public String getSyncId(){
        return syncId;
    }

    public void setSyncId(String syncId){

        if (syncId != null){
            this.syncId = syncId;
        }
    }

    public void setEventTimezone(String eventTimezone){

        if (eventTimezone != null){
            this.eventTimezone = eventTimezone;
        }

    }

    public void setEventLocation(String eventLocation){

        if (eventLocation != null){
            this.eventLocation = eventLocation;
        }

    }

    public void setRrule(String rrule){

        if (rrule != null){
            this.rrule = rrule;
        }

    }

    public void setExrule(String exrule){

        if (exrule != null){
            this.exrule = exrule;
        }

    }

    public void setRdate(String rdate){

        if (rdate != null){
            this.rdate = rdate;
        }

    }

    public void setExdate(String exdate){

        if (exdate != null){
            this.exdate = exdate;
        }

    }

    /**
     * Stored as 1 or 0 because the allDay column takes an integer.
     */
    public void setAllDay(boolean allDay){

        this.allDay = allDay ? 1 : 0;

    }

    public void setSelfAttendeeStatus(int selfAttendeeStatus){

        this.selfAttendeeStatus = selfAttendeeStatus;

    }

    public int getAvailability(){
        return availability;
    }

    public void setAvailability(int availability){

        this.availability = availability;

    }

    public int getEventStatus(){
        return eventStatus;
    }

    public void setEventStatus(int eventStatus){

        this.eventStatus = eventStatus;

    }

    public long getDtstart(){
        return dtstart;
    }

    public void setDtstart(long dtstart){
        this.dtstart = dtstart;
    }

    public long getDtend(){
        return dtend;
    }

    public void setDtend(long dtend){
        this.dtend = dtend;
    }

    public void setTitle(String title){
        if (title != null){
            this.title = title;
        }
    }

    public String getDescription(){
        return description;
    }

    public void setDescription(String description){

        if (description != null){
            this.description = description;
        }
    }

    public void setOrganizer(String organizer){
        if (organizer != null){
            this.organizer = organizer;
        }
    }

    public String getDuration(){
        return duration;
    }

    public void setDuration(String duration){

        if (duration != null){
            this.duration = duration;
        }

    }

    public void setSummary(String summary){

        if (summary != null){
            this.summary = summary;
        }

    }

    public void setNotes(String notes){
        if (notes != null){
            this.notes = notes;
        }
    }

    /**
     * Stamps the reminder with rowId as it is at the call, so setLocalId must come first if that
     * id matters; toReminderValues can overwrite it later. A null reminder throws
     * NullPointerException.
     */
    public void addReminder(EventAlarm reminder){

        reminder.setEventId(rowId);
        reminders.add(reminder);

    }

    public int getReminderCount(){
        return reminders.size();
    }

    public Vector<EventAlarm> getReminders(){
        return reminders;
    }

    /**
     * Writes calendarEventId into every reminder, changing the shared reminder objects, then
     * collects each reminder's ContentValues in list order. An event with no reminders gives an
     * empty list.
     */
    public List<ContentValues> toReminderValues(int calendarEventId){

        List<ContentValues> values = new ArrayList<ContentValues>();

        for (EventAlarm reminder : reminders){

            reminder.setEventId(calendarEventId);
            values.add(reminder.toContentValues());

        }

        return values;

    }

    public boolean hasReminders(){
        return (reminders.size() > 0);
    }

    public boolean hasDuration(){
        // Duration can't be null because its setter ignores null, so isEmpty is enough.
        return (!getDuration().isEmpty());
    }

    public boolean hasDtend(){
        // Zero counts as absent here, so an end time exactly at the epoch reads as missing.
        return (getDtend() != 0);
    }

    public boolean hasDtstart(){
        return (getDtstart() != 0);
    }

    public boolean hasRecurrence(){
        // Only rrule or rdate make an event recurring; an exrule or exdate on its own does not.
        return (!rrule.isEmpty() || !rdate.isEmpty());
    }

    /**
     * Clears the duration before parsing, so even a failed parse leaves the event with no
     * duration. On DateException the error is logged and dtend keeps its old value; otherwise
     * dtend becomes dtstart plus the parsed duration.
     */
    public void convertDurationToDtend(){

        String duration = getDuration();

        if (duration.isEmpty()) return;

        // Calculate an end time matching the duration specified.
        setDuration("");
        long dtstart = getDtstart();
        try {

            DurationCalculator dtDuration = new DurationCalculator();
            dtDuration.parse(duration);
            setDtend(dtDuration.addTo(dtstart));

        } catch (DateException e){

            Crashlytics.logException(e);

        }
    }

    /**
     * Stores the gap between dtstart and dtend in whole seconds as an ISO 8601 duration. For
     * example, dtstart 1,000,000 and dtend 4,600,000 give 3600, so "P3600S". A gap of zero or less
     * leaves duration unchanged, and dtend itself is kept either way.
     */
    public void convertDtendToDuration(){

        long dtend = getDtend();

        if (dtend == 0) return;

        // Calculate the duration based on the start & end time.
        int durationS = (int)((dtend - getDtstart()) / 1000);
        if (durationS > 0){
            setDuration("P" + durationS + "S");
        }
    }

    public ContentValues toContentValues(){
        return buildContentValues(false);
    }

    /**
     * Passing update true leaves out calendar id, sync id and the second sync data column, so an
     * existing row keeps them. The recurring branch writes no end time and the single branch
     * writes no recurrence fields. Building also changes the event: it may set a duration, or
     * replace the duration with dtend.
     */
    public ContentValues buildContentValues(boolean update){

        ContentValues values = new ContentValues();

        if (hasRecurrence()){

            // Processing events with recurrence
            // If we had a dtend, make it a duration for these
            convertDtendToDuration();

            // Present only if the conversion or an earlier setter produced a non-empty duration,
            // because putString drops empty strings.
            putString(values, EventsContract.EventColumns.durationColumn(), duration);

            putString(values, EventsContract.EventColumns.rruleColumn(), rrule);

            putString(values, EventsContract.EventColumns.exruleColumn(), exrule);

            putString(values, EventsContract.EventColumns.rdateColumn(), rdate);

            putString(values, EventsContract.EventColumns.exdateColumn(), exdate);


        } else {

            // If the event has a duration instead of a dtend, set the dtend to reflect that time.
            convertDurationToDtend();

            // Set the end time when there is no recurrence
            putLong(values, EventsContract.EventColumns.dtendColumn(), dtend);

        }

        putString(values, EventsContract.EventColumns.syncData1Column(), syncData1);
        // putIntOptional with useDefault true writes the value even when it is 0, unlike putInt,
        // which drops zeros.
        putIntOptional(values, EventsContract.EventColumns.dirtyColumn(), dirty, true);
        putString(values, EventsContract.EventColumns.eventTimezoneColumn(), eventTimezone);
        putString(values, EventsContract.EventColumns.eventEndTimezoneColumn(), eventEndTimezone);
        putString(values, EventsContract.EventColumns.eventLocationColumn(), eventLocation);
        putIntOptional(values, EventsContract.EventColumns.hasAlarmColumn(), hasAlarm, true);
        putIntOptional(values, EventsContract.EventColumns.allDayColumn(), allDay, true);
        // putInt drops 0, so a deleted flag or colour of 0 never goes into the map.
        putInt(values, EventsContract.EventColumns.deletedColumn(), deleted);
        putIntOptional(values, EventsContract.EventColumns.selfAttendeeStatusColumn(), selfAttendeeStatus, true);
        putIntOptional(values, EventsContract.EventColumns.availabilityColumn(), availability, true);
        putInt(values, EventsContract.EventColumns.eventColorColumn(), eventColor);
        putIntOptional(values, EventsContract.EventColumns.eventStatusColumn(), eventStatus, true);
        // dtstart is written even when it is 0.
        putLongOptional(values, EventsContract.EventColumns.dtstartColumn(), dtstart, true);
        putString(values, EventsContract.EventColumns.titleColumn(), title);
        putString(values, EventsContract.EventColumns.descriptionColumn(), description);
        putString(values, EventsContract.EventColumns.organizerColumn(), organizer);

        // A lastDate of 0 is left out by putLong.
        putLong(values, EventsContract.EventColumns.lastDateColumn(), lastDate);

        if (!update){

            // Indicate which calendar this event belongs to
            putInt(values, EventsContract.EventColumns.calendarIdColumn(), calendarId);

            // Only set the sync id for events without recurrence
            if (!hasRecurrence()){
                putString(values, EventsContract.EventColumns.syncIdColumn(), syncId);
            }

            // Also store the syncId in the second sync data column
            putString(values, EventsContract.EventColumns.syncData2Column(), syncId);

        }

        return values;
    }
    /**
     * Set the string value for a field.
     *
     * @param values used by provider
     * @param column name
     * @param value string
     */
    private void putString(ContentValues values, String column, String value) {

        // Null and empty strings are left out, so a text field can't be cleared through these
        // values. A null column is skipped too; EventsContract returns null for some names on the
        // older scheme.
        if (values == null) return;
        if (column == null) return;

        // Skip null or empty values
        if (value == null || value.equals("")) return;

        values.put(column, value);
    }

    /**
     * Set the integer value for a field.
     *
     * @param values during insert/update
     * @param column name
     * @param value integer
     */
    private void putInt(ContentValues values, String column, int value) {

        if (values == null) return;
        if (column == null) return;

        // Zero is treated as unset and not put.
        if (value == 0) return;

        values.put(column, value);

    }

    private void putIntOptional(ContentValues values, String column, int value, boolean useDefault){

        if (values == null) return;
        if (column == null) return;

        // With useDefault true the zero check never applies and the value is always put; every
        // caller in this class passes true.
        if (value == 0 && !useDefault) return;

        values.put(column, value);

    }

    /**
     * Set the long value for a field.
     *
     * @param values during insert/update
     * @param column name
     * @param value long
     */
    private void putLong(ContentValues values, String column, long value) {

        if (values == null) return;
        if (column == null) return;
        if (value == 0) return;
        values.put(column, value);

    }

    private void putLongOptional(ContentValues values, String column, long value, boolean useDefault){

        if (values == null) return;
        if (column == null) return;

        if (value == 0 && !useDefault) return;

        values.put(column, value);

    }

}
