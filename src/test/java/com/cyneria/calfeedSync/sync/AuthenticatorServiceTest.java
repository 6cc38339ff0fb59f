/*
 * Binds AuthenticatorService the way the system does and calls addAccount through the binder
 * interface. It checks that the returned intent opens AccountPreferences as a new feed, and that
 * the screen this intent opens labels its save button with the add text.
 */
package com.cyneria.calfeedSync.sync;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.cyneria.calfeedSync.R;
import com.cyneria.calfeedSync.TestDevice;
import com.cyneria.calfeedSync.ui.activity.AccountPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorServiceTest {

    @Test
    public void addAccountFromSettingsOpensNewFeed() throws Exception {
        Application app = TestDevice.setUp(true);
        // The account settings call as the account manager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // The authenticator action yields the binder, and asInterface wraps it, so the call takes
        // the same binder path the account manager uses rather than calling AccountAuthenticator
        // directly.
        AuthenticatorService service = Robolectric.buildService(AuthenticatorService.class).create().get();
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                service.onBind(new Intent("android.accounts.AccountAuthenticator")));
        final List<Bundle> results = new ArrayList<Bundle>();

        // Only onResult records anything. An error or a continued request would leave results
        // empty, and results.get(0) below would then fail.
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                results.add(result);
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
            }
        }, "com.cyneria.calfeedSync", null, null, new Bundle());

        // The add flow returns no account, only the intent for the caller to start.
        Intent intent = results.get(0).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AccountPreferences.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("com.cyneria.calfeedSync.newAccount", false));
        // The intent is started exactly as returned, so the newAccount extra reaches the activity
        // as the account settings would pass it.
        AccountPreferences screen = Robolectric.buildActivity(AccountPreferences.class, intent).setup().get();
        assertEquals(app.getString(R.string.account_settings_button_add),
                ((android.widget.Button) screen.findViewById(R.id.save_settings)).getText().toString());
    }
}
