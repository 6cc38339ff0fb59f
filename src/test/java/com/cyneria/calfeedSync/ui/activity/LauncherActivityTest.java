/*
 * Checks the launcher's three routes: the add button opens feed settings in add mode, whose save
 * button reads as an add button; the show-feeds button opens it in edit mode; and the uninstall
 * menu item shows the uninstall dialog fragment.
 */
package com.cyneria.calfeedSync.ui.activity;

import android.app.Fragment;
import android.content.Intent;

import com.cyneria.calfeedSync.R;
import com.cyneria.calfeedSync.TestDevice;
import com.cyneria.calfeedSync.ui.dialogs.UninstallDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void launcherReachesNewFeedFeedSettingsAndUninstallNote() {
        TestDevice.setUp(true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        launcher.findViewById(R.id.add_feed).performClick();
        Intent add = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AccountPreferences.class.getName(), add.getComponent().getClassName());
        // The add route sets is_new_account to true; the edit route below sets it to false.
        assertTrue(add.getBooleanExtra("is_new_account", false));
        AccountPreferences newFeed = Robolectric.buildActivity(AccountPreferences.class, add).setup().get();
        assertEquals(launcher.getString(R.string.account_settings_button_add),
                ((android.widget.Button) newFeed.findViewById(R.id.save_settings)).getText().toString());

        launcher.findViewById(R.id.show_feeds).performClick();
        Intent edit = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AccountPreferences.class.getName(), edit.getComponent().getClassName());
        assertFalse(edit.getBooleanExtra("is_new_account", true));

        shadowOf(launcher).clickMenuItem(R.id.action_uninstall);
        // Fragment transactions run later; executing the pending ones makes the dialog findable by
        // its tag straight away.
        launcher.getFragmentManager().executePendingTransactions();
        Fragment dialog = launcher.getFragmentManager().findFragmentByTag("UninstallDialogFragment");
        assertTrue(dialog instanceof UninstallDialogFragment);
    }
}
