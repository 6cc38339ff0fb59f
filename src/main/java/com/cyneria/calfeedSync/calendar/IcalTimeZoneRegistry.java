package com.cyneria.calfeedSync.calendar;

import android.content.Context;

import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;

/**
 * Time zone registry for reading feeds: hands on to ical4j's own registry.
 */
public class IcalTimeZoneRegistry implements TimeZoneRegistry {

    private final TimeZoneRegistry registry = TimeZoneRegistryFactory.getInstance().createRegistry();

    public IcalTimeZoneRegistry(Context context) {
    }

    public void register(TimeZone timezone) {
        registry.register(timezone);
    }

    public void register(TimeZone timezone, boolean update) {
        registry.register(timezone, update);
    }

    public void clear() {
        registry.clear();
    }

    public TimeZone getTimeZone(String id) {
        return registry.getTimeZone(id);
    }
}
