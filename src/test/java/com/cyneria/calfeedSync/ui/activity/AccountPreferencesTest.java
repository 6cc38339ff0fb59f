/*
 * Drives the feed settings screen under Robolectric from start to finish. Each test prepares a
 * device with TestDevice.setUp, then opens the screen for a new or an existing feed. It fills or
 * changes settings through the real preference dialogs or their change listeners, presses save,
 * and checks the account manager, the periodic sync registry and the calendar provider. Every UI
 * step is followed by TestDevice.idle so posted work has run before the next assertion. The colour
 * tests tap the drawn colour wheel at dp offsets from its ring centre, scaled by the screen
 * density.
 */
package com.cyneria.calfeedSync.ui.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.cyneria.calfeedSync.R;
import com.cyneria.calfeedSync.TestDevice;
import com.cyneria.calfeedSync.receivers.AddAccountServiceTest;
import com.cyneria.calfeedSync.utility.ColorUtil;
import com.cyneria.calfeedSync.utility.pref.ColorPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountPreferencesTest {

    /**
     * Account type used both to build Account objects for lookups and to count feeds with
     * getAccountsByType.
     */
    private static final String TYPE = "com.cyneria.calfeedSync";
    /**
     * Feed address on the host the settings accept; a URL on any other host is refused with the
     * need-URL message.
     */
    private static final String URL = "http://test.cal.to/ical/42/team.ics";

    /**
     * Set by TestDevice.setUp at the start of every test; open, calendars and userData all read
     * it, so setUp has to come first.
     */
    private Application app;

    /**
     * Builds the screen from createIntent, where the flag picks add-a-feed or edit mode, and runs
     * it up to resumed. The idle afterwards lets dialogs and permission requests posted during
     * start-up appear before the caller looks for them.
     */
    private AccountPreferences open(boolean newAccount) {
        AccountPreferences activity = Robolectric.buildActivity(AccountPreferences.class,
                AccountPreferences.createIntent(app, newAccount)).setup().get();
        TestDevice.idle();
        return activity;
    }

    /**
     * Gives both a name and an accepted URL so a later save passes validation; tests that expect a
     * refusal call open directly instead.
     */
    private AccountPreferences openNewFeed() {
        AccountPreferences activity = open(true);
        type(activity, "cal_name", "Team Feed");
        type(activity, "url", URL);
        return activity;
    }

    /**
     * Edit mode first shows a list of existing feeds; clicking item `which` chooses the feed to
     * edit, and index 0 is the only feed these tests create.
     */
    private AccountPreferences openExisting(int which) {
        AccountPreferences activity = open(false);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        TestDevice.idle();
        return activity;
    }

    /**
     * The preference is looked up again after idle, and the dialog its click opened is returned.
     */
    private static Dialog showDialog(AccountPreferences activity, String key) {
        ((DialogPreference) activity.findPreference(key)).performClick(activity.getPreferenceScreen());
        TestDevice.idle();
        return ((DialogPreference) activity.findPreference(key)).getDialog();
    }

    /**
     * Enters text as a user would: opens the edit-text dialog, sets the field and presses OK, so
     * the preference's change handling and summary update run as on a real tap.
     */
    private static void type(AccountPreferences activity, String key, String text) {
        AlertDialog dialog = (AlertDialog) showDialog(activity, key);
        ((EditTextPreference) activity.findPreference(key)).getEditText().setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestDevice.idle();
    }

    /**
     * Calls the change listener directly with no dialog, so `value` must already be the type the
     * listener expects (Integer colour, Integer hours, Boolean). The helper itself stores nothing;
     * only what the listener keeps reaches save.
     */
    private static void change(AccountPreferences activity, String key, Object value) {
        Preference preference = activity.findPreference(key);
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /**
     * The idle lets the save work finish before any assertion reads accounts or calendars.
     */
    private static void save(AccountPreferences activity) {
        activity.findViewById(R.id.save_settings).performClick();
        TestDevice.idle();
    }

    /**
     * Dumps every calendar row as "id|name|colour" lines in _id order, so one string comparison
     * checks the count, ids, names and colours together; an empty string means no calendar exists.
     */
    private String calendars() {
        StringBuilder out = new StringBuilder();
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"),
                new String[]{"_id", "name", "calendar_color"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                out.append(cursor.getInt(0)).append('|').append(cursor.getString(1)).append('|').append(cursor.getInt(2)).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * Reads one value stored on the account of type TYPE that has this name.
     */
    private String userData(String name, String key) {
        return AccountManager.get(app).getUserData(new Account(name, TYPE), key);
    }

    @Test
    public void saveAddsAccountWithSyncAndCalendarThenThanks() {
        app = TestDevice.setUp(true);
        AccountPreferences activity = openNewFeed();
        save(activity);

        Account account = new Account("Team Feed", TYPE);
        // The URL is stored on the new account under "url".
        assertEquals(URL, userData("Team Feed", "url"));
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.android.calendar"));
        // 21600 seconds is 6 hours, the interval picker's starting value, because no interval was
        // chosen.
        assertEquals(21600, ContentResolver.getPeriodicSyncs(account, "com.android.calendar").get(0).period);
        // The first calendar gets id 1, and its colour is the one saved when no colour was picked;
        // its id is kept on the account as "calid".
        assertEquals("1|Team Feed|-243222\n", calendars());
        assertEquals("1", userData("Team Feed", "calid"));
        // A successful add moves on to the Thankyou screen, unlike an edit, which returns to the
        // launcher.
        assertEquals(Thankyou.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blankNameOtherHostOrTakenNameIsRefused() {
        app = TestDevice.setUp(true);
        AccountPreferences activity = open(true);
        type(activity, "url", URL);
        // The name is checked before the URL: with only a valid URL set, the message asks for a
        // calendar name.
        save(activity);
        assertEquals(app.getString(R.string.error_message_need_calendar_name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        type(activity, "cal_name", "Team Feed");
        type(activity, "url", "http://example.org/team.ics");
        // With a name set, a URL on another host is refused; neither refusal creates an account or
        // a calendar.
        save(activity);
        assertEquals(app.getString(R.string.error_message_need_url),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, AccountManager.get(app).getAccountsByType(TYPE).length);
        assertEquals("", calendars());

        // An account with the same name is added directly, so the third save hits the name-taken
        // check. The count stays at the one hand-made account and still no calendar exists.
        AccountManager.get(app).addAccountExplicitly(new Account("Team Feed", TYPE), "", null);
        type(activity, "url", URL);
        save(activity);
        assertEquals(app.getString(R.string.error_message_calfeed_exists),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, AccountManager.get(app).getAccountsByType(TYPE).length);
        assertEquals("", calendars());
    }

    @Test
    public void missingPermissionIsAskedForAndDismissReturnsToLauncher() {
        app = TestDevice.setUp(false);
        // With the rationale flag set, the screen explains the permission in a dialog instead of
        // asking for it straight away.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR, true);
        AccountPreferences rationale = open(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.launcher_permission_note), shadowOf(dialog).getMessage().toString());
        // Dismissing the explanation sends the user to the launcher and finishes this screen.
        dialog.dismiss();
        TestDevice.idle();
        assertEquals(LauncherActivity.class.getName(), shadowOf(rationale).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rationale.isFinishing());

        // Turning the device takes the dialog down and puts it up again: the user stays.
        ActivityController<AccountPreferences> turned = Robolectric.buildActivity(AccountPreferences.class,
                AccountPreferences.createIntent(app, true)).setup();
        turned.recreate();
        TestDevice.idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertFalse(turned.get().isFinishing());

        // Without the rationale flag, the write permission is requested at once, and the settings
        // with their save button are not built until it is granted.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR, false);
        AccountPreferences asked = open(true);
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(asked).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, asked.findViewById(R.id.save_settings));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // The result is delivered by hand with request code 1. Granting write builds the settings
        // and leads on to a separate read request, answered with code 2.
        asked.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_CALENDAR}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestDevice.idle();
        assertTrue(asked.findViewById(R.id.save_settings) != null);
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(asked).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        asked.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_CALENDAR}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestDevice.idle();
        // The seven settings of xml/preferences, each once.
        assertEquals(7, asked.getPreferenceScreen().getPreferenceCount());
    }

    @Test
    public void editUpdatesColourIntervalAndAlarmsThenRenames() {
        app = TestDevice.setUp(true);
        // Adds a feed through the account service helpers, which also creates its calendar with id
        // 1, so there is something to edit.
        AddAccountServiceTest.addFeed(app, AddAccountServiceTest.feed(app, "Team Feed", URL).toString());
        Account account = new Account("Team Feed", TYPE);

        AccountPreferences activity = openExisting(0);
        // Colour is passed as an int ARGB value; the calendar row later shows exactly this value.
        change(activity, "cal_color", 0xff00ff00);
        // The interval is given in hours: 2 becomes 7200 seconds. The old 6-hour periodic sync is
        // replaced rather than kept, leaving one.
        change(activity, "sync_interval", 2);
        // Turning alarms off is stored on the account as the string "false".
        change(activity, "valarms_active", false);
        save(activity);
        assertEquals(app.getString(R.string.account_message_updated_successful), ShadowToast.getTextOfLatestToast());
        // A successful edit shows the updated toast and returns to the launcher.
        assertEquals(LauncherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1|Team Feed|" + 0xff00ff00 + "\n", calendars());
        assertEquals(1, ContentResolver.getPeriodicSyncs(account, "com.android.calendar").size());
        assertEquals(7200, ContentResolver.getPeriodicSyncs(account, "com.android.calendar").get(0).period);
        assertEquals("false", userData("Team Feed", "valarms"));

        activity = openExisting(0);
        type(activity, "cal_name", "Renamed Feed");
        // The rename asks for confirmation in a dialog, which is accepted before saving.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestDevice.idle();
        save(activity);
        Account[] accounts = AccountManager.get(app).getAccountsByType(TYPE);
        assertEquals(1, accounts.length);
        assertEquals("Renamed Feed", accounts[0].name);
        // After the rename, a single account carries the new name. The calendar list now holds
        // only id 2, so a new calendar replaced the old one; it kept the chosen colour, and
        // "calid" follows the new id.
        assertEquals("2|Renamed Feed|" + 0xff00ff00 + "\n", calendars());
        assertEquals("2", userData("Renamed Feed", "calid"));
    }

    /**
     * The colour wheel is the first child of the latest dialog's content. Drawing it once onto an
     * offscreen bitmap of its own size runs its drawing code before any touch is sent, as on
     * screen.
     */
    private static View wheel() {
        TestDevice.idle();
        View wheel = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
        return wheel;
    }

    /**
     * A down and an up at the same point and time make a tap; the idle lets any dismissal or
     * colour callback run.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        TestDevice.idle();
    }

    @Test
    public void colourPickerHandsInitialOrPickedColour() {
        app = TestDevice.setUp(true);
        AccountPreferences activity = openNewFeed();
        ColorPreference colour = (ColorPreference) activity.findPreference("cal_color");
        float density = app.getResources().getDisplayMetrics().density;

        colour.onClick();
        View wheel = wheel();
        // The ring's centre, as the wheel draws it.
        float x = wheel.getWidth() / 2f;
        // The ring's centre sits 110 dp below the wheel's top; every offset below is in dp and
        // multiplied by density.
        float y = 110 * density;
        // This tap, 50 dp left of centre and 160 dp below, closes the dialog without any ring or
        // triangle touch before it.
        touch(wheel, x - 50 * density, y + 160 * density);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        colour.onClick();
        wheel = wheel();
        // A tap 90 dp straight above the centre lands on the ring and sets the hue. The tap 50 dp
        // right and 160 dp below then closes the dialog with the picked colour.
        touch(wheel, x, y - 90 * density);
        touch(wheel, x + 50 * density, y + 160 * density);
        save(activity);

        int picked = Integer.parseInt(userData("Team Feed", "color"));
        // Only the hue was moved: it must be 270 within one degree, while the value must match the
        // starting colour's within 0.01.
        assertEquals(270, ColorUtil.rgbToHsv(new ColorUtil.RgbColor(picked)).hue, 1);
        assertEquals(ColorUtil.rgbToHsv(new ColorUtil.RgbColor(-243222)).value,
                ColorUtil.rgbToHsv(new ColorUtil.RgbColor(picked)).value, 0.01);
    }

    /**
     * Touches the colour triangle dx, dy dp from the ring's centre, takes the current swatch and
     * saves the new feed; gives the colour saved.
     */
    private ColorUtil.HsvColor pickInTriangle(float dx, float dy) {
        app = TestDevice.setUp(true);
        AccountPreferences activity = openNewFeed();
        float density = app.getResources().getDisplayMetrics().density;

        ((ColorPreference) activity.findPreference("cal_color")).onClick();
        View wheel = wheel();
        float x = wheel.getWidth() / 2f;
        float y = 110 * density;
        // The first tap lands in the triangle at the given offset; the second is the same close
        // tap used for a picked colour.
        touch(wheel, x + dx * density, y + dy * density);
        touch(wheel, x + 50 * density, y + 160 * density);
        save(activity);
        return ColorUtil.rgbToHsv(new ColorUtil.RgbColor(Integer.parseInt(userData("Team Feed", "color"))));
    }

    /**
     * At xhdpi the density is 2, so every dp offset is twice as many pixels. A tap close to the
     * white corner must still count as inside the triangle, giving saturation under 0.1 and value
     * over 0.95.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void colourTriangleTakesTouchesNearItsCornersOnDenseScreens() {
        // 92 % of the way from the ring's centre to the triangle's white corner, 52 dp out at 150°.
        ColorUtil.HsvColor picked = pickInTriangle(-41, 24);
        assertTrue(picked.saturation < 0.1 && picked.value > 0.95);
    }

    @Test
    public void colourTriangleGivesTheColourItShowsUnderTheTouch() {
        // Halfway along the edge from the black corner to the full hue: value 0.5, saturation 1.
        ColorUtil.HsvColor picked = pickInTriangle(23, -12);
        // A tolerance of 0.05 on both values allows for the tap landing on a whole pixel.
        assertEquals(1, picked.saturation, 0.05);
        assertEquals(0.5, picked.value, 0.05);
    }

    @Test
    public void intervalPickerOffersHoursAndSavesSeconds() {
        app = TestDevice.setUp(true);
        AccountPreferences activity = openNewFeed();
        AlertDialog dialog = (AlertDialog) showDialog(activity, "sync_interval");
        // The number picker is the first child of the frame placed in the dialog's custom area.
        ViewGroup frame = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        NumberPicker picker = (NumberPicker) frame.getChildAt(0);
        // The picker offers whole hours from 1 to 24 and starts at 6.
        assertEquals(1, picker.getMinValue());
        assertEquals(24, picker.getMaxValue());
        assertEquals(6, picker.getValue());
        picker.setValue(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestDevice.idle();

        // The summary shows the chosen hours with an "h" suffix.
        assertEquals(app.getString(R.string.account_settings_sync_interval_summary) + ": 3h",
                activity.findPreference("sync_interval").getSummary().toString());
        save(activity);
        // The hours are stored on the account as seconds: 3 × 3600 = 10800.
        assertEquals("10800", userData("Team Feed", "syncinterval"));
    }

    @Test
    public void helpOpensSupportChat() {
        app = TestDevice.setUp(true);
        shadowOf(open(true)).clickMenuItem(R.id.action_help);
        // The help menu item writes "showConversations" as the first log entry under the
        // support-chat tag, and this test checks that log entry.
        assertEquals("showConversations", ShadowLog.getLogsForTag("Freshchat").get(0).msg);
    }
}
