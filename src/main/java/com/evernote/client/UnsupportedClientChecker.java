/*
 * Checks whether the UserStore still supports this client version when a shared one-day timer has
 * expired, and remembers the last answer in static state. checkForUnsupportedVersion gates the
 * call on that timer, delegates to checkVersion, refreshes the timer and throws when the answer is
 * negative. forceRefreshStatus expires the timer early and starts a new bootstrap session so the
 * next check runs.
 */
package com.evernote.client;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.userstore.UserStore;
import com.evernote.help.TimeExpiryTracker;
import com.evernote.thrift.TException;
import com.evernote.util.Global;

import java.util.concurrent.TimeUnit;

/**
 * Based on a timer, fires a request to the UserStore to check if the client app version is supported.
 */
public class UnsupportedClientChecker {

    public static final Logger LOGGER = Logger.getLogger(UnsupportedClientChecker.class);

    /**
     * Shared by all callers; the check only runs when this tracker reports expiry, and
     * forceRefreshStatus can expire it early.
     */
    public static TimeExpiryTracker sNextVersionCheck = new TimeExpiryTracker(TimeUnit.DAYS.toMillis(1));

    /**
     * Starts true, so lastSupportedResult reports supported until a check has completed.
     */
    public static boolean sLastSupportedResult = true;

    public static class ClientUnsupportedException extends Exception {
        public ClientUnsupportedException(String message) {
            super("Client version " + message + " not supported.");
        }
    }

    public static void checkForUnsupportedVersion(UserStore.Client userStore, String clientVersion) throws ClientUnsupportedException {
        // When the tracker has not expired, the method returns without contacting the server and
        // without throwing.
        if (sNextVersionCheck.hasExpired()) {
            LOGGER.debug("checkForUnsupportedVersion - checking version");
            boolean versionSupported = true;
            Exception exception = null;
            try {
                LOGGER.debug("checkForUnsupportedVersion - version = 1.28");
                versionSupported = checkVersion(userStore, clientVersion);
            } catch (Exception e) {
                LOGGER.error("checkForUnsupportedVersion - exception thrown: ", e);
                // A thrown call leaves versionSupported true, so a network or server error is
                // treated as supported and nothing is thrown.
                exception = e;
            } finally {
                // Refreshing in finally restarts the wait after both success and failure, so a
                // failing server is not retried on every call.
                sNextVersionCheck.refreshTimer();
                LOGGER.debug("checkForUnsupportedVersion - versionSupported = " + versionSupported);
            }

            sLastSupportedResult = versionSupported;
            if (!versionSupported) {
                throw new ClientUnsupportedException(exception != null ? exception.getMessage() : "");
            }
        }
    }

    public static boolean checkVersion(UserStore.Client userStore, String clientVersion) throws TException {
        // Allow forcing unsupported version during the login step by using a different setting
        if (Evernote.isPublicBuild() || !Global.features().isInternalBuild()) {
            return userStore.checkVersion(clientVersion, (short) 1, (short) 28);
        } else {
            // The after-login override needs a logged-in account; the before-login one applies
            // regardless of login state.
            if (Global.accountManager().isLoggedIn() && Pref.Test.FORCE_UNSUPPORTED_VERSION_AFTER_LOGIN.getValue()) {
                LOGGER.warn("checkVersion - FORCE_UNSUPPORTED_VERSION_AFTER_LOGIN is on; returning false");
                return false;
            }

            if (Pref.Test.FORCE_UNSUPPORTED_VERSION_BEFORE_LOGIN.getValue()) {
                LOGGER.warn("checkVersion - FORCE_UNSUPPORTED_VERSION_BEFORE_LOGIN is on; returning false");
                return false;
            }

            return userStore.checkVersion(clientVersion, (short) 1, (short) 28);
        }
    }

    /**
     * Expires the version check timer and forces a refresh through a new BootstrapSession.
     * This method is only executed in non-public builds.
     */
    public static void forceRefreshStatus() {
        if (Evernote.isPublicBuild()) {
            LOGGER.debug("forceRefreshStatus - called on public build; aborting");
            return;
        }
        LOGGER.debug("forceRefreshStatus - resetting and refreshing");
        sNextVersionCheck.setExpired();
        new BootstrapSession().forceRefreshCallToUnsupportedClientChecker();
    }

    /**
     * @return The result of the last version check
     */
    public static boolean lastSupportedResult() {
        LOGGER.debug("lastSupportedResult - returning " + sLastSupportedResult);
        return sLastSupportedResult;
    }
}
