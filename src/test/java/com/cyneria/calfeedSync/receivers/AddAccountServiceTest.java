/*
 * Drives AddAccountService the way another app would. The text from CalFeedSettings.toString goes
 * in one extra and a Messenger in another, and the single reply's arg1 is the result code. addFeed
 * and feed are public because SyncAdapterTest creates its account through them. A successful add
 * is expected to create one account with its user data, turn on automatic and periodic sync for
 * the calendar authority, and insert a calendar row. Refused settings leave no account.
 */
package com.cyneria.calfeedSync.receivers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.cyneria.calfeedSync.TestDevice;
import com.cyneria.calfeedSync.ui.activity.CalFeedSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddAccountServiceTest {

    /**
     * Another app's request: the settings text and a Messenger; returns the reply's arg1.
     */
    public static int addFeed(Context context, String preferences) {
        final List<Integer> replies = new ArrayList<Integer>();
        // The Handler runs on the main looper, so replies are added only once TestDevice.idle
        // drains it, and the list is read only after that.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.arg1);
            }
        });
        Intent intent = new Intent(context, AddAccountService.class);
        intent.putExtra("com.cyneria.calfeedSync.preferences", preferences);
        intent.putExtra("MESSENGER", messenger);
        // onHandleIntent is called on the test thread instead of through startService, so the
        // request has been handled, and its reply queued, before idle runs.
        Robolectric.buildIntentService(AddAccountService.class, intent).create().get().onHandleIntent(intent);
        TestDevice.idle();
        // Exactly one reply is expected for each request, whether it succeeds or is refused.
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    public static CalFeedSettings feed(Context context, String name, String url) {
        CalFeedSettings settings = new CalFeedSettings(context);
        settings.reset();
        settings.setCalName(name);
        settings.setUrl(url);
        return settings;
    }

    private static final String URL = "http://test.cal.to/ical/42/team.ics";

    @Test
    public void addsFeedForAnotherApp() {
        Context context = TestDevice.setUp(true);
        CalFeedSettings settings = feed(context, "Team Feed", URL);
        // 7200 seconds must show up both in the account's syncinterval user data and as the period
        // of its periodic sync.
        settings.setSyncInterval(7200);

        assertEquals(Activity.RESULT_OK, addFeed(context, settings.toString()));

        Account account = new Account("Team Feed", "com.cyneria.calfeedSync");
        AccountManager manager = AccountManager.get(context);
        assertEquals(1, manager.getAccountsByType("com.cyneria.calfeedSync").length);
        assertEquals(URL, manager.getUserData(account, "url"));
        assertEquals("7200", manager.getUserData(account, "syncinterval"));
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.android.calendar"));
        assertEquals(7200, ContentResolver.getPeriodicSyncs(account, "com.android.calendar").get(0).period);
        try (Cursor calendar = context.getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"),
                new String[]{"_id", "name", "calendar_color"}, null, null, null)) {
            assertTrue(calendar.moveToFirst());
            // The calendar row's _id must be stored as the account's calid user data, which is
            // what ties the account to its calendar.
            assertEquals(manager.getUserData(account, "calid"), calendar.getString(0));
            assertEquals("Team Feed", calendar.getString(1));
            // The colour from the settings text must reach the calendar_color column unchanged.
            assertEquals(settings.getColor(), calendar.getInt(2));
        }
    }

    @Test
    public void refusesMissingUnreadableOrInvalidSettings() {
        Context context = TestDevice.setUp(true);
        // Putting a word where the colour's number stood makes the text unreadable as settings.
        String unreadable = feed(context, "Team Feed", URL).toString().replace("color:-243222", "color:red");
        // Each input must be refused with RESULT_CANCELED: no text, empty text, unreadable text, a
        // blank name, and a URL that the service does not accept.
        for (String text : new String[]{null, "", unreadable, feed(context, " ", URL).toString(),
                feed(context, "Team Feed", "http://example.org/team.ics").toString()}) {
            assertEquals(Activity.RESULT_CANCELED, addFeed(context, text));
        }
        // After all five refusals, no account of the feed type may remain.
        assertEquals(0, AccountManager.get(context).getAccountsByType("com.cyneria.calfeedSync").length);
    }
}
