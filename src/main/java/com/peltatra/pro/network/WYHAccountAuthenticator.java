/*
 * Answers the Android AccountManager for this account type. addAccount, and getAuthToken when no
 * token is cached, return a Bundle whose KEY_INTENT is the LoginActivity intent built by
 * loginIntent, and a cached token is returned directly. The intent carries the account type, the
 * token type and the caller's response. Of the other calls, editProperties throws,
 * confirmCredentials and updateCredentials return null, and hasFeatures always reports false.
 */
package com.peltatra.pro.network;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.peltatra.pro.Constants;
import com.peltatra.pro.LoginActivity;

/**
 * Authenticator of the app's account type (Constants.ACCOUNT_TYPE), bound through
 * WYHAuthenticatorService. Adding an account, or asking for a token the account does not hold yet,
 * opens the login screen.
 */
public class WYHAccountAuthenticator extends AbstractAccountAuthenticator {

    private final Context context;

    public WYHAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        Bundle bundle = new Bundle();
        // A KEY_INTENT result asks AccountManager to start that activity, and no account is
        // created in this method.
        bundle.putParcelable(AccountManager.KEY_INTENT, loginIntent(response, accountType, authTokenType));
        return bundle;
    }

    /**
     * Answers the token stored for the account, else the intent of the login screen.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        Bundle bundle = new Bundle();
        // peekAuthToken reads only the token cached by AccountManager and makes no network call.
        String authToken = AccountManager.get(context).peekAuthToken(account, authTokenType);
        // TextUtils.isEmpty counts both null and "" as no token.
        if (!TextUtils.isEmpty(authToken)) {
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            bundle.putParcelable(AccountManager.KEY_INTENT, loginIntent(response, account.type, authTokenType));
        }
        return bundle;
    }

    private Intent loginIntent(AccountAuthenticatorResponse response, String accountType, String authTokenType) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(Constants.ARG_ACCOUNT_TYPE, accountType);
        intent.putExtra(Constants.ARG_AUTH_TYPE, authTokenType);
        // The response rides in the intent so the login activity can send its result back to the
        // waiting AccountManager caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        return intent;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Calling equals on the constant means a null token type gives null instead of throwing.
        return Constants.AUTHTOKEN_TYPE_FULL_ACCESS.equals(authTokenType) ? "Full access" : null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException {
        Bundle result = new Bundle();
        // Reports false for any feature list, even an empty one.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
