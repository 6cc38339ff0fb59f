/*
 * Checks the feed settings model by itself. Validation reports the first failing check as a
 * numeric code with a message resource; the text form parses back to an equal object; setting the
 * URL and normalizing it adjust the scheme; and changing the calendar type resets linked fields.
 */
package com.cyneria.calfeedSync.ui.activity;

import android.content.Context;

import com.cyneria.calfeedSync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalFeedSettingsTest {

    /**
     * Parsing an empty string gives default settings. A name and an accepted URL are added so that
     * validate passes before a test breaks one field.
     */
    private static CalFeedSettings settings() {
        CalFeedSettings settings = CalFeedSettings.parse(RuntimeEnvironment.getApplication(), "");
        settings.setCalName("Team Feed");
        settings.setUrl("http://test.cal.to/ical/42/team.ics");
        return settings;
    }

    /**
     * Checks that validate fails and that the stored code and message resource match.
     */
    private static void assertRefused(CalFeedSettings settings, int code, int message) {
        assertFalse(settings.validate());
        assertEquals(code, settings.getErrorCode());
        assertEquals(message, settings.getErrorMessageResId());
    }

    @Test
    public void validateGivesFirstFailingCodeAndItsMessage() {
        assertTrue(settings().validate());
        assertEquals(0, settings().getErrorCode());

        CalFeedSettings blank = settings();
        blank.setCalName("  ");
        blank.setUrl("ftp://nowhere");
        // A blank name and an unsupported URL together give code 1, so the name check runs before
        // the URL check.
        assertRefused(blank, 1, R.string.error_message_need_calendar_name);

        CalFeedSettings noColour = settings();
        // A colour of -1 is refused with code 2.
        noColour.setColor(-1);
        assertRefused(noColour, 2, R.string.error_message_need_calendar_color);

        // Another host, an empty string and a URL without a scheme all give code 5; validate does
        // not add the missing scheme.
        for (String url : new String[]{"http://example.org/team.ics", "", "test.cal.to/ical/42/team.ics"}) {
            CalFeedSettings otherHost = settings();
            otherHost.setUrl(url);
            assertRefused(otherHost, 5, R.string.error_message_need_url);
        }
        // Settings built directly with nulls report code 7 and the general input message without
        // validate being called.
        CalFeedSettings unloaded = new CalFeedSettings(null, null, false, RuntimeEnvironment.getApplication());
        assertEquals(7, unloaded.getErrorCode());
        assertEquals(R.string.error_message_input_validation, unloaded.getErrorMessageResId());
    }

    @Test
    public void toStringParsesBackAndBadTextIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        CalFeedSettings settings = settings();
        settings.setColor(0xff336699);
        settings.setSyncInterval(7200);
        settings.setReminders(true);
        settings.setMinutes(45);
        settings.setImportMode("local");
        settings.setDefaultImportStatus("confirmed");

        // Turning each line ending into CRLF checks that parse accepts both ending styles, and the
        // round trip must give identical text.
        CalFeedSettings parsed = CalFeedSettings.parse(context, settings.toString().replace("\n", "\r\n"));
        assertEquals(settings.toString(), parsed.toString());
        assertEquals(ImportMode.LOCAL, parsed.getImportMode());
        assertEquals(7200, parsed.getSyncInterval());

        // A value that cannot be read, or a line without a colon, makes parse return null instead
        // of partial settings.
        assertNull(CalFeedSettings.parse(context, "color:red\n"));
        assertNull(CalFeedSettings.parse(context, "calname\n"));
    }

    @Test
    public void urlSchemeIsLoweredAndCompleted() {
        CalFeedSettings settings = settings();
        // Only the scheme is lowered; the host and path keep their case.
        settings.setUrl("WEBCAL://Test.cal.to/ICS");
        assertEquals("webcal://Test.cal.to/ICS", settings.getUrl());
        settings.setUrl("test.cal.to/ical/42/team.ics");
        settings.normalizeUrl();
        assertEquals("http://test.cal.to/ical/42/team.ics", settings.getUrl());

        // Once the source is "file", neither setUrl nor normalizeUrl changes the text, even an
        // upper-case scheme.
        settings.setSource("file");
        settings.setUrl("FILE://Team.ics");
        settings.normalizeUrl();
        assertEquals("FILE://Team.ics", settings.getUrl());
    }

    @Test
    public void changingCalendarTypeDropsCalendarIdAndExtendDropsColour() {
        CalFeedSettings settings = settings();
        settings.setCalId(5);
        // Switching to "new" keeps the calendar id.
        settings.setCalType("new");
        assertEquals(5, settings.getCalId());

        // Switching to "extend" clears both the id and the colour to 0 and marks the colour as
        // changed.
        settings.setCalType("extend");
        assertEquals(0, settings.getCalId());
        assertEquals(0, settings.getColor());
        assertTrue(settings.isColorChanged());
    }
}
