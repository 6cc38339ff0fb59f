/*
 * Creates a sync account from a serialized settings string passed in an intent and reports the
 * outcome back to the caller. onHandleIntent runs on the IntentService worker thread and calls
 * addAccountFromIntent, which checks the extras and passes the string to
 * addAccountFromPreferences. It then posts RESULT_OK or RESULT_CANCELED as arg1 of a Message
 * through the Messenger stored under the "MESSENGER" extra. Account registration, sync scheduling
 * and optional calendar creation happen in that order, before the settings are attached to the new
 * account.
 */
package com.cyneria.calfeedSync.receivers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.cyneria.calfeedSync.calendar.CalendarSetup;
import com.cyneria.calfeedSync.calendar.CalendarUris;
import com.cyneria.calfeedSync.ui.activity.CalFeedSettings;
import com.cyneria.calfeedSync.utility.AnalyticsTracker;
import com.crashlytics.android.Crashlytics;

public class AddAccountService extends IntentService {

    public AddAccountService(String name) {
        super(name);
    }

    /**
     * The platform instantiates the service through this no-argument constructor, which also names
     * the worker thread.
     */
    public AddAccountService() {
        super("AddAccountService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AnalyticsTracker.sendWarning(this);

        int ret = addAccountFromIntent(intent) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;

        Bundle bundle = intent.getExtras();
        // Without extras there is no Messenger to reply to, so the result is dropped. A missing
        // MESSENGER value makes the send call throw, which is caught and only logged.
        if (bundle != null) {
            Messenger messenger = (Messenger) bundle.get("MESSENGER");
            Message msg = Message.obtain();
            msg.arg1 = ret;
            try {
                messenger.send(msg);
            }
            catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
    }

    private boolean addAccountFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return false;
        }

        String prefString = bundle.getString("com.cyneria.calfeedSync.preferences");
        // Short-circuits, so a null or empty string returns false without any parsing.
        return prefString != null && !prefString.isEmpty() && addAccountFromPreferences(this, prefString);
    }

    private boolean addAccountFromPreferences(Context context, String prefString) {

        AccountManager accountMgr = AccountManager.get(context);

        CalFeedSettings preferences = CalFeedSettings.parse(context, prefString);
        if (preferences != null && preferences.validate()) {
            Account account = new Account(preferences.getCalName(), "com.cyneria.calfeedSync");
            accountMgr.addAccountExplicitly(account, "", null);

            // set periodically sync
            ContentResolver.setSyncAutomatically(account, CalendarUris.CALENDAR_AUTHORITY, true);
            // An interval of zero or less keeps automatic sync on but adds no periodic schedule.
            // addPeriodicSync takes its period in seconds.
            if (preferences.getSyncInterval() > 0) {
                ContentResolver.addPeriodicSync(account, CalendarUris.CALENDAR_AUTHORITY, new Bundle(), preferences.getSyncInterval());
            }

            if (preferences.getCalType().equals("new")) {
                CalendarSetup.createCalendar(preferences, context);
            }

            // Runs last, after the account exists and any new calendar has been created.
            preferences.attachAccount(account, accountMgr);
            return true;
        }

        // faulty prefString or corrupted preferences
        return false;
    }

}
