/*
 * Feeds calendar links into the link handler. A link to an unknown feed opens the settings screen
 * in add mode with the name and URL filled in; a known name shows a toast and opens edit mode; an
 * intent without a link shows a toast and finishes.
 */
package com.cyneria.calfeedSync.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.view.View;

import com.cyneria.calfeedSync.R;
import com.cyneria.calfeedSync.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HandleCalfeedLinksTest {

    /**
     * The fragment carries the feed name, with a percent-escaped space.
     */
    private static final String LINK = "webcal://test.cal.to/ical/42/team.ics#Team%20Feed";

    private static HandleCalfeedLinks open(String link) {
        // A null link gives a VIEW intent with no data at all.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        return Robolectric.buildActivity(HandleCalfeedLinks.class, intent).setup().get();
    }

    /**
     * Counts, through the whole view tree, the views with this id that are GONE, so one call can
     * check how many of several same-id views were hidden.
     */
    private static int goneViews(View view, int id) {
        int gone = view.getId() == id && view.getVisibility() == View.GONE ? 1 : 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                gone += goneViews(((android.view.ViewGroup) view).getChildAt(i), id);
            }
        }
        return gone;
    }

    @Test
    public void linkOpensNewFeedWithNameAndUrl() {
        TestDevice.setUp(true);
        Intent next = shadowOf(open(LINK)).getNextStartedActivity();
        // The next screen is started in add mode.
        assertTrue(next.getBooleanExtra("is_new_account", false));

        AccountPreferences preferences = Robolectric.buildActivity(AccountPreferences.class, next).setup().get();
        TestDevice.idle();
        // The name comes from the decoded fragment, and the webcal scheme becomes http.
        assertEquals("Team Feed", ((EditTextPreference) preferences.findPreference("cal_name")).getText());
        assertEquals("http://test.cal.to/ical/42/team.ics", ((EditTextPreference) preferences.findPreference("url")).getText());
        // The website hint is hidden for a link to an .ics file; the intro stays.
        assertEquals(1, goneViews(preferences.getWindow().getDecorView(), R.id.layout));

        // A name with a broken escape still opens a new feed.
        assertTrue(shadowOf(open("webcal://test.cal.to/ical/42/team.ics#Team%2")).getNextStartedActivity().getBooleanExtra("is_new_account", false));
    }

    @Test
    public void existingFeedOrMissingLinkIsToldToTheUser() {
        TestDevice.setUp(true);
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("Team Feed", "com.cyneria.calfeedSync"), "", null);

        HandleCalfeedLinks existing = open(LINK);
        // A name that already exists as an account shows the exists toast and opens edit mode
        // instead of add mode.
        assertEquals(existing.getString(R.string.error_message_calfeed_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(existing).getNextStartedActivity().getBooleanExtra("is_new_account", true));

        HandleCalfeedLinks missing = open(null);
        // With no link, a toast says the feed could not be taken over, and the handler finishes.
        assertEquals(missing.getString(R.string.connection_error_cant_export), ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }
}
