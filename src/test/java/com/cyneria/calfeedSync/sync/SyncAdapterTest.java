/*
 * Runs a full sync against a local HTTP server that serves the team.ics test resource, with the
 * device zone set to Europe/Berlin. Before each test the Team Feed account is added through
 * AddAccountServiceTest.addFeed. A test then syncs either through SyncService's binder, as the
 * sync manager would, or by calling onPerformSync directly. The provider's events and reminders
 * are read back as text sorted by the first column. The server counts requests, and tests change
 * the served bytes, the network or the account to check that a failed sync leaves events alone.
 */
package com.cyneria.calfeedSync.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.cyneria.calfeedSync.TestDevice;
import com.cyneria.calfeedSync.receivers.AddAccountServiceTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    private static final String AUTHORITY = "com.android.calendar";

    private HttpServer server;
    private byte[] feed;
    /**
     * The server handler increments this on the server's own thread while tests read it on theirs,
     * so it is atomic.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private TimeZone defaultZone;
    private Context context;
    private Account account;

    @Before
    public void serveFeedAndAddAccount() throws Exception {
        defaultZone = TimeZone.getDefault();
        // Berlin is set so that converted times and the eventTimezone values match the expected
        // rows. stopServer restores it because the default zone is JVM-wide.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try (InputStream in = getClass().getResourceAsStream("/team.ics")) {
            feed = in.readAllBytes();
        }
        // Port 0 lets the system pick a free port, and the feed URL reads it back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any path under /ical/42/ gets status 200 and the current feed bytes, so replacing feed
        // changes what the next download receives.
        server.createContext("/ical/42/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, feed.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(feed);
            }
        });
        server.start();

        context = TestDevice.setUp(true);
        String url = "http://test.cal.to:" + server.getAddress().getPort() + "/ical/42/team.ics";
        // The account is created the way another app would create it, so each test starts with the
        // calendar and sync settings that AddAccountService sets up.
        AddAccountServiceTest.addFeed(context, AddAccountServiceTest.feed(context, "Team Feed", url).toString());
        account = new Account("Team Feed", "com.cyneria.calfeedSync");
    }

    @After
    public void stopServer() {
        server.stop(0);
        TimeZone.setDefault(defaultZone);
    }

    /**
     * Starts a sync as the device's sync manager does: through the binder SyncService hands out,
     * again while the last run is still winding up.
     */
    private void syncThroughService() throws Exception {
        // A fresh service is built on each pass and bound with the sync adapter action, as the
        // sync manager binds it.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        final BlockingQueue<SyncResult> results = new LinkedBlockingQueue<SyncResult>();
        // Calls go in as the system uid, the caller the sync manager's calls would have.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        SyncResult result;
        // If the adapter reports syncAlreadyInProgress because an earlier run is still finishing,
        // the start is repeated until a run really finishes. Each poll waits up to 30 seconds, and
        // a null result would fail on the loop test.
        do {
            adapter.startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult result) {
                    results.add(result);
                }
            }, AUTHORITY, account, new Bundle());
            result = results.poll(30, TimeUnit.SECONDS);
        } while (result.syncAlreadyInProgress);
    }

    private void sync() {
        // Calls onPerformSync on a new adapter on the test thread and bypasses SyncService. The
        // fresh SyncResult is never inspected, so outcomes are judged only by rows and request
        // counts.
        new SyncAdapter(context, true).onPerformSync(account, new Bundle(), AUTHORITY, null, new SyncResult());
    }

    /**
     * Queries a calendar provider table for comma-separated columns, ordered by the first one.
     * Values are joined with | and rows end with a newline, and a null value prints as null.
     */
    private String rows(String table, String columns) {
        StringBuilder out = new StringBuilder();
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.android.calendar/" + table),
                columns.split(","), null, null, columns.split(",")[0])) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    out.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                out.append('\n');
            }
        }
        return out.toString();
    }

    /**
     * title comes first, so rows sort by title, which keeps the expected text stable whatever _id
     * values the events get.
     */
    private static final String EVENT_COLUMNS = "title,calendar_id,dtstart,dtend,duration,allDay,rrule,rdate,exdate,eventLocation,"
            + "description,organizer,eventStatus,availability,eventTimezone,sync_data2";

    @Test
    public void syncLeavesOneCopyOfEachFeedEventWithItsReminder() throws Exception {
        // Two syncs in a row must still leave exactly one row for each feed event, so the second
        // run updates rather than duplicates, and the server counts two downloads.
        syncThroughService();
        syncThroughService();

        assertEquals(""
                        + "Holiday|1|1775001600000|1775088000000|null|1|null|null|null|null|null|null|1|1|Europe/Berlin|cyneria_allday-1\n"
                        + "Standup|1|1772438400000|null|P1800S|0|FREQ=WEEKLY;COUNT=5|null|20260309T080000Z|null|Since March 2, 2026|null|2|1|Europe/Berlin|cyneria_weekly-1\n"
                        + "Team meeting|1|1773129600000|1773135000000|null|0|null|null|null|Room 1|Weekly planning|mailto:lead@example.org|1|0|Europe/Berlin|cyneria_timed-1\n"
                        + "Tutorial|1|1774000800000|null|P3600S|0|null|20260327T100000Z,20260403T100000Z|null|null|null|null|1|1|Europe/Berlin|cyneria_rdate-1\n"
                        // 19:00 to 21:00 in New York
                        + "Webinar|1|1773356400000|1773363600000|null|0|null|null|null|null|null|null|1|1|America/New_York|cyneria_new-york-1\n"
                        + "Workshop|1|1773583200000|1773588600000|null|0|null|null|null|null|null|null|0|1|Europe/Berlin|cyneria_duration-1\n",
                rows("events", EVENT_COLUMNS));
        // Sorted by title, Team meeting is the third row (index 2). Its _id must be the event_id
        // of the only reminder, which is 15 minutes with method 1 (alert).
        String meetingId = rows("events", "title,_id").split("\n")[2].split("\\|")[1];
        assertEquals(meetingId + "|15|1\n", rows("reminders", "event_id,minutes,method"));
        assertEquals(2, requests.get());
    }

    @Test
    public void noNetworkPostponesWithoutTouchingEvents() {
        sync();
        String before = rows("events", "_id,title");
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the sync must stop before downloading: the count stays at 1 and
        // the rows keep their ids and titles.
        shadowOf(manager).setActiveNetworkInfo(null);

        sync();

        assertEquals(1, requests.get());
        assertEquals(before, rows("events", "_id,title"));
    }

    @Test
    public void unreadableFeedLeavesCalendarAsItWas() {
        sync();
        String before = rows("events", "_id,title");
        // The server still answers 200, but with text that is not iCalendar. The download happens
        // (count 2), yet the rows and their ids must stay as they were.
        feed = "this is no calendar".getBytes();

        sync();

        assertEquals(2, requests.get());
        assertEquals(before, rows("events", "_id,title"));
    }

    @Test
    public void invalidAccountTurnsSyncOff() {
        // The account's URL is changed to one that AddAccountServiceTest shows is refused.
        // Syncable is set to 1 first, so the drop to 0 is visibly the adapter's doing, and the
        // zero request count shows it turned sync off without downloading.
        AccountManager.get(context).setUserData(account, "url", "http://example.org/team.ics");
        ContentResolver.setIsSyncable(account, AUTHORITY, 1);

        sync();

        assertEquals(0, ContentResolver.getIsSyncable(account, AUTHORITY));
        assertEquals(0, requests.get());
    }
}
