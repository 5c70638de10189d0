package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.edam.utility.CrossPromotionInfo;
import com.evernote.edam.utility.Utility;
import com.evernote.messages.DesktopEducationUtil;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.UserSetupActivity;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Utility class to check if user should be upsold.
 */
public class UpsellUtil {

    /**
     * Decides when to check whether an account uses a desktop client, sends upsell emails, and
     * schedules follow-up emails.
     */
    public static final Logger LOGGER = Logger.getLogger(UpsellUtil.class);

    /**
     * Debug logging here happens only on non-public builds.
     */
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    // How frequently (in milliseconds) should we check whether the user is using desktop
    public static final long DEFAULT_TIME_BETWEEN_CHECKS = 3 * 24 * 60 * 60 * 1000L; // 3 days

    // Minimum time (in milliseconds) between two desktop emails
    public static final long TIME_BETWEEN_DESKTOP_EMAILS = 3 * 24 * 60 * 60 * 1000L; // 3 days

    // Maximum number of follow up emails to send.
    public static final int MAX_FOLLOW_UP_EMAILS_TO_SEND = 3;

    // Time (in milliseconds) that must have elapsed since the last launch before checkUpsell checks desktop usage again
    public static final long MAX_TIME_SINCE_LAST_LAUNCH = 7 * 24 * 60 * 60 * 1000L; // 7 days

    public static final long DOC_SEARCH_GLOBAL_COOL_DOWN_FREQUENCY = TimeUtils.minutesToMillis(15);

    public static boolean hasSearchUpsellElapsedGlobalCooldown() {
        return Pref.DOC_SEARCH_GLOBAL_COOL_DOWN_TIME.hasElapsed(DOC_SEARCH_GLOBAL_COOL_DOWN_FREQUENCY);
    }

    public static void setSearchUpellGlobalCooldownToNow() {
        Pref.DOC_SEARCH_GLOBAL_COOL_DOWN_TIME.setToNow();
    }

    public static boolean showUpsellForCurrentSession(AppAccount account, String lastShownUpsellSessionCountKey) {
        boolean showUpsellForCurrentSession;
        //Same session count check
        // get the stored session count from the last time the upsell was shown
        long sessionCountForLastShownUpsell = Preferences.getLongValue(lastShownUpsellSessionCountKey, -1);

        // If we have not set the session count yet, then we should show upsell. We also want if the number of
        // sessions for the account is different than the session count we stored from the last time the upsell was
        // shown, in which case we need to show the upsell.
        if (sessionCountForLastShownUpsell == -1) {
            if (DEBUG) {
                LOGGER.debug("showUpsellForCurrentSession - sessionCountForLastShownUpsell is -1; returning true");
            }
            showUpsellForCurrentSession = true;
        } else if (account.sessionTracker().getNumberOfGlobalSessions() > sessionCountForLastShownUpsell) {
            if (DEBUG) {
                LOGGER.debug("showUpsellForCurrentSession - currentSessionCount > sessionCountForLastShownUpsell; returning true");
            }

            showUpsellForCurrentSession = true;
        } else {
            if (DEBUG) {
                LOGGER.debug("showUpsellForCurrentSession - no conditions matched; returning false");
            }

            showUpsellForCurrentSession = false;
        }

        return showUpsellForCurrentSession;
    }

    public static void checkUpsell(@NonNull AppAccount account) {
        try {
            if (!account.isValid()) {
                LOGGER.debug("checkUpsell(): account info is null, returning");
                return;
            }

            if (!account.info().canUpsellDesktop()) {
                // Desktop app upsells are disabled, no need to proceed
                return;
            }

            // Proceeds only when both the 3-day check interval and the 7-day launch gap have
            // passed.
            if (!TimeUtils.hasTimeElapsed(account.info().getDesktopUpsellCheckDate(), DEFAULT_TIME_BETWEEN_CHECKS) ||
                    !Pref.LAST_LAUNCH_TIME.hasElapsed(MAX_TIME_SINCE_LAST_LAUNCH)) {
                // One of the following conditions are true.
                // We've checked whether the user is using desktop within the maximum "wait time".
                // We've launched within the maximum "wait time".
                return;

            } else {
                // Check if user is using desktop client.
                LOGGER.debug("checkUpsell(): a certain time has elapsed, check if user is using desktop now");

                if (isUserUsingDesktop(account)) {
                    // User IS using desktop, disable future desktop upsells
                    LOGGER.debug("checkUpsell(): user is using desktop, setting canUpsellDesktop to false");
                    // This method only ever turns desktop upsells off, never back on.
                    account.info().setCanUpsellDesktop(false);
                }

                // Update previous upsell state
                account.info().setDesktopUpsellCheckDate(System.currentTimeMillis());
                LOGGER.debug("checkUpsell(): updated account info's desktop upsell states");
            }

        } catch (Exception e) {
            LOGGER.error("error checking upsell...", e);
        }
    }

    /**
     * Same as {@link #isUserUsingDesktop(AppAccount)}, but returns defaultValue if the check fails.
     */
    public static boolean isUserUsingDesktop(@NonNull AppAccount account, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            // Any failure, including network errors, yields defaultValue instead of propagating.
            result = isUserUsingDesktop(account);
        } catch (Exception e) {
            LOGGER.error("isUserUsingDesktop - exception thrown: ", e);
            LOGGER.error("isUserUsingDesktop - returning defaultValue caller provided = " + defaultValue);
        }
        return result;
    }

    /**
     * Checks an account to see if the user has downloaded Evernote-Mac or Evernote-Windows
     *
     * @param account the AppAccount to check against
     * @return true if desktop client is detected via {@link com.evernote.edam.utility.CrossPromotionInfo}
     */
    public static boolean isUserUsingDesktop(@NonNull AppAccount account) throws Exception {
        Utility.Client client = null;
        try {
            client = getUtilityClient(account);
            CrossPromotionInfo cpInfo = client.getCrossPromotionInfo(account.info().getAuthToken());
            LOGGER.debug("user promotion info: " + cpInfo);
            // Decided by whether either field is present in the response and set to true.
            if ((cpInfo.isSetUsesEvernoteMac() && cpInfo.isUsesEvernoteMac())
                    || (cpInfo.isSetUsesEvernoteWindows() && cpInfo.isUsesEvernoteWindows())) {
                LOGGER.debug("user uses mac or windows, not upselling...");
                return true;
            }

            return false;
        } finally {
            if (client != null) {
                EDAMUtil.closeClient(client);
            }
        }
    }

    /**
     * Sends an "upsell" email to the default address associated with the given account.
     */
    public static void sendDesktopEmail(@Nullable final Activity activity, @Nullable final AppAccount account) {
        sendDesktopEmail(activity, account, false);
    }

    /**
     * Sends an "upsell" email to the default address associated with the given account.
     */
    public static void sendDesktopEmail(@Nullable final Activity activity,
            @Nullable final AppAccount account, boolean bypassFancySignupFlow) {
        if (activity == null) {
            LOGGER.warn("sendDesktopEmail - activity param is null; aborting");
            return;
        } else if (account == null || !account.isValid()) {
            LOGGER.warn("sendDesktopEmail - account param is null; aborting");
            return;
        }

        // With a one-click password URL present and no bypass, the email is left to
        // UserSetupActivity via the "SendDesktopEmail" extra instead of being sent here.
        if (!bypassFancySignupFlow && account.info().getOneClickPasswordUrl() != null) {
            // Start up UserSetupActivity with an extra param that signals it should send the desktop email
            LOGGER.debug("sendDesktopEmail(): starting UserSetupActivity because !skipForcedPassword and no one click password URL found");
            Intent fancyEmailActivityIntent = new Intent(activity, UserSetupActivity.class);
            fancyEmailActivityIntent.putExtra("SendDesktopEmail", true);

            activity.startActivity(fancyEmailActivityIntent);
        } else {
            sendDesktopEmailDefinitely(activity, account);
        }
    }

    public static void sendDesktopEmailDefinitely(@Nullable final Context context, @NonNull final AppAccount account) {
        if (context == null) {
            LOGGER.warn("sendDesktopEmail - context is null; aborting");
            return;
        }

        // The network call runs on its own thread, so this returns at once and callers learn
        // nothing of success.
        Thread emailThread = new Thread() {
            @Override
            public void run() {
                try {
                    long lastEmailSentTime = account.info().getDesktopEmailSent();
                    // Rate limit: at most one email per 3 days per account. The check runs inside
                    // the thread.
                    if ((System.currentTimeMillis() - lastEmailSentTime < TIME_BETWEEN_DESKTOP_EMAILS)) {
                        // Not enough time has elapsed for us to send the email.
                        LOGGER.warn("sendDesktopEmail - not enough time elapsed since last email; not sending email");
                        return;
                    }

                    EvernoteService.getSession(account).sendUpsellEmail();

                    // Update previous upsell time when email is sent
                    account.info().setDesktopEmailSent(System.currentTimeMillis());
                } catch (Exception e) {
                    LOGGER.error("sendDesktopEmail - exception thrown sending upsell email: ", e);
                }
            }
        };

        emailThread.start();
    }

    /**
     * Calls a service to update upsell state if it needs to get updated
     * must be called on a background thread.
     */
    public static void refreshCanShowDesktopUpsell(@NonNull AppAccount account) {
        if (!account.isValid()) {
            LOGGER.warn("refreshCanShowDesktopUpsell - account not logged in; aborting!");
            return;
        }

        // Runs when the check was never done, or 3 days have passed since the last one.
        boolean shouldRefreshUpsellStatus = !account.info().isDesktopUpsellCheckDone() ||
                TimeUtils.hasTimeElapsed(account.info().getDesktopUpsellCheckDate(), DEFAULT_TIME_BETWEEN_CHECKS);

        if (shouldRefreshUpsellStatus) {
            boolean userUsingDesktop;
            try {
                userUsingDesktop = isUserUsingDesktop(account);
            } catch (Exception e) {
                LOGGER.error("refreshCanShowDesktopUpsell - exception thrown calling isUserUsingDesktop: ", e);
                // On failure the done flag and date are left unchanged, so the next call tries
                // again.
                return;
            }

            account.info().setDesktopUpsellCheckDone(true);
            account.info().setDesktopUpsellCheckDate(System.currentTimeMillis());

            // don't upsell users who are likely on mac or windows
            account.info().setCanUpsellDesktop(!userUsingDesktop);
        }
    }

    public static void upsellDesktopClient(@NonNull final AppAccount account) {
        if (!account.isValid()) {
            return;
        }

        final Context ctx = Evernote.getEvernoteApplicationContext();
        // Runs the remote check at most until it first succeeds, and only on Wi-Fi. The call is
        // synchronous on the caller's thread.
        if (!account.info().isDesktopUpsellCheckDone()) {
            LOGGER.debug("UpsellUtil:upsell check not done");
            final ConnectivityManager conn = SystemService.connectivityManager(ctx);
            final NetworkInfo wifiNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetInfo.isConnected()) {
                boolean userUsingDesktop;
                try {
                    userUsingDesktop = isUserUsingDesktop(account);
                } catch (Exception e) {
                    LOGGER.error("error checking if user is using desktop, will try again later.", e);
                    // The done flag stays false, so a later call retries.
                    return;
                }
                final boolean canUpsell = !userUsingDesktop;
                account.info().setDesktopUpsellCheckDone(true);
                account.info().setDesktopUpsellCheckDate(System.currentTimeMillis());
                LOGGER.debug("UpsellUtil:setting desktop upsell to: " + (canUpsell ? "true" : "false"));
                account.info().setCanUpsellDesktop(canUpsell);
            } else {
                LOGGER.info("UpsellUtil:wifi is not connected, cannot upsell deskstop client at this time");
            }
        }
    }

    /**
     * Schedule a follow up email with OneClickPassword(strictly enforced)
     *
     * @param account - account to email
     * @param caller - name of the place where this was called from
     */
    public static void scheduleFollowupDesktopLoginEmail(AppAccount account, String caller){
        LOGGER.debug("scheduleFollowupDesktopLoginEmail - called; caller = " + caller);

        // At most one pending follow-up job per account.
        if (DesktopEducationCardFollowupJob.hasJobScheduled(account)) {
            // An email is already scheduled.
            LOGGER.warn("scheduleFollowupDesktopLoginEmail - an email is already scheduled; aborting");
            return;
        } else if (account.pref().DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT.getValue() >= MAX_FOLLOW_UP_EMAILS_TO_SEND) {
            LOGGER.warn("scheduleFollowupDesktopLoginEmail - too many emails already scheduled; aborting");
        } else {
            DesktopEducationCardFollowupJob.schedule(account);
            // The counter counts scheduled jobs, not delivered emails, so the cap of 3 is reached
            // even if jobs later skip or fail.
            account.pref().DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT.increment();
            LOGGER.debug("scheduleFollowupDesktopLoginEmail - email scheduled to be sent completed");
        }
    }

    public static Utility.Client getUtilityClient(AppAccount account) throws TTransportException {
        File tempDir = null;
        try {
            // On IOException tempDir stays null and null is passed on.
            tempDir = new File(Global.file().getTempPath(account.getUserId()));
        } catch (IOException e) {
            // do nothing with the exception
        }
        AppAccountInfo info = account.info();
        return EDAMUtil.getUtilityClient(info.getServiceUrl(), info.getAuthToken(), info.getShardId(), null, tempDir);
    }

    /**
     *  Job which is called to send the follow up email.
     */
    public static final class DesktopEducationCardFollowupJob extends Job {

        public static final String TAG = "DesktopEducationCardFollowupJob";

        public static boolean hasJobScheduled(@NonNull AppAccount account) {
            // Jobs are matched to the account stored in their extras.
            for (JobRequest request : JobManager.instance().getAllJobRequestsForTag(TAG)) {
                AppAccount requestAccount = Global.accountManager().getAccount(request.getExtras());
                if (account.equals(requestAccount)) {
                    return true;
                }
            }
            return false;
        }

        public static void schedule(@NonNull AppAccount account) {
            new JobRequest.Builder(TAG)
                    .setExecutionWindow(TimeUnit.HOURS.toMillis(24), TimeUnit.HOURS.toMillis(30))
                    .setExtras(Global.accountManager().putAccount(new PersistableBundleCompat(), account))
                    .build()
                    .scheduleAsync();
        }

        @Override
        @NonNull
        public Result onRunJob(Params params) {
            AppAccount account = Global.accountManager().getAccount(params.getExtras());
            if (account == null) {
                LOGGER.error("no account in job");
                return Result.FAILURE;
            }

            try {

                // Desktop use is checked again at run time, since the user may have installed a
                // client after scheduling.
                if (isUserUsingDesktop(account)) {
                    // Don't send the followup email to users that installed the Mac or Windows app.
                    LOGGER.debug("onReceive - isUserUsingDesktop returned true; not sending the followup email");
                    return Result.SUCCESS;
                }

                // This starts a thread and returns, so SUCCESS means the send was started, not
                // delivered. The 3-day email limit still applies inside.
                sendDesktopEmailDefinitely(getContext(), account);
                DesktopEducationUtil.trackEvent("triggered_backup_email ");
                LOGGER.debug("onReceive - sendDesktopEmail called!");
                return Result.SUCCESS;
            } catch (Exception e) {
                LOGGER.error("onReceive - exception thrown: ", e);
                return Result.FAILURE;
            }
        }

    }
}
