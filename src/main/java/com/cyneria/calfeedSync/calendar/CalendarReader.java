/*
 * Turns a parsed iCalendar feed into an EventBatch of CalendarEvent objects for one target
 * calendar, driven by the CalFeedSettings it was built with. readCalendar first picks a
 * calendar-wide time zone with getCalendarTimezone and then maps each VEVENT in turn: its times go
 * through DateConverter, and its all-day flag, recurrence, availability, status and reminders are
 * derived along the way. One Calendar instance is shared by every DateConverter call in a run. An
 * event that throws is logged and left out, and the rest are still read.
 */
package com.cyneria.calfeedSync.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.cyneria.calfeedSync.R;
import com.cyneria.calfeedSync.ui.activity.CalFeedSettings;
import com.cyneria.calfeedSync.ui.activity.ImportMode;
import com.crashlytics.android.Crashlytics;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStamp;
import net.fortuna.ical4j.model.property.DtStart;

public class CalendarReader {

    private CalFeedSettings syncSettings;
    private Context context;

    public CalendarReader(CalFeedSettings syncSettings, Context context) {
        this.syncSettings = syncSettings;
        this.context = context;

    }

    /**
     * Returns null for a null feed; otherwise it returns a batch that may be empty if every event
     * was skipped or failed.
     */
    public EventBatch readCalendar(net.fortuna.ical4j.model.Calendar icsCalendar) {
        EventBatch defaultBatch = new EventBatch();
        if (icsCalendar == null) {
            return null;
        }
        ComponentList icsEvents = icsCalendar.getComponents("VEVENT");
        Log.d("CalendarReader", String.format("reading Calendar. Event count: %s", icsEvents.size()));

        // This single Calendar instance is handed to every resolveEventTime call for all events,
        // so those calls share it.
        Calendar eventCalendar = Calendar.getInstance();
        String currentTimeZoneID = getCalendarTimezone(icsCalendar);
        defaultBatch.setTimezone(currentTimeZoneID);

        // Each VEVENT is handled inside its own try, so a cast or parse failure drops only that
        // event.
        for (Object event : icsEvents) {
            try {
                VEvent calendarEvent = (VEvent) event;
                CalendarEvent newEvent = new CalendarEvent();
                newEvent.setCalendarName(syncSettings.getCalName());
                newEvent.setSyncAccountType("com.cyneria.calfeedSync");
                newEvent.setLocalId(0);
                // Without a UID the sync id stays unset; with one it becomes the UID value
                // prefixed by "cyneria_".
                if (calendarEvent.getUid() != null) { //may sometimes empty
                    newEvent.setSyncId("cyneria_" + calendarEvent.getUid().getValue());
                }
                boolean hasRecurringDate = false; // tracks RDATE/RRULE recurrence
                Property rdateProperty = calendarEvent.getProperty("RDATE");
                if (rdateProperty != null) {
                    String dateString = rdateProperty.toString();
                    // Keeps the dates after the first ':', without the line end.
                    int colonPosition = dateString.indexOf(":") + 1;
                    newEvent.setRdate(dateString.substring(colonPosition).trim());
                    hasRecurringDate = true;
                }

                // each event starts out with the calendar timezone
                String eventTimeZoneID = currentTimeZoneID;
                DtStart dtStart = calendarEvent.getStartDate();
                // When DTSTART is missing the DTSTAMP is used as the start instead; if both are
                // missing no start is set and the event is skipped below.
                if (dtStart == null) {
                    DtStamp dt = calendarEvent.getDateStamp();
                    if (dt != null) {
                        DateConverter.DateResult result = DateConverter.resolveEventTime(dt, currentTimeZoneID, syncSettings.getImportMode(), eventCalendar);
                        eventTimeZoneID = result.timeZoneId;
                        newEvent.setDtstart(result.timeInMillis);
                    }
                } else {
                    DateConverter.DateResult result = DateConverter.resolveEventTime(dtStart, currentTimeZoneID, syncSettings.getImportMode(), eventCalendar);
                    eventTimeZoneID = result.timeZoneId;
                    newEvent.setDtstart(result.timeInMillis);
                }

                DtEnd dtEnd = calendarEvent.getEndDate();
                if (dtEnd != null) {
                    // The end is resolved in the zone chosen for the start, so start and end share
                    // a zone unless DateConverter returns a different one.
                    DateConverter.DateResult result = DateConverter.resolveEventTime(dtEnd, eventTimeZoneID, syncSettings.getImportMode(), eventCalendar);
                    eventTimeZoneID = result.timeZoneId;
                    newEvent.setDtend(result.timeInMillis);
                    // An explicit DTEND clears the RDATE flag; a later RRULE can set it again.
                    hasRecurringDate = false;
                }

                if (!newEvent.hasDtstart()) {
                    Log.w("CalendarReader", "Event without DTSTART skipped!");
                    continue;
                }

                newEvent.setAllDay(false);
                Property durationProperty = calendarEvent.getDuration();
                if (durationProperty != null) {
                    newEvent.setDuration(durationProperty.getValue());
                }
                else {
                    if (hasRecurringDate) { //for rdates, we need the time
                        // With no DURATION, an RDATE event with no DTEND gets one hour (3600
                        // seconds).
                        newEvent.setDuration("P3600S");
                    }
                }

                // Events without end and duration, or with a start that has no time part, are all-day events
                if (calendarEvent.getDuration() != null || calendarEvent.getEndDate() != null) {
                    if (calendarEvent.getStartDate() != null) {
                        // A DTSTART value with no "T" is a date without a time of day in
                        // iCalendar, so such events count as all-day.
                        if (!calendarEvent.getStartDate().getValue().contains("T")) {
                            newEvent.setAllDay(true);
                        }
                    }
                } else {
                    newEvent.setAllDay(true);
                }

                Property locationProperty = calendarEvent.getLocation();
                if (locationProperty != null) newEvent.setEventLocation(locationProperty.getValue());

                Property descriptionProperty = calendarEvent.getDescription();
                if (descriptionProperty != null) newEvent.setDescription(descriptionProperty.getValue());

                Property rruleProperty = calendarEvent.getProperty("RRULE");
                if (rruleProperty != null) {
                    newEvent.setRrule(rruleProperty.getValue().trim());
                    // For a recurring event, the description gains a localised "since" text plus
                    // the start date in the device's long date format; any existing description is
                    // kept on the line before it.
                    DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
                    String since = context.getString(R.string.msg_enter_since);
                    Date startTime = new Date(newEvent.getDtstart());
                    if (newEvent.getDescription() != null && newEvent.getDescription().length() > 0) since = newEvent.getDescription() + "\n" + since;
                    newEvent.setDescription(since + " " + dateFormat.format(startTime));
                    hasRecurringDate = true;
                }

                //Dates before the cutoff are moved into the year 1970
                Date startDate = new Date(newEvent.getDtstart());
                // Calendar months are zero-based, so month 1 here is February and the cutoff is
                // the start of February 1970 in the device's default zone.
                Date defaultTime = new GregorianCalendar(1970, 1, 1, 0, 0).getTime();
                if (startDate.before(defaultTime)) {
                    GregorianCalendar startTime = new GregorianCalendar();
                    startTime.setTime(startDate);
                    // Only the year is replaced; month, day and time of day are kept, so an event
                    // on 15 March 1965 becomes 15 March 1970.
                    startTime.set(Calendar.YEAR, 1970);
                    newEvent.setDtstart(startTime.getTimeInMillis());
                }

                Date endDate = new Date(newEvent.getDtend());
                if (endDate.before(defaultTime)) {
                    GregorianCalendar endTime = new GregorianCalendar();
                    endTime.setTime(endDate);
                    endTime.set(Calendar.YEAR, 1970);
                    newEvent.setDtend(endTime.getTimeInMillis());
                }

                Property organizerProperty = calendarEvent.getOrganizer();
                if (organizerProperty != null) newEvent.setOrganizer(organizerProperty.getValue());

                Property summaryProperty = calendarEvent.getSummary();
                if (summaryProperty != null) newEvent.setTitle(summaryProperty.getValue());

                // In IMPORT mode a TZID property on the calendar itself overrides the zone found
                // for the event.
                if (syncSettings.getImportMode().equals(ImportMode.IMPORT)) {
                    Property tzidProperty = icsCalendar.getProperty("TZID");
                    if (tzidProperty != null) {
                        // TimeZone.getTimeZone does not return null; an unknown ID gives GMT.
                        TimeZone timeZone = TimeZone.getTimeZone(tzidProperty.getValue());
                        if (timeZone != null) {
                            eventTimeZoneID = timeZone.getID();
                        }
                    }
                }
                newEvent.setEventTimezone(eventTimeZoneID); //if not set, we always use the calendar timezone

                Property exDateProperty = calendarEvent.getProperty("EXDATE");
                if (exDateProperty != null)
                    newEvent.setExdate(exDateProperty.getValue().trim());

                Property exRuleProperty = calendarEvent.getProperty("EXRULE");
                if (exRuleProperty != null)
                    newEvent.setExrule(exRuleProperty.getValue().trim());

                Property transparencyStatus = calendarEvent.getTransparency();
                if (transparencyStatus == null) {
                    // Without TRANSP, availability follows the "busy" setting: 0 when it is
                    // "busy", otherwise 1; with TRANSP, only "OPAQUE" gives 0.
                    newEvent.setAvailability(syncSettings.getDefaultImportAvailability().equals("busy") ? 0 : 1);
                } else {
                    newEvent.setAvailability(transparencyStatus.getValue().equals("OPAQUE") ? 0 : 1);
                }

                Property eventStatus = calendarEvent.getStatus();
                // An unrecognised status value leaves the event's attendee status and status
                // untouched.
                int attendeeStatusInt = 2;
                if (eventStatus != null) {
                    String eventStatusValue = eventStatus.getValue();
                    int statusInt;
                    // CONFIRMED, TENTATIVE and CANCELLED map to 1, 0 and 2, and the same number is
                    // stored as both the event status and the attendee status.
                    switch (eventStatusValue) {
                        case "CONFIRMED":
                            statusInt = 1; //confirmed
                            break;
                        case "TENTATIVE":
                            statusInt = 0; //tentative
                            break;
                        case "CANCELLED":
                            statusInt = 2; //cancelled
                            break;
                        default:
                            statusInt = -1; //not provided
                            break;
                    }
                    if (statusInt > -1) {
                        newEvent.setSelfAttendeeStatus(statusInt);
                        newEvent.setEventStatus(statusInt);
                    }
                }
                // For busy events the default-status setting replaces the attendee status:
                // "confirmed" gives 1, "cancelled" keeps 2, and anything else gives 0.
                if (newEvent.getAvailability() == 0) {
                    // This runs after the status mapping, so for availability 0 it replaces any
                    // attendee status taken from STATUS.
                    if (!syncSettings.getDefaultImportStatus().equals("cancelled")) {
                        attendeeStatusInt = syncSettings.getDefaultImportStatus().equals("confirmed") ? 1 : 0;
                    }
                    newEvent.setSelfAttendeeStatus(attendeeStatusInt);
                }

                if (!newEvent.hasDtend()) {
                    // With neither an end nor a duration, the end is set to the start and the
                    // duration to "".
                    if (!newEvent.hasDuration()) {
                        newEvent.setDtend(newEvent.getDtstart());
                        newEvent.setDuration("");
                    }
                }
                if (newEvent.hasDtend()) {
                    // When both an end and a duration are present, only one is kept: recurring
                    // events drop the end, others drop the duration.
                    if (newEvent.hasDuration()) {
                        if (hasRecurringDate) { //if we use RDATE, the endtime can be eventually wrong. so don't use it in that case!
                            newEvent.setDtend(0L);
                        } else {
                            newEvent.setDuration("");
                        }
                    }
                }

                if (syncSettings.isValarms())  {
                    if(calendarEvent.getAlarms() != null && calendarEvent.getAlarms().size()>0)  {
                        //convert VALARM as reminder
                        for (Object alarmObject : calendarEvent.getAlarms()) {
                            Dur duration = null;
                            VAlarm alarm = (VAlarm)alarmObject;
                            if(alarm.getTrigger() != null)  duration  = alarm.getTrigger().getDuration();
                            if(duration == null && alarm.getDuration() != null)  duration = alarm.getDuration().getDuration();
                            // Only negative or zero offsets are used; a positive offset or a
                            // trigger with no duration is logged and ignored.
                            if(duration != null && (duration.isNegative() || duration.getSeconds() == 0))  {
                                //no datetime trigger supported, we can save this to event any way!
                                EventAlarm eventAlarm = new EventAlarm();
                                // Dur keeps the sign apart from its fields, so the minutes come
                                // out positive: a trigger of -PT1H30M gives 1*60 + 30 = 90.
                                int minutes = duration.getWeeks() * 7 * 24 * 60 + duration.getDays() * 24 * 60 + duration.getHours() * 60 + duration.getMinutes();
                                eventAlarm.setMinutes(minutes);
                                eventAlarm.setMethod(1);
                                newEvent.addReminder(eventAlarm);
                            } else {
                                Log.w("CalendarReader", "No alarm duration found or not useable: " + duration);
                            }

                        }
                    }
                }

                // The fixed reminder from the settings is added only when no VALARM produced a
                // reminder.
                if (syncSettings.isReminders()) {
                    //Alternatively, set Reminder for all events
                    if (newEvent.getReminderCount() == 0) {
                        EventAlarm eventAlarm = new EventAlarm();
                        eventAlarm.setMethod(1);
                        eventAlarm.setMinutes(syncSettings.getMinutes());
                        newEvent.addReminder(eventAlarm);
                    }
                }

                // The batch receives the target calendar id from the settings together with the
                // event.
                defaultBatch.addEvent(newEvent, syncSettings.getCalId());

            } catch (Exception error) {
                Crashlytics.logException(error);
                Log.e("CalendarReader", "Calendar reading exception", error);
            }
        }
        return defaultBatch;
    }

    @SuppressLint("DefaultLocale")
    private String getCalendarTimezone(net.fortuna.ical4j.model.Calendar icsCalendar) {
        String timeZoneID = Time.getCurrentTimezone();
        for (Property property : (Iterable<Property>) icsCalendar.getProperties()) {
            if (property.getName().toUpperCase(Locale.ENGLISH).contains("TIMEZONE")) {
                TimeZone timeZone = TimeZone.getTimeZone(icsCalendar.getProperty(property.getName()).getValue());
                if (timeZone != null)
                    timeZoneID = timeZone.getID();
                Log.d("CalendarReader", "Calendar Timezone: " + timeZoneID);
            }
        }
        return timeZoneID;
    }


}
