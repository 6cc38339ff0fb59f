package com.cyneria.calfeedSync.calendar;

import android.text.format.Time;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import com.cyneria.calfeedSync.ui.activity.ImportMode;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.property.DateProperty;

/**
 * Helper methods for resolving date/time related conversions.
 *
 */
public abstract class DateConverter {

    /**
     * Get the offset hours between two timezones for the given event time.
     *
     * @param fromTz The already set timezone
     * @param toTz The timezone to check against
     * @param eventTime Time for the event, used to account for DST
     * @return Int representing the offset between two timezones in hours
     */
    public static int getHourOffset(String fromTz, String toTz, Date eventTime) {

        // Makes a copy from the date fields, read in the JVM default zone. Milliseconds are
        // dropped.
        Date eventDate = new Date(eventTime.getYear(), eventTime.getMonth(), eventTime.getDate(),
                eventTime.getHours(), eventTime.getMinutes(), eventTime.getSeconds());

        // TimeZone.getTimeZone gives GMT for an id it does not recognise, so an unknown id is
        // treated as UTC.
        Calendar currentCal = GregorianCalendar.getInstance(TimeZone.getTimeZone(fromTz));
        currentCal.setTime(eventDate);

        Calendar originalCal = GregorianCalendar.getInstance(TimeZone.getTimeZone(toTz));
        originalCal.setTime(eventDate);

        // Both calendars hold the same instant, so this is the difference between the two
        // wall-clock hours.
        int hoursDifference = currentCal.get(Calendar.HOUR_OF_DAY) - originalCal.get(Calendar.HOUR_OF_DAY);

        int currentDay = currentCal.get(Calendar.DAY_OF_MONTH);

        int originalDay = originalCal.get(Calendar.DAY_OF_MONTH);

        int difference = currentDay - originalDay;
        // Across a month boundary the later day has the smaller number, so the sign is flipped.
        if (currentCal.get(Calendar.MONTH) != originalCal.get(Calendar.MONTH)) difference = -difference;

        // Crossing midnight fixes the raw difference: fromTz at 01:00 and toTz at 23:00 the
        // previous day gives 1 - 23 = -22, then +24 = 2.
        if (difference > 0) hoursDifference += 24;

        if (difference < 0) hoursDifference -= 24;

        return hoursDifference;

    }

    /**
     * Get both timezone and time in millis for the event time when it needs to be shifted
     * before it is imported.
     *
     * @param property The reference to the current property being checked
     * @param timeZone The timezone we should be using by default
     * @param importMode The import mode we are using
     * @param eventCalendar A calendar instance already instantiated.
     * @return DateResult containing the time in millis and final timezone to use
     */
    public static DateResult resolveEventTime(DateProperty property, String timeZone, ImportMode importMode, Calendar eventCalendar) {

        long timeInMillis;
        // In IMPORT mode a TZID on the property replaces the timeZone passed in.
        Parameter tzid = property.getParameter("TZID");

        // Some events we get will specify a local TZID. This takes precedence over everything else
        if (tzid != null && importMode.equals(ImportMode.IMPORT)) {
            timeZone = tzid.getValue();
        }

        // IGNORE reuses the caller's calendar. The other modes build a fresh one and leave the
        // caller's calendar untouched.
        if (importMode.equals(ImportMode.IGNORE)){

            // Just simple
            eventCalendar.setTime(property.getDate());
            TimeZone propertyTimeZone = property.getTimeZone();
            if (propertyTimeZone != null) timeZone = propertyTimeZone.getID();

        } else {

            // Shift by timezone, using the device timezone for local mode
            eventCalendar = Calendar.getInstance(TimeZone.getTimeZone(importMode.equals(ImportMode.LOCAL)
                    ? Time.getCurrentTimezone() : timeZone));
            Date date = property.getDate();
            eventCalendar.setTime(date);

            if (importMode.equals(ImportMode.IMPORT)){
                // Also adjust the time forward or backwards based on current offset
                int hoursDiff = DateConverter.getHourOffset(Time.getCurrentTimezone(), timeZone, date);
                // Calendar.add moves the instant itself, not just the zone it is displayed in.
                eventCalendar.add(Calendar.HOUR, hoursDiff);
            }

        }

        timeInMillis = eventCalendar.getTimeInMillis();

        // The zone id returned is the resolved one, not the device zone used in LOCAL mode.
        return new DateResult(timeZone, timeInMillis);

    }

    /**
     * Result when resolving time.
     * - time as millis
     * - timezone
     */
    public static class DateResult {

        public long timeInMillis;
        public String timeZoneId;

        DateResult(String tz, long time){

            timeInMillis = time;
            timeZoneId = tz;

        }

    }
}
