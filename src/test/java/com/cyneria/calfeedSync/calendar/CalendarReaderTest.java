/*
 * Builds small iCalendar texts, parses them with ical4j and IcalTimeZoneRegistry, and passes the
 * result through CalendarReader with fixed settings (calendar Team Feed, id 7). It then checks the
 * provider values each event turns into. The default zone is UTC for each test and is restored
 * afterwards, because read times depend on it. read indexes the batch by sync id, so tests look
 * events up by their prefixed UID.
 */
package com.cyneria.calfeedSync.calendar;

import android.content.ContentValues;
import android.content.Context;

import com.cyneria.calfeedSync.ui.activity.CalFeedSettings;

import net.fortuna.ical4j.data.CalendarBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CalendarReaderTest {

    private TimeZone defaultZone;
    private CalFeedSettings settings;

    @Before
    public void setUp() {
        defaultZone = TimeZone.getDefault();
        // The zone is forced so that expected milliseconds hold on any machine. The After method
        // restores it because the default zone is global to the JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        settings = new CalFeedSettings(RuntimeEnvironment.getApplication());
        // reset is called before the setters, so the only values set here are the name and the id
        // below.
        settings.reset();
        settings.setCalName("Team Feed");
        settings.setCalId(7);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    private Map<String, CalendarEvent> read(String... events) throws Exception {
        StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:test\r\n");
        for (String event : events) {
            // Event bodies are written with \n for readability, and each one becomes the CRLF that
            // iCalendar lines end with.
            ics.append("BEGIN:VEVENT\r\n").append(event.replace("\n", "\r\n")).append("\r\nEND:VEVENT\r\n");
        }
        ics.append("END:VCALENDAR\r\n");
        Context context = RuntimeEnvironment.getApplication();
        EventBatch batch = new CalendarReader(settings, context).readCalendar(
                new CalendarBuilder(new IcalTimeZoneRegistry(context)).build(new StringReader(ics.toString())));
        Map<String, CalendarEvent> byUid = new HashMap<String, CalendarEvent>();
        for (CalendarEvent event : batch.getEvents()) {
            // Keyed by sync id, so two events with the same UID would leave only the last one in
            // the map.
            byUid.put(event.getSyncId(), event);
        }
        return byUid;
    }

    private static ContentValues values(Map<String, CalendarEvent> events, String uid) {
        return events.get("cyneria_" + uid).toContentValues();
    }

    @Test
    public void readsTimesAllDayAndRecurrence() throws Exception {
        // The nostart event has no DTSTART, so only five of the six events are expected in the
        // batch.
        Map<String, CalendarEvent> events = read(
                "UID:timed\nDTSTART:20260310T090000Z\nDTEND:20260310T103000Z",
                "UID:allday\nDTSTART;VALUE=DATE:20260401",
                "UID:duration\nDTSTART:20260315T140000Z\nDURATION:PT1H30M",
                "UID:weekly\nDTSTART:20260302T080000Z\nDTEND:20260302T083000Z\nRRULE:FREQ=WEEKLY\nEXDATE:20260309T080000Z",
                "UID:old\nDTSTART:19500503T100000Z\nDTEND:19500503T110000Z",
                "UID:nostart\nSUMMARY:skipped");

        assertEquals(5, events.size());
        ContentValues timed = values(events, "timed");
        // 09:00Z and 10:30Z on 10 March are 3 600 000 ms and 9 000 000 ms after 08:00Z
        // (1773129600000).
        assertEquals(1773133200000L, (long) timed.getAsLong("dtstart"));
        assertEquals(1773138600000L, (long) timed.getAsLong("dtend"));
        assertEquals(0, (int) timed.getAsInteger("allDay"));
        assertEquals(7, (int) timed.getAsInteger("calendar_id"));
        assertEquals("cyneria_timed", timed.getAsString("_sync_id"));

        assertEquals(1, (int) values(events, "allday").getAsInteger("allDay"));

        ContentValues duration = values(events, "duration");
        // A DURATION on a non-recurring event is turned into a dtend 5 400 000 ms after the start,
        // and no duration value is kept.
        assertEquals(duration.getAsLong("dtstart") + 5400000L, (long) duration.getAsLong("dtend"));
        assertNull(duration.getAsString("duration"));

        ContentValues weekly = values(events, "weekly");
        // The 08:00 to 08:30 weekly event stores P1800S instead of a dtend. Its EXDATE text passes
        // through unchanged, and its UID sits in sync_data2 rather than _sync_id.
        assertEquals("P1800S", weekly.getAsString("duration"));
        assertNull(weekly.getAsLong("dtend"));
        assertEquals("FREQ=WEEKLY", weekly.getAsString("rrule"));
        assertEquals("20260309T080000Z", weekly.getAsString("exdate"));
        assertNull(weekly.getAsString("_sync_id"));
        assertEquals("cyneria_weekly", weekly.getAsString("sync_data2"));
        // The feed gives no DESCRIPTION, so this text is built from the date of the first
        // occurrence.
        assertEquals("Since March 2, 2026", weekly.getAsString("description"));

        // 3 May 1950 10:00 becomes 3 May 1970 10:00.
        assertEquals(10576800000L, (long) values(events, "old").getAsLong("dtstart"));
    }

    @Test
    public void statusAndAvailabilityFollowFeedOrDefaults() throws Exception {
        // These are CalendarContract values. An event without STATUS is expected to be confirmed
        // (1), CANCELLED gives 2 and TENTATIVE gives 0. Availability comes from TRANSP when it is
        // present (TRANSPARENT gives 1, free) and from the busy default (0) when it is absent.
        settings.setDefaultImportAvailability("busy");
        Map<String, CalendarEvent> events = read(
                "UID:plain\nDTSTART:20260310T090000Z",
                "UID:cancelled\nDTSTART:20260310T090000Z\nSTATUS:CANCELLED\nTRANSP:TRANSPARENT",
                "UID:tentative\nDTSTART:20260310T090000Z\nSTATUS:TENTATIVE\nTRANSP:OPAQUE");

        assertEquals(1, (int) values(events, "plain").getAsInteger("eventStatus"));
        assertEquals(0, (int) values(events, "plain").getAsInteger("availability"));
        assertEquals(2, (int) values(events, "cancelled").getAsInteger("eventStatus"));
        assertEquals(1, (int) values(events, "cancelled").getAsInteger("availability"));
        assertEquals(0, (int) values(events, "tentative").getAsInteger("eventStatus"));
        assertEquals(0, (int) values(events, "tentative").getAsInteger("availability"));
    }

    /**
     * Joins the reminder minutes in order, separated by spaces. The 3 passed to toReminderValues
     * is the event row id that each reminder carries as event_id.
     */
    private static String minutes(CalendarEvent event) {
        StringBuilder out = new StringBuilder();
        for (ContentValues reminder : event.toReminderValues(3)) {
            out.append(reminder.getAsInteger("minutes")).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void valarmsBecomeRemindersOrDefaultMinutes() throws Exception {
        // -PT15M gives 15 minutes. -P1W2DT3H gives 10 080 + 2 880 + 180 = 13 140. The alarm at an
        // absolute DATE-TIME yields no reminder, so two values are expected.
        String alarms = "UID:alarms\nDTSTART:20260310T090000Z\n"
                + "BEGIN:VALARM\nACTION:DISPLAY\nTRIGGER:-PT15M\nEND:VALARM\n"
                + "BEGIN:VALARM\nACTION:DISPLAY\nTRIGGER:-P1W2DT3H\nEND:VALARM\n"
                + "BEGIN:VALARM\nACTION:DISPLAY\nTRIGGER;VALUE=DATE-TIME:20260310T080000Z\nEND:VALARM";
        String none = "UID:none\nDTSTART:20260310T090000Z";

        Map<String, CalendarEvent> events = read(alarms, none);
        assertEquals("15 13140", minutes(events.get("cyneria_alarms")));
        // With the settings as reset leaves them, an event without a VALARM gets no reminder.
        assertFalse(events.get("cyneria_none").hasReminders());
        assertEquals(3, (int) events.get("cyneria_alarms").toReminderValues(3).get(0).getAsInteger("event_id"));

        // With VALARMs ignored and default reminders on, each event gets exactly the configured 30
        // minutes, whatever alarms it has.
        settings.setValarms(false);
        settings.setReminders(true);
        settings.setMinutes(30);
        events = read(alarms, none);
        assertEquals("30", minutes(events.get("cyneria_alarms")));
        assertEquals("30", minutes(events.get("cyneria_none")));
    }
}
