/*
 * Lets the user review and edit one calendar-feed account, either a new one built from the feed
 * URL and name held by MyApplication or an existing one, then create or update it on save. Setup
 * runs only once WRITE_CALENDAR is granted, either in onCreate or in onRequestPermissionsResult
 * for request 1. initAccountState picks the account, prepareAccountHelper builds the
 * CalFeedSettings holder, and showPreferences inflates the form, in that order. bindPreferences
 * wires each preference to the holder, and the layout's save button calls saveAccountPreferences,
 * which routes to createAccount or updateAccount and then leaves for Thankyou or LauncherActivity.
 */
package com.cyneria.calfeedSync.ui.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cyneria.calfeedSync.AppUtils;
import com.cyneria.calfeedSync.MyApplication;
import com.cyneria.calfeedSync.R;
import com.cyneria.calfeedSync.calendar.CalendarSetup;
import com.cyneria.calfeedSync.calendar.CalendarUris;
import com.cyneria.calfeedSync.ui.DialogHelper;
import com.cyneria.calfeedSync.ui.dialogs.PermissionDialogFragment;
import com.cyneria.calfeedSync.utility.AnalyticsTracker;
import com.cyneria.calfeedSync.utility.pref.ColorPreference;
import com.cyneria.calfeedSync.utility.pref.InformationPreference;
import com.cyneria.calfeedSync.utility.pref.NumberPickerPreference;
import com.crashlytics.android.Crashlytics;
import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.concurrent.TimeUnit;

public class AccountPreferences extends PreferenceActivity {
    private final static String logTag = AccountPreferences.class.getSimpleName();

    private AccountManager accountManager;
    private Account account;
    /**
     * Holds every edited setting and the error code. It stays null until prepareAccountHelper
     * builds it, and it is never rebuilt once set.
     */
    private CalFeedSettings accountHelper = null;
    /**
     * True when either intent flag is set; it switches the form labels and decides whether save
     * creates an account or updates one.
     */
    private boolean isNewAccount;

    public AccountPreferences() {
        Log.v(logTag, "ctor AccountPreferences");
    }

    /**
     * Only sets "is_new_account"; initAccountState reads this key together with the
     * "com.cyneria.calfeedSync.newAccount" flag.
     */
    public static Intent createIntent(Context context, boolean isNewAccount) {
        Intent intent = new Intent(context, AccountPreferences.class);
        intent.putExtra("is_new_account", isNewAccount);
        return intent;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.getTracker(AnalyticsTracker.TrackerId.APP_TRACKER, this);

        Log.v(logTag, "create AccountPreferences");

        setupActionBar();

        // Without the calendar permission nothing is loaded here; the form is built later from
        // onRequestPermissionsResult when request 1 is granted.
        if (checkCalendarPermission()) {
            initAccountState();
            AnalyticsTracker.sendAppEnd(this);
        }
    }

    private void initAccountState() {
        final Intent intent = getIntent();
        accountManager = AccountManager.get(this);
        isNewAccount = intent.getBooleanExtra("com.cyneria.calfeedSync.newAccount", false) || intent.getBooleanExtra("is_new_account", false);

        if (Log.isLoggable(logTag, Log.DEBUG))
            Log.d(logTag, String.format("is new account: %1$s.", isNewAccount));

        // A new account takes its URL and name from MyApplication, where HandleCalfeedLinks stored
        // them from the opened link, not from the intent.
        if (isNewAccount) {
            account = intent.getParcelableExtra("account");

            prepareAccountHelper();

            MyApplication app = (MyApplication) getApplicationContext();

            // get key
            String calfeedUri = app.getFeedUrl();
            Log.v(logTag, "calfeed uri: " + calfeedUri);
            accountHelper.setUrl(calfeedUri);

            String calfeedName = app.getFeedName();
            Log.v(logTag, "calfeed name: " + calfeedName);
            accountHelper.setCalName(calfeedName);

            showPreferences();
        }
        else {
            // With the account chooser, the form appears only after the user picks an account in
            // the dialog below.
            if (AppUtils.usesAccountChooser()) {
                // Without GET_ACCOUNTS the method returns before any dialog or form is shown,
                // leaving an empty screen.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
                    return;

                final Account[] accounts = accountManager.getAccountsByType("com.cyneria.calfeedSync");

                String[] names = new String[accounts.length];
                for (int i = 0; i < accounts.length; i++) {
                    names[i] = accounts[i].name;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.account_settings_choose_account).setItems(names, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        account = accounts[which];
                        prepareAccountHelper();
                        showPreferences();
                    }
                });

                // Touching outside is disabled below, so Back is the only way out of the chooser;
                // on key release it finishes the whole activity, and returning false still lets
                // the dialog handle the key itself.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            AccountPreferences.this.finish();
                        }
                        return false;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            else {
                account = intent.getParcelableExtra("account");

                prepareAccountHelper();
                // prepareAccountHelper leaves the holder null when no account was passed, so the
                // form is only shown when it exists.
                if (accountHelper != null) showPreferences();
            }
        }
    }

    /**
     * Prepare the account helper object
     */
    private void prepareAccountHelper() {
        // An existing account with no Account object gets an alert and no holder, so callers must
        // check accountHelper for null afterwards.
        if (!isNewAccount && account == null) {
            DialogHelper.showAlert(this, R.string.error_message_title, R.string.error_message_account_load_fail);
            return;
        }


        if (accountHelper == null) {
            accountHelper = new CalFeedSettings(account, accountManager, isNewAccount, this);
        }

        // A non-zero error code from loading shows an alert but does not stop the form from being
        // shown.
        if (accountHelper.getErrorCode() != 0) {
            DialogHelper.showAlert(this, R.string.error_message_title, R.string.error_message_account_load_fail);
        }
    }

    /**
     * Display preferences.
     */
    @SuppressWarnings("deprecation")
    private void showPreferences() {

        // The layout must be set first because it supplies the save button that bindPreferences
        // looks up by id.
        setContentView(R.layout.preferences);

        addPreferencesFromResource(R.xml.preferences);

        bindPreferences();
    }

    /**
     * Populate preferences.
     */
    private void bindPreferences() {
        final EditTextPreference namePref = (EditTextPreference) findPreference("cal_name");
        final ColorPreference colorPref = (ColorPreference) findPreference("cal_color");
        final EditTextPreference url = (EditTextPreference) findPreference("url");
        final NumberPickerPreference intervalPref = (NumberPickerPreference) findPreference("sync_interval");
        final CheckBoxPreference valarmsPref = (CheckBoxPreference) findPreference("valarms_active");

        // The add-by-website hint stays visible for new feeds only when the URL does not end in
        // "ics"; existing accounts hide both the hint and the intro.
        if (isNewAccount) {
            final Button save = (Button) findViewById(R.id.save_settings);
            save.setText(R.string.account_settings_button_add);

            if (accountHelper.getUrl().endsWith("ics")) {
                InformationPreference hintByWebsite = (InformationPreference) findPreference("hint_add_by_website");
                hintByWebsite.hide();
            }
        }
        else {
            InformationPreference hintByWebsite = (InformationPreference) findPreference("hint_add_by_website");
            hintByWebsite.hide();

            InformationPreference intro = (InformationPreference) findPreference("intro");
            intro.hide();
        }


        // Each preference is seeded from the holder as both default and current value, so the form
        // shows the stored settings rather than saved shared preferences.
        namePref.setDefaultValue(accountHelper.getCalName());
        namePref.setText(accountHelper.getCalName());

        namePref.
                setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference pref, Object value) {
                        // Renaming an existing account whose type is not "extend" needs
                        // confirmation; updateAccount recreates the account and its calendar when
                        // the name changes, since the name is also the account name.
                        if (!isNewAccount && !accountHelper.getCalName().equals(value.toString()) && !accountHelper.getCalType().equals("extend")) {
                            new AlertDialog.Builder(AccountPreferences.this).
                                    setTitle(R.string.account_settings_calendar_name_title).
                                    setMessage(R.string.account_settings_change_alert).
                                    setPositiveButton(android.R.string.yes, new OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            accountHelper.setCalName(value.toString());
                                            setPreferenceSummary("cal_name",
                                                    accountHelper.getCalName(), R.string.account_settings_calendar_name_summary);

                                        }
                                    }).setNegativeButton(android.R.string.no, new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int button) {
                                    // Returning true has already let the preference keep the typed
                                    // text, so declining writes the stored name back into it.
                                    namePref.setDefaultValue(accountHelper.getCalName());
                                    namePref.setText(accountHelper.getCalName());
                                }
                            }).show();
                        }
                        else {
                            accountHelper.setCalName(value.toString());
                            setPreferenceSummary("cal_name",
                                    accountHelper.getCalName(), R.string.account_settings_calendar_name_summary);
                        }

                        // Always accepts the change; for the confirmation case the holder is only
                        // updated if the user answers yes.
                        return true;
                    }
                });

        setPreferenceSummary("cal_name",
                    accountHelper.getCalName(), R.string.account_settings_calendar_name_summary);




        colorPref.setDefaultValue(accountHelper.getColor());
        colorPref.setColor(accountHelper.getColor());

        colorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference pref, Object value) {
                // Confirmation is asked only for existing non-"extend" accounts on systems where
                // AppUtils.supportsColorUpdate() is false and the value really differs, compared
                // as decimal strings of the color int.
                if (!isNewAccount && !AppUtils.supportsColorUpdate() && !Integer.toString(accountHelper.getColor()).equals(value.toString()) && !accountHelper.getCalType().equals("extend")) {

                    new AlertDialog.Builder(AccountPreferences.this).
                            setTitle(R.string.account_settings_calendar_color_title).
                            setMessage(R.string.account_settings_change_alert).
                            setPositiveButton(android.R.string.yes, new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // A value that does not parse as an int is logged to
                                        // Crashlytics and the holder keeps its old color.
                                        accountHelper.setColor(Integer.parseInt(value.toString()));
                                    }
                                    catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }

                                }
                            }).setNegativeButton(android.R.string.no, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            // Declining puts the swatch back to the stored color.
                            colorPref.setColor(accountHelper.getColor());
                        }
                    }).show();

                }
                else {
                    try {
                        accountHelper.setColor(Integer.parseInt(value.toString()));
                    }
                    catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

                return true;
            }
        });


        url.setDefaultValue(accountHelper.getUrl());
        url.setText(accountHelper.getUrl());

        url.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object value) {

                // The URL is stored without checks here; it is checked later by validate() when
                // saving.
                accountHelper.setUrl(value.toString());
                setPreferenceSummary("url",
                        accountHelper.getUrl(), R.string.account_settings_url_summary);
                return true;
            }
        });

        setPreferenceSummary("url",
                accountHelper.getUrl(), R.string.account_settings_url_summary);

        // The holder keeps the interval in seconds and the picker shows whole hours, e.g. 86400 s
        // shows as 24; toHours truncates, so 5400 s shows as 1.
        intervalPref.setDefaultValue(TimeUnit.SECONDS.toHours(accountHelper.getSyncInterval()));
        intervalPref.setValue((int) TimeUnit.SECONDS.toHours(accountHelper.getSyncInterval()));

        intervalPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference pref, Object value) {
                try {
                    Log.v(logTag, "new sync interval: " + value.toString());

                    // Converts the picked hours back to seconds, e.g. 6 becomes 21600; a parse
                    // error is logged and the old interval kept.
                    accountHelper.setSyncInterval((int) TimeUnit.HOURS.toSeconds(Integer.parseInt(value.toString())));

                    Log.v(logTag, "pref sync interval: " + accountHelper.getSyncInterval());
                }
                catch (Exception e) {
                    Crashlytics.logException(e);
                }

                return true;
            }
        });

        intervalPref.updateSummary();

        valarmsPref.setDefaultValue(accountHelper.isValarms());
        valarmsPref.setChecked(accountHelper.isValarms());
        valarmsPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference pref, Object value) {
                // Only Boolean values are applied; anything else is ignored but still accepted.
                if (Boolean.class.isInstance(value)) {
                    accountHelper.setValarms(((Boolean) value).booleanValue());
                }

                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preferences_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in setupActionBar arrives here as the home item.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;

            case R.id.action_help:
                Freshchat.showConversations(getApplicationContext());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Add new account with given settings.
     *
     * @return Account object
     */
    private Account createAccount(Context context) {
        // The calendar name doubles as the account name, which is why renaming an existing account
        // means recreating it.
        final Account account = new Account(accountHelper.getCalName(), "com.cyneria.calfeedSync");
        // addAccountExplicitly fails, for example when an account of that name and type already
        // exists; null then becomes the generic failure message in saveAccountPreferences.
        if (!accountManager.addAccountExplicitly(account, "", null)) return null;

        ContentResolver.setSyncAutomatically(account,
                CalendarUris.CALENDAR_AUTHORITY, true);
        // A periodic sync is registered only for a positive interval; the value is already in
        // seconds, the unit addPeriodicSync expects.
        if (accountHelper.getSyncInterval() > 0)
            ContentResolver.addPeriodicSync(account,
                    CalendarUris.CALENDAR_AUTHORITY, new Bundle(),
                    accountHelper.getSyncInterval());
        // Only the "new" calendar type gets a calendar created here; other types skip this step.
        if (accountHelper.getCalType().equals("new"))
            CalendarSetup.createCalendar(accountHelper, context);

        accountHelper.saveToAccount(account);

        MyApplication app = (MyApplication)getApplicationContext();
        // Clearing the feed URL and name stops a later new-account screen from picking up this
        // feed again.
        app.setFeedUrl("");
        app.setFeedName("");

        AnalyticsTracker.trackAccountAdded(AccountPreferences.this);

        return account;
    }

    /**
     * Update account with current settings
     */
    private void updateAccount(final Context context) {

        // A rename, or a color change on systems that need recreation, deletes the calendar and
        // the account and builds both again from the current settings.
        if (accountHelper.isNameChanged()
                || (AppUtils.requiresRecreateOnColorChange() && accountHelper.isColorChanged())) {


            CalendarSetup.deleteCalendar(accountHelper, context);

            Log.v(logTag, "Remove first the account");

            // removeAccount returns at once; the new account is created later in this callback,
            // after saveAccountPreferences has already shown its result.
            accountManager.removeAccount(account, new AccountManagerCallback<Boolean>() {
                @Override
                public void run(AccountManagerFuture<Boolean> future) {
                    Log.v(logTag, "remove account... run(....");

                    Log.v(logTag, "create account...");

                    account = createAccount(context);

                    accountHelper.saveToAccount(account);
                }
            }, null);
        }
        else {

            // The "extend" type deletes the calendar instead of updating it.
            if (accountHelper.getCalType().equals("extend")) {
                CalendarSetup.deleteCalendar(accountHelper, context);

            }
            else {
                CalendarSetup.updateCalendar(accountHelper, context);
            }
            ContentResolver.setIsSyncable(account,
                    CalendarUris.CALENDAR_AUTHORITY, 1);
            // Removing the existing periodic sync before adding one stops an old interval from
            // staying active, and an interval of zero leaves no periodic sync at all.
            ContentResolver.removePeriodicSync(account,
                    CalendarUris.CALENDAR_AUTHORITY, new Bundle());

            if (accountHelper.getSyncInterval() > 0)
                ContentResolver.addPeriodicSync(account,
                        CalendarUris.CALENDAR_AUTHORITY, new Bundle(),
                        accountHelper.getSyncInterval());

            accountHelper.saveToAccount(account);

            AnalyticsTracker.trackAccountUpdated(AccountPreferences.this);
        }

    }

    /**
     * Method which is bound to onClick of ok button.
     */
    public void saveAccountPreferences(View view) {
        int resId = 0;

        if (accountHelper.validate()) {
            if (isNewAccount) {
                account = createAccount(this);
            }
            else {
                updateAccount(this);
            }

            // For updates the account field is normally unchanged, so this mainly catches a failed
            // createAccount.
            if (account == null) {
                resId = R.string.error_message_account_failure;
            }
        }

        if (accountHelper.getErrorCode() != 0) {
            resId = accountHelper.getErrorMessageResId();
        }

        if (resId != 0) {
            DialogHelper.showAlert(this, R.string.error_message_title, resId);
            AnalyticsTracker.sendErrorCode(accountHelper.getErrorCode());
        }
        else {
            if (isNewAccount) {
                // The result is set before finish so the caller receives it; the next screen is
                // started after finishing so this screen leaves the back stack.
                Intent intent = new Intent(this, Thankyou.class);
                setResult(RESULT_OK, intent);
                finish();

                startActivity(intent);
            }
            else {
                Toast.makeText(this, R.string.account_message_updated_successful, Toast.LENGTH_LONG).show();
                final Intent newIntent = new Intent(this, LauncherActivity.class);
                setResult(RESULT_OK, newIntent);
                finish();
                startActivity(newIntent);
            }

        }
    }

    /**
     * Method to set summary text of a preference.
     */
    @SuppressWarnings("deprecation")
    private void setPreferenceSummary(String prefKey, String value,
                                      int emptyText) {
        Preference pref = findPreference(prefKey);
        if (pref == null)
            return;
        // An empty value shows the given placeholder string instead of a blank summary.
        if (value.isEmpty())
            pref.setSummary(emptyText);
        else
            pref.setSummary(value);
    }

    /**
     * Checks whether the app has permission write to the calendar or not.
     * If there is no permission the user gets asked to grant it.
     * @return 	true if the app has permission to write the calendar
     * 			false else
     */
    protected boolean checkCalendarPermission() {

        // When permission is missing, either shows the explanation dialog or requests it directly
        // with code 1, and returns false so onCreate defers setup until the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALENDAR)) {

                DialogFragment fragment = new PermissionDialogFragment();
                fragment.show(getFragmentManager(), "MissingPermissionDialogFragment");
            }
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        1);
            }

            return false;
        }

        return true;
    }

    /**
     * Request 1 is WRITE_CALENDAR from checkCalendarPermission and request 2 the follow-up
     * READ_CALENDAR request; a denial of either opens LauncherActivity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The form is set up once, when writing is granted; request 2 only adds reading.
                    if (requestCode == 1) initAccountState();

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_CALENDAR},
                                2);
                    }
                }
                else {
                    startActivity(new Intent(this, LauncherActivity.class));
                }
                return;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // These start and stop reports come in pairs so Google Analytics can measure time spent on
        // this screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setupActionBar() {
        // Shows the Up arrow only where the platform action bar exists; its clicks reach
        // onOptionsItemSelected as android.R.id.home.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }
}
