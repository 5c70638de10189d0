/*
 * Runs the business single sign-on step in a WebView for an account that needs it. loadWebView
 * builds the security login URL from the account info, and the base activity sends each redirect
 * to handleUrlRedirect. The success URL starts a background thread that asks for a business
 * session, retrying while the server still reports that the security login is needed. On success
 * the thread updates the account flags, starts a sync and broadcasts the state change. The outcome
 * is then posted to the main thread, which either finishes with RESULT_OK or shows the
 * login-failed dialog.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BusinessSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.ui.helper.IntentHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import ext.android.content.ContextKt;

import java.util.concurrent.TimeUnit;

/**
 * Signs the user into the business account through the business security login page.
 */
public class SSOLegacyWebActivity extends SSOWebActivity {

    public static final Logger LOGGER = Logger.getLogger("SSOLegacyWebActivity");

    /**
     * Intent extra key holding the name of the class that started this activity.
     */
    public static final String SOURCE_KEY = "SOURCE_KEY";

    /**
     * Read from the SOURCE_KEY extra in onCreate and used only in the error log and report when
     * loadWebView finds no SSO is needed; null if the extra was absent.
     */
    public String mCreatorClassName;
    /**
     * Number of business session attempts made after the success redirect before giving up.
     */
    public static final int MAX_SSO_SUCCESS_RETRIES = 5;
    /**
     * Total retry budget; each failed attempt sleeps MAX_SSO_SUCCESS_WAIT /
     * MAX_SSO_SUCCESS_RETRIES, that is 15000 / 5 = 3000 ms.
     */
    public static final long MAX_SSO_SUCCESS_WAIT = TimeUnit.SECONDS.toMillis(15);
    public static final long MAX_SSO_CACHE_WAIT = TimeUnit.SECONDS.toMillis(30);

    /**
     * Starts this activity
     * @param activity Calling activity
     * @param source The requesting class name.
     */
    public static void startActivity(Activity activity, String source) {
        IntentHelper.forActivity(SSOLegacyWebActivity.class)
                .withExtra(SOURCE_KEY, source)
                .start(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate ends by calling loadWebView, so mCreatorClassName is still null during
        // that first load.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mCreatorClassName = intent.getStringExtra(SOURCE_KEY);
        }
        GATracker.trackEvent("internal_android_show", "SSOLogin", "", 0);
    }

    @Override
    public void loadWebView() {
        AppAccountInfo accountInfo = getAccount().info();
        if(accountInfo.isBusinessSSONeeded()) {
            // The query carries the user id and the auth token passed through Utils.sha1, so the
            // raw token itself is not placed in the URL.
            String url = "https://" + accountInfo.getServiceHost() +
                    "/business/BusinessSecurityLogin.action?u=" + accountInfo.getUserId() +
                    "&h=" + Utils.sha1(accountInfo.getAuthToken());
            setTitle(accountInfo.getBusinessName());
            mWebView.loadUrl(url);
        } else {
            // Reached whenever the account does not need business SSO; the page stays empty and
            // only the creator class name is logged and reported.
            LOGGER.error("loadWebView - accountInfo is null; source creator for this activity = "
                    + mCreatorClassName);
            SystemUtils.reportException(new Exception(
                    "SSOWebActivity - account info is null for creator = " + mCreatorClassName));
        }
    }

    @Override
    public boolean handleUrlRedirect(String url) {
        // The URL is compared exactly, so the success address with any query string or fragment
        // added does not match.
        if (LOGIN_SUCCESS.equals(url)) {
            GATracker.trackEvent("internal_android_show", "SSOSuccess", "", 0);
            mProgressBar.setVisibility(View.VISIBLE);
            // Network calls run off the main thread; UI work is posted back through mHandler
            // afterwards.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final AppAccountInfo info = getAccount().info();
                    boolean isLoggedIn = true;
                    try {
                        final EvernoteSession session = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), info);

                        BusinessSession businessSession = null;
                        int count = 1;

                        // Stops at the first session obtained; after five failures count reaches 6
                        // and businessSession stays null, so the login counts as failed.
                        while (count <= MAX_SSO_SUCCESS_RETRIES) {
                            try {
                                LOGGER.debug("login successful. Let's try getting the business session. (Attept #" + count + ")");
                                businessSession = session.getBusinessSession(Evernote.getEvernoteApplicationContext());
                                break;
                            } catch (final EDAMUserException e) {
                                // Only this error code is treated as a server-side delay worth
                                // retrying.
                                if (e.isSetErrorCode() && e.getErrorCode() == EDAMErrorCode.BUSINESS_SECURITY_LOGIN_REQUIRED) {
                                    LOGGER.debug("SSOWebActivity.isFailedDueToBusinessSSO()::SSO failed. Possible caching issue. Retrying.");
                                    try {
                                        // Also sleeps after the fifth failed attempt, so the worst
                                        // case waits the full 15 seconds before reporting failure.
                                        Thread.sleep(MAX_SSO_SUCCESS_WAIT / MAX_SSO_SUCCESS_RETRIES);
                                    } catch (Throwable t) {
                                        //don't really care if this sleep gets interrupted
                                    }
                                } else {
                                    // Any other error ends the loop and reaches the outer catch,
                                    // which logs it and shows the login failed dialog.
                                    throw e;
                                }
                            }
                            count++;
                        }

                        // The account flags are changed only when the session exists, the session
                        // no longer asks for SSO and info is non-null.
                        if (businessSession != null && !session.needsBusinessSSO() && info != null) {
                            info.setIsBusinessSSONeeded(false);
                            if (!info.canAccessBusiness()) {
                                info.setCanAccessBusiness(true);
                            }

                            if (Pref.Test.SIMULATE_SSO_CACHE_DELAY.getValue()) {
                                /* SSO has been verified.
                                 * Record the time to simulate server-side caching delays.
                                 */
                                LOGGER.debug("TEST - simulating SSO cache delay. Recording SSO auth success time. (DRDNOTE-24376)");
                                Pref.Test.sLastSSOTime = System.currentTimeMillis();
                            }

                            // now that we have created a businessSession, sync again
                            SyncService.startSync(Evernote.getEvernoteApplicationContext(),
                                                  new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP),
                                                  "SSO web success," + this.getClass().getName());
                            // Let listeners know that the SSO state changed
                            Intent intent = new Intent("com.obnevio.everconnection.action.ACTION_SSO_STATE_UPDATED");
                            ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), intent);
                        }

                        // A null info skips the flag updates above but does not make the login
                        // count as failed.
                        isLoggedIn = isLoggedIn && businessSession != null && !session.needsBusinessSSO();
                    } catch (Exception ex) {
                        LOGGER.error("LOGIN_SUCCESS", ex);
                        // Any exception, including a rethrown non-retry EDAMUserException, ends as
                        // a failed login.
                        isLoggedIn = false;
                    }

                    final boolean loginSuccess = isLoggedIn;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The exited flag is read under the same lock that onDestroy holds, so
                            // no toast, result or dialog is touched once the activity has been
                            // torn down.
                            synchronized (mLock) {
                                if (mbIsExited) {
                                    return;
                                }
                            }

                            if (loginSuccess) {
                                ToastUtils.showToast(R.string.login_success, Toast.LENGTH_LONG);
                                SSOLegacyWebActivity.this.setResult(RESULT_OK);
                                SSOLegacyWebActivity.this.finish();
                            } else {
                                betterShowDialog(DLG_LOGIN_FAILED);
                            }
                        }
                    });
                }
            }).start();
            // Returning true stops the WebView from trying to load the custom-scheme URL.
            return true;
        } else if (LOGIN_FAILED.equals(url)) {
            GATracker.trackEvent("internal_android_show", "SSOFailed", "", 0);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    betterShowDialog(DLG_LOGIN_FAILED);
                }
            });
            return true;
        }
        // Any other URL is left for the WebView to load normally.
        return false;
    }
}
