/*
 * Checks DateConverter's hour offset between two zones, and how each ImportMode chooses the zone
 * and the instant for a start time. During each test the default zone is UTC, so a date-time
 * without a zone reads on the UTC clock, and the previous default is restored afterwards.
 */
package com.cyneria.calfeedSync.calendar;

import com.cyneria.calfeedSync.ui.activity.ImportMode;

import net.fortuna.ical4j.model.property.DtStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DateConverterTest {

    // 10 March 2026 08:00 UTC
    private static final long EIGHT_UTC = 1773129600000L;
    private static final long HOUR = 3600000L;

    private TimeZone defaultZone;

    @Before
    public void deviceInUtc() {
        defaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void hourOffsetIsWallClockDifferenceAcrossMidnight() {
        // The offset is the first zone's wall clock minus the second's, counting the date. In
        // Tokyo 08:00 the next day minus 23:00 UTC gives 9, not -15. Berlin is at +1 on 10 March
        // and at +2 after its clock change late in March, which gives the result of 2 below.
        assertEquals(-1, DateConverter.getHourOffset("UTC", "Europe/Berlin", new Date(EIGHT_UTC)));
        // 23:00 UTC is 08:00 the next day in Tokyo.
        assertEquals(9, DateConverter.getHourOffset("Asia/Tokyo", "UTC", new Date(EIGHT_UTC + 15 * HOUR)));
        assertEquals(-9, DateConverter.getHourOffset("UTC", "Asia/Tokyo", new Date(EIGHT_UTC + 15 * HOUR)));
        // 23:00 UTC on 31 March is 01:00 on 1 April in Berlin.
        assertEquals(2, DateConverter.getHourOffset("Europe/Berlin", "UTC", new Date(EIGHT_UTC + (21 * 24 + 15) * HOUR)));
    }

    @Test
    public void importModesResolveZoneAndTime() throws Exception {
        // The time is parsed before the TZID is attached, so it reads as 08:00 on the UTC default
        // clock and the TZID stays only a parameter.
        DtStart floating = new DtStart("20260310T080000");
        floating.getParameters().add(new net.fortuna.ical4j.model.parameter.TzId("Europe/Berlin"));

        // IMPORT keeps the TZID and treats 08:00 as Berlin time. In March that is 07:00 UTC, one
        // HOUR before EIGHT_UTC.
        DateConverter.DateResult imported = DateConverter.resolveEventTime(floating, "America/New_York", ImportMode.IMPORT, Calendar.getInstance());
        assertEquals("Europe/Berlin", imported.timeZoneId);
        assertEquals(EIGHT_UTC - HOUR, imported.timeInMillis);

        // LOCAL labels the start with the zone that is passed in and keeps the instant as it was
        // parsed.
        DateConverter.DateResult local = DateConverter.resolveEventTime(floating, "America/New_York", ImportMode.LOCAL, Calendar.getInstance());
        assertEquals("America/New_York", local.timeZoneId);
        assertEquals(EIGHT_UTC, local.timeInMillis);

        // IGNORE leaves a UTC time at its instant and only labels it with the zone that is passed
        // in.
        DateConverter.DateResult ignored = DateConverter.resolveEventTime(new DtStart("20260310T080000Z"), "America/New_York", ImportMode.IGNORE, Calendar.getInstance());
        assertEquals(EIGHT_UTC, ignored.timeInMillis);
        assertEquals("America/New_York", ignored.timeZoneId);
    }
}
