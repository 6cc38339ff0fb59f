package com.cyneria.calfeedSync.calendar;

import android.content.Context;

import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.TimeZoneRegistry;

/**
 * Time zone registry for reading feeds: resolves no zone, so a TZID date-time is read on the
 * device's clock and DateConverter shifts it to the TZID in IMPORT mode.
 */
public class IcalTimeZoneRegistry implements TimeZoneRegistry {

    public IcalTimeZoneRegistry(Context context) {
    }

    public void register(TimeZone timezone) {
    }

    public void register(TimeZone timezone, boolean update) {
    }

    public void clear() {
    }

    public TimeZone getTimeZone(String id) {
        return null;
    }
}
