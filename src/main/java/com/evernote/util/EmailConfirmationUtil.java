/*
 * Decides whether to remind a user to verify or reconfirm their email address and builds the
 * notification for it. shouldSendEmail refreshes the account's last-confirmed time through
 * updateAccountInfoWithEmailConfirm, from a cached or server user, when that time is unknown or a
 * check is forced, and then applies the age and delay rules. wantToShow puts that behind a phased
 * rollout and network reachability. buildNotification adds actions that open the confirmation
 * activity for the account, each marked by a Uri.
 */
package com.evernote.util;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.User;
import com.evernote.edam.type.UserAttributes;
import com.evernote.messages.EmailConfirmActivity;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.messages.NotificationProducer;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.helper.Utils;
import com.obnevio.everconnection.R;
import com.obnevio.utils.CompatUtils;

public class EmailConfirmationUtil implements NotificationProducer {

    public static final Logger LOGGER = Logger.getLogger(EmailConfirmationUtil.class);

    /**
     * These Uris tell EmailConfirmActivity which action opened it; since PendingIntents compare
     * intent data, they also keep the request-code-0 PendingIntents from replacing each other.
     */
    public static final Uri URI_CONFIRM = Uri.parse("confirm");

    public static final Uri URI_VERIFY = Uri.parse("verify");

    public static final Uri URI_UPDATE = Uri.parse("update");

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86400000.
     */
    public static final long DAY = 86400000L;

    // Num MS in ~183days ("half of a year"), ~6months is the shortest practical month
    public static final long DAYS_SINCE_CONFIRMATION = 183 * DAY;

    public static final long DAYS_BETWEEN_NOTIFICATIONS = 14 * DAY;

    public static final long DELAY_FROM_LOGIN = 2 * DAY;

    public static final long DELAY_FROM_REGISTRATION = 2 * DAY;

    /* Seven-day delay for when the email confirmation call returns some error. */
    public static final long DELAY_IF_ERROR = 7 * DAY;

    public static final long ACCEPTABLE_TIME_SINCE_SERVER_CHECK = 4 * DAY;

    /**
     * Uses launch source 1 when none is given.
     */
    public static boolean launchEmailVerificationIfNecessary(@NonNull Activity activity, AppAccount appAccount) {
        return launchEmailVerificationIfNecessary(activity, appAccount, 1);
    }

    /**
     * Starts EmailConfirmActivity only for a non-null account whose email is not verified, and
     * reports whether it did; a null account returns false.
     */
    public static boolean launchEmailVerificationIfNecessary(@NonNull Activity activity, AppAccount appAccount, int launchSource) {

        boolean launchedEmailVerification = false;

        if (appAccount != null && !appAccount.info().isEmailAddressVerified()) {
            activity.startActivity(EmailConfirmActivity.createShareIntent(launchSource));
            launchedEmailVerification = true;
        }
        return launchedEmailVerification;
    }

    /**
     * Defaults actingUserRequest to true, which skips the login and registration delays.
     */
    public static boolean shouldSendEmail(@NonNull AppAccount appAccount, boolean forced) {
        return shouldSendEmail(appAccount, forced, true);
    }

    /**
     * Load the account information and decide if we should remind about the verification or not
     */
    public static boolean shouldSendEmail(@NonNull AppAccount appAccount, boolean forced, boolean actingUserRequest) {
        if (!appAccount.isValid()) {
            // We need an account before we can do anything. We can also not save a state, since we don't have an
            // account
            return false;
        }

        AppAccountInfo info = appAccount.info();
        // A negative last-confirmed time means unknown; only then, or when forced, is the user
        // looked up.
        if (forced || info.getEmailAddressLastConfirmed() < 0L) {
            try {
                // Fall back to refreshing the user from the server when no cached user is available
                if (!updateAccountInfoWithEmailConfirm(info, EvernoteSession.getCachedUser(appAccount.getUserId()))) {
                    // The server refresh runs only when the cached user or its attributes are
                    // missing, the one case where updateAccountInfoWithEmailConfirm returns false.
                    EvernoteSession session = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), info);
                    updateAccountInfoWithEmailConfirm(info, session.refreshUser());
                }
            } catch (Exception e) {
                LOGGER.error("failed to retrieve last email confirm date", e);
                delayBecauseOfError(info);
            }
        }

        // Remind only when the last confirmation is over 183 days old. Example: confirmed 200 days
        // ago, logged in 1 day ago, not a user request: 200 > 183, but the login is not past the
        // 2-day delay, so false.
        if (info.getEmailAddressLastConfirmed() >= 0L) {
            if ((System.currentTimeMillis() - info.getEmailAddressLastConfirmed()) > DAYS_SINCE_CONFIRMATION) { //more than DAYS_SINCE_CONFIRMATION since the last confirmation
                if (actingUserRequest) {
                    return true;
                }

                // Only remind once enough time has passed since login and registration
                long lastLogin = info.getLoginDate();
                long creation = info.getAccountCreatedDate();

                // Both the last login and the account creation must be more than two days ago;
                // either one being recent suppresses the reminder.
                if (System.currentTimeMillis() - DELAY_FROM_LOGIN > lastLogin &&
                        System.currentTimeMillis() - DELAY_FROM_REGISTRATION > creation) {
                    return true;
                }

            }
        }
        return false;
    }

    private static void delayBecauseOfError(AppAccountInfo info) {
    }

    @Override
    public Notification buildNotification(Context context, AppAccount appAccount, Messages.Notification notification) {
        final Intent intent = new Intent(context, EmailConfirmActivity.class);
        Global.accountManager().putAccount(intent, appAccount);

        final String email = appAccount.info().getUserEmail();
        NotificationCompat.Builder builder = new ENNotificationsBuilder(context).setActivity(intent);

        String title;
        if (appAccount.info().isEmailAddressVerified()) {
            GATracker.trackEvent("email_check",
                    "confirmation_notification",
                    "show_email_notification", 0);
            title = context.getString(R.string.email_conf_notification_title);

            // the confirm button is displayed instead
            Intent confirmIntent = new Intent(context, EmailConfirmActivity.class);
            Global.accountManager().putAccount(confirmIntent, appAccount);
            confirmIntent.setData(URI_CONFIRM);
            PendingIntent confirmPending = PendingIntent.getActivity(context, 0, confirmIntent, CompatUtils.compatMutableFlag(0, true));
            NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.check_icon, context.getString(R.string.email_conf_notification_confirm), confirmPending);
            builder.addAction(action);

        } else {
            GATracker.trackEvent("email_check",
                    "verification_notification",
                    "show_email_notification", 0);
            title = context.getString(R.string.email_verify_notification_title);

            // the verify button is displayed instead
            Intent verifyIntent = new Intent(context, EmailConfirmActivity.class);
            Global.accountManager().putAccount(verifyIntent, appAccount);
            verifyIntent.setData(URI_VERIFY);
            PendingIntent verifyPending = PendingIntent.getActivity(context, 0, verifyIntent, CompatUtils.compatMutableFlag(0, true));
            NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_email, context.getString(R.string.email_conf_notification_verify), verifyPending);
            builder.addAction(action);
        }

        // update/change is still there
        Intent updateIntent = new Intent(context, EmailConfirmActivity.class);
        Global.accountManager().putAccount(updateIntent, appAccount);
        updateIntent.setData(URI_UPDATE);
        PendingIntent updatePending = PendingIntent.getActivity(context, 0, updateIntent, CompatUtils.compatMutableFlag(0, true));
        NotificationCompat.Action updateAction = new NotificationCompat.Action(R.drawable.ic_resend_email, context.getString(R.string.email_conf_notification_update), updatePending);
        builder.addAction(updateAction);

        return builder
            // Standard stuff
            .setContentTitle(title)
            .setContentText(email)
            // Build it
            .build();
    }

    @Override
    public void contentTapped(Context context, AppAccount appAccount, Messages.Notification notification) {

    }

    @Override
    public void updateStatus(MessageManager messageManager, AppAccount appAccount, Messages.Message message, Context overriddenContext) {

    }

    /**
     * Passes forced=false and takes the default actingUserRequest=true, so once the confirmation
     * is over 183 days old a notification is wanted regardless of recent login or registration.
     */
    @Override
    public boolean wantToShow(Context context, AppAccount appAccount, Messages.Notification notification) {

        if (!PhasedRollout.EMAIL_CONFIRMATION.eligibleToProceed(context, appAccount)) {
            return false;
        }

        //no notifications when the network is unreachable
        if (Utils.isNetworkUnreachable(context)) {
            return false;
        }

        return shouldSendEmail(appAccount, false);
    }

    /**
     * Returns false when the user or its attributes are null, letting the caller try another
     * source. Otherwise it marks the address verified with the server's last-confirmed time when
     * one is set, or unverified when not, and returns true.
     */
    public static boolean updateAccountInfoWithEmailConfirm(AppAccountInfo info, User user) {
        if (user == null || user.getAttributes() == null) {
            // Ok, we have no idea
            return false;
        }

        UserAttributes attributes = user.getAttributes();
        if (attributes.isSetEmailAddressLastConfirmed()) {
            info.setEmailAddressVerified(true, false);
            info.setEmailAddressLastConfirmed(attributes.getEmailAddressLastConfirmed());
        } else {
            info.setEmailAddressVerified(false);
        }
        return true;
    }
}
