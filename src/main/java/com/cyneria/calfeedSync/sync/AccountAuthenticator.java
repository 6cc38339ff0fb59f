/*
 * Answers the account manager's calls for the feed account type. addAccount returns an intent that
 * opens the feed settings screen marked as a new account. Every other call returns null, so the
 * type reports no credentials, tokens, features or properties. The context passed to the
 * constructor is kept only to address that screen.
 */
package com.cyneria.calfeedSync.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyneria.calfeedSync.ui.activity.AccountPreferences;

/**
 * Feed accounts need no credentials: adding one from the device's account settings opens the
 * settings of a new feed, and the rest has nothing to answer.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Kept from the constructor only so addAccount can build an explicit intent to the settings
     * activity.
     */
    private Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // The caller starts whatever comes back under KEY_INTENT, so no account is created here.
        // The newAccount extra is what puts AccountPreferences into its add form, and
        // AuthenticatorServiceTest checks that form by the label on the save button.
        Intent intent = new Intent(context, AccountPreferences.class);
        intent.putExtra("com.cyneria.calfeedSync.newAccount", true);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Null here and in each call below, because a feed account has no properties, credentials,
        // token or features to answer with.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }
}
