/*
 * Decides whether Google Play Services can carry push messages on this device and, from that
 * answer, either registers accounts with GCM and reports their registration ids to the Evernote
 * user store, or falls back to refreshing WebSocket registrations. updateAndGetGooglePlayStatus is
 * the hub: it probes availability, reduces failures to a few codes cached in mLastStatus, then
 * calls refreshRegistration or EvernoteWebSocketService. refreshRegistration starts
 * doRegistrationTasks on an RxJava io thread, which runs register, getRegistrationId and
 * sendRegistrationIdToBackend for each account under mRegistrationLock. Per-account state
 * (registration id keyed by app version code, id sent to server, shared secret) lives in
 * account.info(); unregister clears it and resets the cached status to NOT_SET.
 */
package com.evernote.messages;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.AppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.firebase.GooglePlayServicesResolver;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.common.util.MarketUtils;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.userstore.PushNotificationCredentials;
import com.evernote.edam.userstore.RegisterForSyncPushNotificationsResult;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ChinaUtils;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Iterator;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EvernoteGCM {

    public static final Logger LOGGER = Logger.getLogger("EvernoteGCM");

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Request code handed to getErrorDialog so the activity can tell the result of the Play
     * Services update dialog apart from other results.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Negative codes stored in mLastStatus next to ConnectionResult codes; this one, like SUCCESS,
     * is final: updateAndGetGooglePlayStatus and checkPlayServicesFromUI stop probing once it is
     * set, until unregister resets to NOT_SET.
     */
    public static final int GOOGLE_PLAY_NOT_INSTALLED = -1;
    /**
     * Set when the availability probe threw before assigning a result, leaving NOT_SET behind.
     */
    public static final int UNKNOWN_FAILURE = -2;
    /**
     * No probe has finished yet; isAvailable and refreshRegistration probe first when they see
     * this.
     */
    public static final int NOT_SET = -3;

    /**
     * Static, so the update dialog appears at most once per process across all activities; this
     * class never clears it.
     */
    public static boolean sShowedDialog = false;

    public final GooglePlayServicesResolver mResolver;

    /**
     * Last probe result, read by most methods to avoid probing again; written under mStatusLock in
     * updateAndGetGooglePlayStatus and directly in unregister.
     */
    public int mLastStatus = NOT_SET;
    public final Object mStatusLock = new Object();
    /**
     * Makes each account's check, register and send steps atomic, so two overlapping
     * doRegistrationTasks runs do not both register the same account.
     */
    public final Object mRegistrationLock = new Object();

    @Inject
    public EvernoteGCM(GooglePlayServicesResolver resolver) {
        mResolver = resolver;
    }

    /**
     * Resolves the instance through the application's Dagger AppComponent.
     */
    public static synchronized EvernoteGCM getInstance() {
        Context context = Evernote.getEvernoteApplicationContext();
        return Components.INSTANCE.find(context, AppComponent.class).evernoteGcm();
    }

    /**
     * Returns at once when ChinaUtils.isNeedGoolePlayService is false, and skips the background
     * probe when the cached status is already SUCCESS or GOOGLE_PLAY_NOT_INSTALLED.
     */
    public void checkPlayServicesFromUI(final EvernoteFragmentActivity activity) {
        if (!ChinaUtils.isNeedGoolePlayService()) {
            return;
        }
        if (mLastStatus != ConnectionResult.SUCCESS && mLastStatus != GOOGLE_PLAY_NOT_INSTALLED) {

            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    // Runs off the main thread because the probe can go on to start GCM
                    // registration or refresh WebSocket registrations.
                    return updateAndGetGooglePlayStatus();
                }

                @Override
                protected void onPostExecute(Integer googlePlayStatus) {
                    // NOT_SET comes back when no account is logged in, because
                    // updateAndGetGooglePlayStatus then skips the probe.
                    if (googlePlayStatus == ConnectionResult.SUCCESS || googlePlayStatus == NOT_SET) {
                        return;
                    }

                    try {
                        // The two negative codes mean the fallback was already chosen, so only
                        // real ConnectionResult codes can lead to a dialog.
                        if (googlePlayStatus != GOOGLE_PLAY_NOT_INSTALLED && googlePlayStatus != UNKNOWN_FAILURE) {
                            // Only an outdated Play Services that the resolver reports as
                            // updatable gets the dialog; any other resolvable code is just logged.
                            if (googlePlayStatus == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED && mResolver.canUpdatePlayServices()) {
                                LOGGER.warn("Google Play Services is available, but update required - code: " + googlePlayStatus);
                                if (SystemUtils.isEmulator()) {
                                    LOGGER.info("Google Play Services - skip update dialog, is emulator");
                                    return;
                                }

                                // The dialog is shown only once, only to an activity that is not
                                // finishing, and only when its mVisibleState is 2.
                                if (!sShowedDialog && !activity.isFinishing() && activity.mVisibleState == 2) {
                                    LOGGER.warn("Showing dialog");
                                    GoogleApiAvailability.getInstance().getErrorDialog(activity, googlePlayStatus, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                                    sShowedDialog = true;
                                }
                            } else {
                                LOGGER.info("Google Play Services not available, but not user recoverable - code: " + googlePlayStatus);
                            }
                        } else {
                            LOGGER.warn("Google Play Services not available code: " + googlePlayStatus);
                        }
                    } catch (Exception e) {
                        LOGGER.info("Error trying to show dialog for Google Play Services update", e);
                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        } else {
            LOGGER.info(new StringBuilder().append("checkPlayServicesFromUI already checked and nothing to do - last code: ").
                    append(mLastStatus).toString());
        }
    }

    /**
     * Fire and forget: nothing observes completion, so per-account failures are caught and logged
     * inside the loop.
     */
    public final void doRegistrationTasks() {
        Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                Iterator iterator = Global.accountManager().getAccounts().iterator();

                while (iterator.hasNext()) {
                    AppAccount account = (AppAccount) iterator.next();

                    try {
                        synchronized (mRegistrationLock) {
                            if (!haveRegistrationTasks(account)) {
                                continue;
                            }

                            // register stores the new id before returning true; reading it back
                            // through getRegistrationId uses the same app version key.
                            if (register(account)) {
                                String regId = getRegistrationId(account);
                                LOGGER.debug("Success registering");
                                sendRegistrationIdToBackend(account, regId);
                            } else {
                                LOGGER.debug("Failure registering");
                            }
                        }
                    } catch (Exception e) {
                        // A failure for one account is logged and the loop moves on to the next
                        // account.
                        LOGGER.info("Error performing GCM registration tasks", e);
                    }
                }

            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Looks up the id under the current app version code, the key storeRegistrationId writes with;
     * an empty result becomes null so callers such as sendRegistrationIdToBackend only test for
     * null.
     */
    public String getRegistrationId(AppAccount account) {
        Context context = Evernote.getEvernoteApplicationContext();
        String regId = account.info().getGcmRegistrationId(MarketUtils.getAppVersionCode(context, MarketUtils.App.EVERNOTE));
        if (TextUtils.isEmpty(regId)) {
            LOGGER.info("Registration not found.");
            regId = null;
        }

        return regId;
    }

    /**
     * True if any one holds: no id, an id different from the one sent to the server, or no shared
     * secret. Example: stored "A", sent "A", secret present gives false; a new stored "B" gives
     * true.
     */
    public boolean haveRegistrationTasks(AppAccount account) {
        String regId = getRegistrationId(account);
        return TextUtils.isEmpty(regId) || !regId.equals(account.info().getGcmRegistrationIdSentToServer()) || account.info().getGcmSharedSecret() == null;
    }

    /**
     * Probes lazily on first use; a status of 0 is ConnectionResult.SUCCESS.
     */
    public synchronized boolean isAvailable() {
        if (mLastStatus == NOT_SET) {
            return updateAndGetGooglePlayStatus() == 0;
        } else {
            return mLastStatus == 0;
        }
    }

    /**
     * Stops scanning at the first account that needs work, then reuses the cached status unless it
     * is NOT_SET; only SUCCESS starts registration, and every other status is only logged.
     */
    public synchronized void refreshRegistration() {
        boolean someoneNeedsRegistration = false;
        Iterator iterator = Global.accountManager().getAccounts().iterator();

        while (iterator.hasNext()) {
            AppAccount account = (AppAccount) iterator.next();
            if (someoneNeedsRegistration || haveRegistrationTasks(account)) {
                someoneNeedsRegistration = true;
                break;
            }
        }

        if (someoneNeedsRegistration) {
            try {
                int status = mLastStatus != NOT_SET ? mLastStatus : updateAndGetGooglePlayStatus();
                if (status == ConnectionResult.SUCCESS) {
                    doRegistrationTasks();
                } else if (status == GOOGLE_PLAY_NOT_INSTALLED) {
                    LOGGER.info("Google Play not installed on device");
                } else if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                    LOGGER.warn("Google Play Services not available, but is user recoverable - code: " + status);
                } else {
                    LOGGER.warn("Not sure what went wrong code: " + status);
                }
            } catch (Exception e) {
                LOGGER.info("Error initializing GCM", e);
            }
        }

    }

    /**
     * GoogleCloudMessaging.register blocks on the network, so this must run off the main thread;
     * returns true only after a non-empty id has been stored.
     */
    public boolean register(AppAccount account) {
        Context context = Evernote.getEvernoteApplicationContext();

        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String regId = gcm.register(SENDER_ID);
            if (TextUtils.isEmpty(regId)) {
                LOGGER.error("Register return empty or null regId");
                return false;
            } else {
                storeRegistrationId(account, regId);
                return true;
            }
        } catch (IOException e) {
            LOGGER.error("Failed to register", e);
            return false;
        }
    }

    public void sendRegistrationIdToBackend(AppAccount account, String regId) {
        // Same test as haveRegistrationTasks minus the empty case, so a null id never reaches the
        // server.
        if (regId != null && (!regId.equals(account.info().getGcmRegistrationIdSentToServer()) || account.info().getGcmSharedSecret() == null)) {
            try {
                Context context = Evernote.getEvernoteApplicationContext();
                EvernoteSession session = EvernoteService.getSession(context, account.info());
                PushNotificationCredentials pushCreds = new PushNotificationCredentials();
                pushCreds.setGcmRegistrationId(regId);
                RegisterForSyncPushNotificationsResult result = session.getUserStoreClient().registerForSyncPushNotifications(session.getAuthenticationToken(), pushCreds);
                // The sent id is recorded only after the server call returns; if the result has no
                // shared secret, haveRegistrationTasks keeps reporting work on the next refresh.
                account.info().setGcmRegistrationIdSentToServer(regId);
                if (result.isSetSharedSecret()) {
                    account.info().setGcmSharedSecret(result.getSharedSecret());
                }

                LOGGER.info("Successfully sent GCM id to server");
            } catch (EDAMUserException e) {
                // Nothing is recorded on failure, so the account is retried on the next refresh.
                LOGGER.error(new StringBuilder().append("Error Code: ").append(e.getErrorCode()).append(" param: ").append(e.getParameter()).toString());
            } catch (Throwable e) {
                LOGGER.error("sendRegistrationIdToBackend failure", e);
            }
        }

    }

    /**
     * Keys the id by the current app version code, so getRegistrationId reads it back only under
     * that same version.
     */
    public final void storeRegistrationId(AppAccount account, String regId) {
        Context context = Evernote.getEvernoteApplicationContext();
        int appVersion = MarketUtils.getAppVersionCode(context, MarketUtils.App.EVERNOTE);
        LOGGER.info("Saving regId on app version " + appVersion);
        account.info().setGcmRegistrationId(regId, appVersion);
    }

    /**
     * Server unregistration comes first; if it throws, the local id, secret and sent id stay as
     * they were. The device-wide GCM registration is dropped only if no other account remains.
     */
    public void unregister(AppAccount account) {
        Context context = Evernote.getEvernoteApplicationContext();
        int appVersion = MarketUtils.getAppVersionCode(context, MarketUtils.App.EVERNOTE);

        boolean hasOtherAccounts;
        try {
            EvernoteSession session = EvernoteService.getSession(context, account.info());
            session.getUserStoreClient().unregisterForSyncPushNotifications(session.getAuthenticationToken());
            account.info().setGcmRegistrationId(null, appVersion);
            account.info().setGcmSharedSecret(null);
            account.info().setGcmRegistrationIdSentToServer(null);
            LOGGER.info("Successfully cleared GCM registration from Evernote from server");
        } catch (Exception e) {
            LOGGER.error("Failed to unregister GCM with Evernote Server", e);
        }

        hasOtherAccounts = false;
        Iterator iterator = Global.accountManager().getAccounts().iterator();

        while (iterator.hasNext()) {
            AppAccount otherAccount = (AppAccount) iterator.next();
            // Any account not equal to the one being removed counts; the loop does not stop early.
            if (!otherAccount.equals(account)) {
                hasOtherAccounts = true;
            }
        }

        // Only drop the device-wide GCM registration when no other account still uses it
        if (!hasOtherAccounts) {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                gcm.unregister();
                LOGGER.info("Successfully unregistered with GCM");
            } catch (Exception e) {
                LOGGER.error("Failed to unregister GCM", e);
            }
        }

        // Forces the next isAvailable or refreshRegistration call to probe Play Services again.
        mLastStatus = NOT_SET;

        // Log only; the stored id was already cleared after the server call succeeded.
        LOGGER.info("clearing regId on app version " + appVersion);
    }

    /**
     * Returns the cached status without probing when the ChinaUtils flag is false, no account is
     * logged in, or the status is already SUCCESS or GOOGLE_PLAY_NOT_INSTALLED. Example: a
     * user-resolvable code with both Play Store and com.google.android.gms installed is kept, so
     * later calls probe again; a non-resolvable code becomes GOOGLE_PLAY_NOT_INSTALLED and probing
     * stops.
     */
    public synchronized int updateAndGetGooglePlayStatus() {
        if (!ChinaUtils.isNeedGoolePlayService()) {
            return mLastStatus;
        }

        Context context = Evernote.getEvernoteApplicationContext();
        synchronized (mStatusLock) {
            if (Global.accountManager().isLoggedIn() && mLastStatus != ConnectionResult.SUCCESS && mLastStatus != GOOGLE_PLAY_NOT_INSTALLED) {
                try {
                    mLastStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                } catch (Exception e) {
                    LOGGER.error("Error checking for Google Play Services, setup WebSocket", e);
                } finally {
                    // Any status that can't lead to a usable Play Services install falls back to WebSocket
                    if (mLastStatus != ConnectionResult.SUCCESS) {
                        if (mLastStatus == NOT_SET) {
                            mLastStatus = UNKNOWN_FAILURE;
                        }

                        try {
                            if (GoogleApiAvailability.getInstance().isUserResolvableError(mLastStatus)) {
                                // The Play Store app and the Play Services package are checked
                                // separately; either one missing makes the status final.
                                if (!MarketUtils.isGooglePlayInstalled(context)) {
                                    LOGGER.info("Can't use GCM because Google Play isn't installed on device, setup WebSocket");
                                    mLastStatus = GOOGLE_PLAY_NOT_INSTALLED;
                                } else if (!MarketUtils.isPackageInstalled(context, "com.google.android.gms")) {
                                    LOGGER.info("Can't use GCM because Google Play Services isn't installed on device, setup WebSocket");
                                    mLastStatus = GOOGLE_PLAY_NOT_INSTALLED;
                                }
                            } else {
                                LOGGER.info("Can't use GCM because status code returned is not user resolvable: " + mLastStatus);
                                mLastStatus = GOOGLE_PLAY_NOT_INSTALLED;
                            }
                        } catch (Exception e) {
                            LOGGER.error("Error checking whether Google Play is installed", e);
                            // Any error during these checks also makes the status final.
                            mLastStatus = GOOGLE_PLAY_NOT_INSTALLED;
                        }
                    }

                }
            } else {
                return mLastStatus;
            }
        }

        // Success leads to GCM registration and returns before the WebSocket refresh.
        if (mLastStatus == ConnectionResult.SUCCESS) {
            refreshRegistration();
            return mLastStatus;
        }

        try {
            // Every other outcome, user-resolvable codes included, refreshes WebSocket
            // registrations for all accounts; a failure is logged and the status is still
            // returned.
            EvernoteWebSocketService.refreshRegistrations(context, Global.accountManager().getAccounts());
        } catch (Exception e) {
            LOGGER.warn("Error refreshing WebSocketService", e);
        }

        return mLastStatus;
    }
}
