package com.cyneria.calfeedSync.calendar;

import net.fortuna.ical4j.model.Dur;

import java.util.Date;

/**
 * Reads an iCalendar duration such as "PT1H30M", "P1D" or the app's own "P3600S" and adds it to a
 * start time.
 */
public class DurationCalculator {

    private static final String FORMAT = "[+-]?P(?=.*\\d)(\\d+W)?(\\d+D)?T?(\\d+H)?(\\d+M)?(\\d+S)?";

    private Dur duration;

    /**
     * ical4j reads any text as some duration, so the text is checked first.
     */
    public void parse(String value) throws DateException {
        if (value == null || !value.matches(FORMAT)) {
            throw new DateException("Invalid duration: " + value);
        }
        duration = new Dur(value);
    }

    public long addTo(long startMillis) {
        return duration.getTime(new Date(startMillis)).getTime();
    }
}
