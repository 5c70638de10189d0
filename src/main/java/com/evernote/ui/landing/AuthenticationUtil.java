package com.evernote.ui.landing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.Login;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

/**
 * Helper class containing various Authentication-related constants and methods.
 */
public class AuthenticationUtil
{
    public static final String AUTH_ERROR_BROADCAST_ID = "AuthErrorBroadcastId";
    public static final Logger LOGGER = Logger.getLogger(AuthenticationUtil.class);

    public static final int REQ_CODE_WEB_VIEW = 1;

    // Start and end of a web link that leads to a password reset.
    public static final String RESET_PASSWORD_LINK_START = "/Login.action?username=";
    /**
     * Both the start and the end must occur somewhere in the url for isWebPasswordResetLink to
     * match.
     */
    public static final String RESET_PASSWORD_LINK_END = "&targetUrl=%2FChangePassword.action%3Fv1%3Dtrue";
    // Web link shown after a successful password reset.
    public static final String RESET_PASSWORD_RESULT = "/ChangePassword.action?passwordReset";

    /**
     * Process-wide flag, written only through setAuthActivityRunning.
     */
    public static boolean sIsAuthActivityRunning = false;

    /**
     * Checks whether the url is a reset password link.
     *
     * @param url - the deep-link url.
     *
     * @return true: if it is a reset password link.
     */
    public static boolean isWebPasswordResetLink(String url) {
        // A null url is never a reset link.
        if (url == null) {
            return false;
        }
        return url.contains(RESET_PASSWORD_LINK_START) && url.contains(RESET_PASSWORD_LINK_END);
    }

    /**
     * Checks whether the url is the one shown after a successful password reset.
     *
     * @param url - the deep-link url.
     *
     * @return true: if it is a password reset result link.
     */
    public static boolean isWebPasswordResetSuccessResultLink(String url) {
        // Unlike isWebPasswordResetLink, this needs a non-null url; contains on null throws
        // NullPointerException.
        return url.contains(RESET_PASSWORD_RESULT);
    }

    /**
     * Launches the auth activity if the account of the intent is the activity's account and needs to authenticate.
     *
     * @return true, if the auth activity was launched.
     */
    public static boolean launchAuthActivityIfNeeded(EvernoteFragmentActivity activity, Intent launchIntentOnUserLoggedIn) {
        final AppAccount accountToLaunchIntentFor = Global.accountManager().getAccount(launchIntentOnUserLoggedIn);
        // Returns false without launching when the intent resolves to no account or to a different
        // user than the activity's account.
        if (accountToLaunchIntentFor == null || accountToLaunchIntentFor.getUserId() != activity.getAccount().getUserId()) {
            return false;
        }
        return launchAuthActivityIfNeeded(activity, accountToLaunchIntentFor);
    }

    public static void setAuthActivityRunning(boolean isRunning) {
        sIsAuthActivityRunning = isRunning;
    }

    public static void showActiveAccountNotFoundToastIfEligible(@NonNull String notificationLocation) {
        // The toast appears only when no users were persisted as logged out. Otherwise the missing
        // account is put down to a logout and only logged.
        if (Pref.PERSISTED_LOGGED_OUT_USERS.getValue().isEmpty()) {
            LOGGER.debug("showActiveAccountNotFoundToastIfEligible/" + notificationLocation + " PERSISTED_LOGGED_OUT_USERS is empty");
            ToastUtils.showToast(R.string.active_account_not_found, Toast.LENGTH_SHORT);
        } else {
            LOGGER.debug("showActiveAccountNotFoundToastIfEligible/" + notificationLocation + " - PERSISTED_LOGGED_OUT_USERS is not empty; user logged out somehow");
        }
    }

    /**
     * Check for scenario where we have a valid account but the authToken is empty and an auth failure message is set.
     *
     * @return true if conditions for a forced password reset are met, else false
     */
    public static boolean wasPasswordResetForced() {
        final AppAccount appAccount = Global.accountManager().getAccount();
        return appAccount.isValid() && TextUtils.isEmpty(appAccount.info().getAuthToken())
                    && !TextUtils.isEmpty(appAccount.info().getAuthFailureMsg());
    }

    /**
     * Launches the auth activity if the account has neither auth token nor password, or a logout is in progress.
     * @return true if auth activity was launched
     */
    public static boolean launchAuthActivityIfNeeded(@Nullable Context context, @Nullable AppAccount appAccount) {
        if (context == null) {
            LOGGER.warn("launchAuthActivityIfNeeded - context is null; aborting and returning false");
            return false;
        }
        // A logout in progress triggers the launch even with a null account. With an account, both
        // token and password must be empty, and null counts as empty.
        if ((appAccount != null && TextUtils.isEmpty(appAccount.info().getAuthToken()) && TextUtils.isEmpty(appAccount.info().getPassword()))
                || Login.getInstance().isLogoutInProgress()) {
            LOGGER.debug("OnCreate::No auth token found but user was loggedin");
            final Intent authIntent = new Intent(context, LandingActivityV7.class);
            authIntent.putExtra("reauth", true);
            if (appAccount != null) {
                // The username is prefilled only when an account is known.
                authIntent.putExtra("EXTRA_PREFILL_USERNAME", appAccount.info().getUserEmail());
            }

            // The context need not be an activity, so start in a new task.
            authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(authIntent);
            return true;
        }
        return false;
    }
}
