/*
 * Checks DurationCalculator and how CalendarEvent turns its fields into provider values. A single
 * event gets an absolute dtend and keeps its UID in _sync_id. A recurring event gets a duration in
 * seconds and no dtend, and its UID moves to sync_data2 while _sync_id stays empty.
 */
package com.cyneria.calfeedSync.calendar;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventTest {

    /**
     * A fixed start, so each expected value is this instant plus an exact number of milliseconds.
     */
    private static final long START = 1773129600000L;

    @Test
    public void durationCalculatorReadsAppAndFeedDurations() throws Exception {
        DurationCalculator calculator = new DurationCalculator();
        calculator.parse("P3600S");
        // The app's own form P3600S adds 3 600 000 ms, and PT1H30M adds 90 × 60 000 = 5 400 000.
        assertEquals(START + 3600000L, calculator.addTo(START));
        calculator.parse("PT1H30M");
        assertEquals(START + 5400000L, calculator.addTo(START));
        calculator.parse("P1D");
        assertEquals(START + 86400000L, calculator.addTo(START));
        try {
            // Free text must be refused with DateException rather than read as some duration.
            calculator.parse("one hour");
            fail();
        } catch (DateException expected) {
        }
    }

    @Test
    public void singleEventsCarryEndAndRecurringOnesDuration() {
        CalendarEvent single = new CalendarEvent();
        single.setSyncId("cyneria_1");
        single.setDtstart(START);
        single.setDuration("PT1H30M");
        ContentValues values = single.toContentValues();
        assertEquals(START + 5400000L, (long) values.getAsLong("dtend"));
        assertFalse(values.containsKey("duration"));
        assertEquals("cyneria_1", values.getAsString("_sync_id"));

        CalendarEvent recurring = new CalendarEvent();
        recurring.setSyncId("cyneria_2");
        recurring.setDtstart(START);
        // The 30-minute span is 1 800 000 ms. Once an RRULE is set, that span must come out as
        // P1800S.
        recurring.setDtend(START + 1800000L);
        recurring.setRrule("FREQ=DAILY");
        values = recurring.toContentValues();
        assertEquals("P1800S", values.getAsString("duration"));
        assertFalse(values.containsKey("dtend"));
        assertNull(values.getAsString("_sync_id"));
        assertEquals("cyneria_2", values.getAsString("sync_data2"));

        // The update form leaves out sync_data2 and calendar_id, so updating a row keeps both of
        // them as they are stored.
        ContentValues update = recurring.buildContentValues(true);
        assertFalse(update.containsKey("sync_data2"));
        assertFalse(update.containsKey("calendar_id"));
    }
}
