/*
 * Manages the WebView authentication cookie for an account and clears WebView cookies. Cookie URLs
 * default to the scheme and host of the account's service URL, and the cookie value is "auth="
 * plus the account's auth token, with Secure and HttpOnly added for WebView.
 * setAuthCookieSynchronous writes the cookie, flushes it, then polls isAuthCookieSet until the
 * cookie reads back or a time budget runs out. setAuthCookie wraps that call in an RxJava
 * Completable on the IO scheduler. Every CookieManager access goes through getCookieManager, which
 * also creates the CookieSyncManager.
 */
package com.evernote.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.helper.Utils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class CookieUtil {
    public static final Logger LOGGER = Logger.getLogger("CookieUtil");

    /**
     * Upper bound for the polling loop in setAuthCookieSynchronous; with 100 ms steps this allows
     * at most 30 checks after the cookie is written.
     */
    public static final long MAX_TIME_TO_SLEEP_ON_COOKIE_SYNC = 3000; // ms; 3 seconds

    /**
     * Stateless injectable constructor; Dagger builds instances through CookieUtil_Factory.
     */
    @Inject
    public CookieUtil() {
    }

    /**
     * Returns the process-wide CookieManager and creates the CookieSyncManager with the
     * application context on each call, so callers never have to do it themselves.
     */
    public static CookieManager getCookieManager() {
        CookieManager cookieManager = CookieManager.getInstance();

        // creates the CookieSyncManager for the application context
        CookieSyncManager.createInstance(Evernote.getEvernoteApplicationContext());

        return cookieManager;
    }

    @Nullable
    public static String getDefaultCookieUrl(@NonNull final AppAccount account) {
        // An invalid account or an empty service URL yields null. setAuthCookieSynchronous then
        // treats the call as having nothing to set, and isAuthCookieSet reports false.
        if (!account.isValid()) return null;
        final String serviceUrl = account.info().getServiceUrl();

        if (TextUtils.isEmpty(serviceUrl)) return null;

        Uri uri = Uri.parse(serviceUrl);
        return uri.getScheme() + "://" + uri.getHost();
    }

    public static void removeAllCookies(@NonNull final String caller) {
        CookieUtil.removeAllCookies(caller, false);
    }

    public static void removeAllCookies(@NonNull final String caller, boolean showToasts) {
        LOGGER.debug("removeAllCookies - caller = " + caller);

        // Toasts are forced off outside internal builds, so showToasts=true from a release caller
        // only changes nothing but the warning log.
        if (!Global.features().isInternalBuild() && showToasts) {
            LOGGER.warn("removeAllCookies - showToasts is true for a non-internal build; setting showToasts to false");
            showToasts = false;
        }

        // Failures while removing are logged rather than thrown, so callers need no try block.
        try {
            removeAllCookiesImpl(caller, showToasts);
        } catch (Exception e) {
            LOGGER.error("removeAllCookies - exception thrown removing cookies: ", e);
        }
    }

    public static void removeAllCookiesImpl(@NonNull final String caller, final boolean showToasts) throws Exception {
        final CookieManager cookieManager = getCookieManager();

        // The removal calls run inside a runnable handed to ThreadUtil.runOnMainThread, and their
        // results arrive later through the callbacks below.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // the removal result is reported to the callback
                cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        // A null callback value is reported as false.
                        LOGGER.debug("removeAllCookies/onReceiveValue - removeSessionCookies value = " + (value != null && value));
                        if (showToasts) {
                            ToastUtils.showToast("removeSessionCookies callback value removed cookies: " + (value != null && value));
                        }
                    }
                });

                // the removal result is reported to the callback
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        LOGGER.debug("removeAllCookies/onReceiveValue - removeAllCookies value = " + (value != null && value));
                        if (showToasts) {
                            ToastUtils.showToast("removeAllCookies callback value removed cookies: " + (value != null && value));
                        }
                    }
                });

                // Writes the current cookie store state to persistent storage.
                cookieManager.flush();
            }
        });
    }

    /**
     * Throws IllegalStateException on an empty auth token; isAuthCookieSet catches this and
     * reports false.
     */
    public String getCookieAuthString(@NonNull final AppAccount account) {
        final String authToken = account.info().getAuthToken();
        if (TextUtils.isEmpty(authToken)) {
            throw new IllegalStateException("The auth token for the account " + account + " shouldn't be empty");
        }
        return getCookieAuthString(authToken);
    }

    public String getCookieAuthString(@NonNull final String authToken) {
        // For example, token abc gives "auth=abc".
        return "auth=" + authToken;
    }

    public String getCookieAuthStringWebView(@NonNull final AppAccount account) {
        final String cookieAuthString = getCookieAuthString(account);
        // Secure and HttpOnly make the WebView send the cookie only over HTTPS and hide it from
        // page scripts; for example, token abc gives "auth=abc; Secure; HttpOnly".
        return cookieAuthString + "; Secure; HttpOnly";
    }

    /**
     * Blocks the calling thread for up to MAX_TIME_TO_SLEEP_ON_COOKIE_SYNC while polling, so it
     * belongs off the main thread; setAuthCookie schedules it on IO. Every failure is logged and
     * rethrown.
     */
    public static void setAuthCookieSynchronous(@NonNull final CookieUtil cookieUtil, @NonNull final String caller, @Nullable String url, @NonNull final AppAccount account) throws Exception {
        try {
            LOGGER.debug("setAuthCookieSynchronous()::called from " + caller);

            if (!account.isValid()) {
                LOGGER.error("setAuthCookieSynchronous()::accountInfo is null; aborting setting");
                throw new RuntimeException("setAuthCookieSynchronous()::accountInfo is null");
            }

            final String authWVCookieString = cookieUtil.getCookieAuthStringWebView(account);

            // An empty url falls back to the default cookie URL. If that is also empty, the method
            // returns quietly without setting anything or throwing.
            if (TextUtils.isEmpty(url)) {
                LOGGER.debug("setAuthCookieSynchronous()::passed url was empty so using default service scheme + host");
                url = getDefaultCookieUrl(account);
                if (TextUtils.isEmpty(url)) {
                    LOGGER.debug("setAuthCookieSynchronous()::passed url was empty, account probably not logged in, url is still empty");
                    return;
                }
            }

            // Returning early here skips the write, flush and wait when the cookie is already
            // readable.
            if (isAuthCookieSet(cookieUtil, account, url)) {
                LOGGER.debug("setAuthCookieSynchronous()::auth cookie is already set, returning immediately");
                return;
            }

            final CookieManager cookieManager = getCookieManager();

            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, authWVCookieString);
            // Flushes the new cookie to storage before polling starts.
            cookieManager.flush();

            // protect against an infinite busy-wait loop:
            long timeSlept = 0;
            // Polls in 100 ms steps and leaves as soon as the cookie reads back; for example, a
            // cookie seen on the third check ends the loop after 300 ms.
            while (timeSlept < CookieUtil.MAX_TIME_TO_SLEEP_ON_COOKIE_SYNC) {
                // to give the cookie a little time to set
                Thread.sleep(100);
                timeSlept += 100;

                if (isAuthCookieSet(cookieUtil, account, url)) {
                    LOGGER.debug("setAuthCookieSynchronous()::cookie is set after sleeping " + timeSlept + " ms");
                    break;
                }
            }

            // The cookie is checked again because the loop also ends on timeout; if it is still
            // unset here, a RuntimeException is thrown.
            if (!isAuthCookieSet(cookieUtil, account, url)) {
                LOGGER.error("setAuthCookieSynchronous()::cookie still unset at end of method");
                throw new RuntimeException("setAuthCookieSynchronous()::cookie still unset at end of method");
            }
        } catch (Exception e) {
            LOGGER.error("setAuthCookieSynchronous()::exception thrown: ", e);
            throw e;
        }
    }

    /**
     * Rejects invalid accounts before deriving the default URL, then checks the cookie at that
     * URL.
     */
    public boolean isAuthCookieSet(@NonNull final AppAccount account) {
        if (!account.isValid()) {
            LOGGER.error("isAuthCookieSet()::account not logged in; returning false");
            return false;
        }

        return isAuthCookieSet(this, account, getDefaultCookieUrl(account));
    }

    /**
     * Returns false for an empty url, an invalid account, no cookies, or any exception, including
     * the IllegalStateException for an empty auth token.
     */
    public static boolean isAuthCookieSet(@NonNull final CookieUtil cookieUtil, @NonNull final AppAccount account, String url) {
        boolean isAuthSet = false;

        if (TextUtils.isEmpty(url) || !account.isValid()) {
            return false;
        }

        try {
            final CookieManager cookieManager = getCookieManager();

            // note: getCookie() may return null
            final String cookies = cookieManager.getCookie(url);
            final String cookieAuthString = cookieUtil.getCookieAuthString(account);
            // Matching on the token alone also accepts a cookie string that has other cookies next
            // to the auth cookie, such as "a=1; auth=abc".
            final String authToken = account.info().getAuthToken();

            // set when the cookies are exactly the auth cookie or contain the auth token
            isAuthSet = !TextUtils.isEmpty(cookies) && (cookies.equals(cookieAuthString) || Utils.stringContains(cookies, authToken));

            // debug output for internal builds only
            if (Global.features().isInternalBuild()) {
                LOGGER.debug("isAuthCookieSet()::done checking cookies and isAuthSet return value = " + isAuthSet);
            }
        } catch (Exception e) {
            LOGGER.error("isAuthCookieSet()::exception thrown: ", e);
        }

        return isAuthSet;
    }

    //this method runs on the IO thread and delivers the result on the main thread.
    public Completable setAuthCookie(final String caller, @NonNull final AppAccount account) {
        // A null url makes setAuthCookieSynchronous fall back to the account's default cookie URL.
        return setAuthCookie(caller, null, account);
    }

    //this method runs on the IO thread and delivers the result on the main thread.
    public Completable setAuthCookie(final String caller, final String url, @NonNull final  AppAccount account) {
        // An invalid account gets an already-completed Completable, and no work is scheduled.
        if (!account.isValid()) {
            return Completable.complete();
        }
        // Nothing runs until the Completable is subscribed. Exceptions inside are logged and
        // swallowed, and onErrorComplete turns any other error into completion, so subscribers
        // always see completion.
        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    setAuthCookieSynchronous(CookieUtil.this, caller, url, account);
                } catch (Exception e) {
                    LOGGER.error("setAuthCookie - exception thrown in setAuthCookieSynchronous: ", e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorComplete();
    }

}
