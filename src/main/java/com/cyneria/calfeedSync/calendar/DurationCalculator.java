package com.cyneria.calfeedSync.calendar;

import net.fortuna.ical4j.model.Dur;

import java.util.Date;

/**
 * Reads an iCalendar duration such as "PT1H30M", "P1D" or the app's own "P3600S" and adds it to a
 * start time.
 */
public class DurationCalculator {

    private Dur duration;

    public void parse(String value) throws DateException {
        try {
            duration = new Dur(value);
        } catch (RuntimeException e) {
            throw new DateException("Invalid duration: " + value);
        }
    }

    public long addTo(long startMillis) {
        return duration.getTime(new Date(startMillis)).getTime();
    }
}
