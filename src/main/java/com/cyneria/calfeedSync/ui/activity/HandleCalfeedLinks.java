/*
 * Handles an opened calendar link by splitting it into feed URL, display name and numeric id,
 * storing these in MyApplication and opening AccountPreferences. The app-wide fields, not the
 * intent, carry the feed to the next screen, and the new-account flag is false when an account
 * with the same name already exists.
 */
package com.cyneria.calfeedSync.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.cyneria.calfeedSync.MyApplication;
import com.cyneria.calfeedSync.R;
import com.cyneria.calfeedSync.utility.AnalyticsTracker;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class HandleCalfeedLinks extends Activity {

    private final static String logTag = HandleCalfeedLinks.class.getSimpleName();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsTracker.getTracker(AnalyticsTracker.TrackerId.APP_TRACKER, this);
        AnalyticsTracker.sendEvent(this);

        if (getIntent().getDataString() != null) {
            MyApplication app = ((MyApplication) this.getApplication());

            // get calfeed
            String calfeedUrl = getIntent().getDataString();
            calfeedUrl = calfeedUrl.replaceFirst("webcal:", "http:");

            String calfeedName = "";
            String calfeedUrlWithoutName;

            // Text after the last '#' is the percent-encoded feed name; in the example it decodes
            // to "My Feed".
            int sharpPos = calfeedUrl.lastIndexOf("#");

            try {
                if (sharpPos > 0) {
                    // get name out of the url


                    calfeedName = URLDecoder.decode(calfeedUrl.substring(sharpPos + 1), "UTF-8");

                }
                else {
                    // With no '#' (or one at position 0) the whole string is kept as URL and the
                    // name stays empty.
                    sharpPos = calfeedUrl.length();
                }
            }
            catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // If decoding fails the name stays empty, but the URL is still cut at the '#'.
                Crashlytics.logException(e);
            }

            Log.v(logTag, "calfeed name: " + calfeedName);

            calfeedUrlWithoutName = calfeedUrl.substring(0, sharpPos);
            Log.v(logTag, "calfeed uri: " + calfeedUrlWithoutName);

            // Keeps the digits between "/ical/" and the next '/', e.g. "123"; a URL that does not
            // match is left unchanged, so the id is then the whole URL.
            String calfeedId = calfeedUrlWithoutName.replaceAll("^(.+)/ical/(\\d+)/(.+)$", "$2");
            Log.v(logTag, "calfeed id: " + calfeedId);

            app.setFeedUrl(calfeedUrlWithoutName);
            app.setFeedName(calfeedName);
            app.setFeedId(calfeedId);

            AccountManager accountManager = AccountManager.get(this);
            Account[] accounts = accountManager.getAccountsByType("com.cyneria.calfeedSync");

            boolean isNewAccount = true;
            // check account exists
            for (Account account : accounts) {
                // Accounts are named after the feed, so a match means the feed is already added;
                // the toast is shown but the settings screen still opens, in edit mode.
                if (account.name.equals(calfeedName)) {
                    isNewAccount = false;
                    Toast.makeText(this, getString(R.string.error_message_calfeed_exists), Toast.LENGTH_LONG).show();
                }
            }


            Intent intent = AccountPreferences.createIntent(this, isNewAccount);

            final String[] accountTypes = {"com.cyneria.calfeedSync"};
            intent.putExtra("account_types", accountTypes);

            startActivity(intent);
        }
        else {
            Toast.makeText(this, getString(R.string.connection_error_cant_export), Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items.
        return true;
    }

}
