/*
 * Serves as the Android account authenticator that the system AccountManager calls to add
 * accounts, hand out auth tokens and decide whether an account may be removed. Adding an account
 * returns an intent for a landing activity that carries the AccountManager response, so that
 * activity can finish the flow. For the OAuth token type, getAuthToken builds a setAuthToken URL
 * on the current app account's service and checks that the requested redirect host matches the
 * session's service host. If it does, it returns an intent for a web activity that opens that URL.
 * Removing an account queues a log-out for the matching app account and always allows the removal.
 */
package com.evernote.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountManager;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.WebActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

public class Authenticator extends AbstractAccountAuthenticator {

    public static final String TAG = "Authenticator";
    /**
     * Used to build intents, read string resources and reach the system AccountManager.
     */
    public final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures,Bundle options) {
        Log.v(TAG, "addAccount()");

        // Launch the login Activity to add the account
        final Bundle result = new Bundle();
        // Returning KEY_INTENT instead of account data makes AccountManager start this activity,
        // and the response extra lets that activity report the finished result back.
        final Intent intent = new Intent(mContext, LandingActivityV7.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        Log.v(TAG, "confirmCredentials()");
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        Log.v(TAG, "editProperties()");
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
        AccountManager accountManager = AccountManager.get(mContext);
        // The "userId" user data links the system account to an app account; an account without it
        // gets no log-out but is still removable.
        String userId = accountManager.getUserData(account, "userId");
        AppAccount appAccount = null;
        AppAccountManager appAccountManager = Global.accountManager();
        if(userId != null) {
            // The stored value must be a decimal integer for Integer.valueOf to parse it.
            appAccount = appAccountManager.getAccount(Integer.valueOf(userId));
        }

        if(appAccount != null) {
            Intent logOutIntent = new Intent();
            logOutIntent.setAction("com.obnevio.everconnection.action.LOG_OUT");
            // Attaching the app account to the intent lets the queued log-out act on this account
            // rather than on whichever account is current.
            appAccountManager.putAccount(logOutIntent, appAccount);
            EvernoteService.enqueue(logOutIntent);
        }

        Bundle bundle = new Bundle();
        // Removal is always allowed, and the call does not wait for the log-out, which runs
        // through the queued service intent.
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle loginOptions) throws NetworkErrorException {
        Log.v(TAG, "getAuthToken()");

        Bundle result = new Bundle();

        try {
            // The token comes from the current app account's session, not from the account
            // argument.
            AppAccount appAccount = Global.accountManager().getAccount();
            EvernoteSession session = EvernoteService.getSession(appAccount);

            // Extract the auth token
            if ("com.evernote.oauth".equals(authTokenType)) {
                String authToken = session.getAuthenticationToken();
                String redirectUrl = loginOptions.getString("auth_url", null);
                // Uri.encode escapes characters such as '&' and '=', so the token and redirect
                // each stay a single query value, for example
                // ".../setAuthToken?auth=a%26b&redirect=https%3A%2F%2Fh%2Fp".
                final String url = appAccount.info().getServiceUrl() + "/setAuthToken?" +
                        "auth=" + Uri.encode(authToken) + "&redirect=" + Uri.encode(redirectUrl);

                // validate auth_url to eliminate any url that might present security concerns
                if (!Uri.parse(redirectUrl).getHost().equals(Uri.parse(session.getServiceUrl()).getHost())) {
                    // A redirect whose host differs from the session service host gets
                    // ERROR_CODE_BAD_ARGUMENTS and no intent.
                    result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_ARGUMENTS);
                    result.putString(AccountManager.KEY_ERROR_MESSAGE, mContext.getString(R.string.invalid_auth_host));
                } else {
                    final Intent intent = WebActivity.createWebActivityIntent(mContext, Uri.parse(url));
                    intent.setAction("com.evernote.DUMMY_ACTION");
                    intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
                    // All login options, including auth_url, are copied onto the web activity
                    // intent.
                    intent.putExtras(loginOptions);
                    result.putParcelable(AccountManager.KEY_INTENT, intent);
                }
            } else if (!"com.evernote.xauth".equals(authTokenType)) {
                // xauth requests get an empty result, any other type is an error
                result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
                result.putString(AccountManager.KEY_ERROR_MESSAGE, mContext.getString(R.string.invalid_auth_token_type));
            }
        } catch (Exception e) {
            // Any exception is only logged, and the result is returned as it stood, which is an
            // empty bundle when the failure came before anything was put into it.
            Log.e(TAG, "failed parsing url for oauth", e);
        }

        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Log.v(TAG, "getAuthTokenLabel()");
        // Every token type gets the same label.
        return mContext.getString(R.string.auth_token_label);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Log.v(TAG, "hasFeatures()");
        final Bundle result = new Bundle();
        // Every feature query is answered false, whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle loginOptions) {
        Log.v(TAG, "updateCredentials()");
        return null;

    }
}
