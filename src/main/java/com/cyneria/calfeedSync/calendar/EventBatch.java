/*
 * Collects one calendar's events in a map keyed by sync id, stamping each with the calendar id as
 * it is added. It hands them back either as events or as ContentValues for insertion. Order in
 * both lists follows HashMap iteration, not the order in which events were added.
 */
package com.cyneria.calfeedSync.calendar;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Represents a group of events associated with a single calendar.
 *
 */
public class EventBatch {

    private String name = "";
    private String timezone = "";
    /**
     * An event whose sync id matches one already stored replaces it, and every event left with the
     * default empty sync id shares one key.
     */
    private HashMap<String, CalendarEvent> eventsByKey = new HashMap<String, CalendarEvent>();
    private HashMap<String, Vector<EventAlarm>> remindersByKey = new HashMap<String, Vector<EventAlarm>>();

    EventBatch(){}

    public int getEventCount(){
        return eventsByKey.size();
    }

    public List<ContentValues> getContentValues(){

        List<ContentValues> values = new ArrayList<ContentValues>();

        for (CalendarEvent event : eventsByKey.values()){

            // Building values can change the event, turning dtend into a duration or the reverse,
            // and toContentValues runs both for the check and for the value added.
            if (event != null && event.toContentValues() != null){
                values.add(event.toContentValues());
            }

        }

        return values;

    }

    public List<CalendarEvent> getEvents(){

        List<CalendarEvent> events = new ArrayList<CalendarEvent>();
        events.addAll(eventsByKey.values());
        return events;

    }

    void setName(String name){
        this.name = name;
    }

    void setTimezone(String timezone){
        this.timezone = timezone;
    }

    void addEvent(CalendarEvent event, int calendarId){

        // Indicate which calendar this event belongs to
        event.setCalendarId(calendarId);

        // Index the event by its sync id
        eventsByKey.put(event.getSyncId(), event);

        if (event.getReminderCount() > 0){

            // Keep the event's reminders by its sync id
            remindersByKey.put(event.getSyncId(), event.getReminders());

        }

    }

}
