/*
 * Decides whether and how to show the day 7 re-engagement notification to a newly registered
 * account. wantToShow requires a valid account that is not an existing user, checks the time since
 * login and since the last launch, and then withdraws eligibility when unused promos exist but the
 * OEM engine blocks native promo activation. buildNotification and contentTapped each query the
 * unused verified promos again and take one of two branches: a promotion message, which opens
 * PromoEducationActivity when tapped, or a camera message. updateStatus does nothing, so message
 * state is left to the caller.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.engine.oem.OEMEngine;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.landing.PromoEducationActivity;
import com.evernote.util.ArraysUtil;
import com.evernote.util.Global;
import com.evernote.util.LogUtil;
import com.evernote.util.PCodeManager;
import com.evernote.util.PhasedRollout;
import com.evernote.util.TimeUtils;
import com.obnevio.everconnection.R;

import java.util.List;

/**
 * Produces the day 7 re-engagement notification, which offers either an unused promotion
 * or a shortcut to the camera.
 */
public class ReengagementUtil implements NotificationProducer {

    public static final Logger LOGGER = Logger.getLogger(ReengagementUtil.class);
    /**
     * Gates the DEBUG-guarded log lines so they appear only on internal builds.
     */
    private static final boolean DEBUG = Global.features().isInternalBuild();

    //this is measured upwards from user's registration/login date
    public static final long DAYS_AFTER_REGISTRATION = TimeUtils.daysToMillis(7);

    @Override
    public boolean wantToShow(final Context context, AppAccount account, Messages.Notification lifetime) {

        // Stays false for any notification other than DAY_7_REENGAGEMENT, and that also skips the
        // OEM check below.
        boolean eligibleToShow = false;

        if (lifetime == Messages.Notification.DAY_7_REENGAGEMENT) {

            // A missing or invalid account never gets the notification.
            if (account == null || !account.isValid()) {
                if (DEBUG) {
                    LOGGER.debug("wantToShow - not logged in; returning false");
                }
                return false;
            }

            // Don't show this reengagement message to the existing users.
            if (account.info().isExistingUser()) {
                LogUtil.logDebug(LOGGER, "User is an existing user, skip notifications");
                return false;
            }

            long now = System.currentTimeMillis();
            long lastLaunch = Pref.LAST_LAUNCH_TIME.getValue();
            // The login date is subtracted from now, so a login date in the future gives a
            // negative value that fails every window below.
            long timeSinceLogin = (now - account.info().getLoginDate());

            if (DEBUG) {
                LOGGER.debug("wantToShow - now = " + now + "; lastLaunch = " + lastLaunch + "; timeSinceLogin = " + timeSinceLogin);
            }

            // Example: login 8 days ago with the last launch 4 days ago passes 8 > 7 and 8 < 10,
            // and the launch is older than now minus 3 days, so the account is eligible; a last
            // launch 2 days ago is not. Exactly 7 days fails because the test is strict.
            if (timeSinceLogin > DAYS_AFTER_REGISTRATION) {
                if (timeSinceLogin < TimeUtils.daysToMillis(10)) {
                    // Between day 7 and day 10: eligible if the last launch is more than 3 days ago.
                    if (lastLaunch < (now - TimeUtils.daysToMillis(3))) {
                        if (DEBUG) {
                            LOGGER.debug("wantToShow - launched within the past 3 days; setting eligibleToShow to true");
                        }
                        eligibleToShow = true;
                    } else {
                        if (DEBUG) {
                            LOGGER.debug("wantToShow - last launch greater than 3 days ago");
                        }
                    }
                } else if (PhasedRollout.DAY_7_REENGAGEMENT.eligibleToProceed(context, account)) {
                    // From day 10 on, only within the phased rollout: eligible if the last launch
                    // is more than 14 days ago.
                    if (lastLaunch < (now - TimeUtils.daysToMillis(14))) {
                        if (DEBUG) {
                            LOGGER.debug("wantToShow - launched within the past 14 days; setting eligibleToShow to true");
                        }
                        eligibleToShow = true;
                    } else {
                        if (DEBUG) {
                            LOGGER.debug("wantToShow - was eligible to proeed past phased rollout, but last launch more than 14 days ago");
                        }
                    }
                } else if (DEBUG) {
                    LOGGER.debug("wantToShow - no matches on either if branches within DAYS_AFTER_REGISTRATION if block");
                }
            } else if (DEBUG) {
                LOGGER.debug("wantToShow - timeSinceLogin is not greater than DAYS_AFTER_REGISTRATION");
            }
        }

        //block promo reward on OEM phones.
        if (eligibleToShow && !ArraysUtil.isEmpty(PCodeManager.getInstance(context).getUnusedVerifiedApplicablePromos(account))
                && OEMEngine.getInstance().blockNativePromoActivation()) {
            // Reached only when the account is eligible, at least one unused verified promo exists
            // and the OEM engine blocks native activation; the promo lookup itself runs only when
            // already eligible, because && short-circuits.
            if (DEBUG) {
                LOGGER.debug("wantToShow - OEMEngine is blocking native; setting eligibleToShow to false");
            }
            eligibleToShow = false;
        }
        if (DEBUG) {
            LOGGER.debug("wantToShow - eligibleToShow = " + eligibleToShow);
        }

        return eligibleToShow;
    }

    @Override
    public void updateStatus(MessageManager manager,
                             AppAccount account,
                             Messages.Message lifetime,
                             Context context) {
        //no-op
    }

    @Override
    public Notification buildNotification(Context context, AppAccount mAccount, Messages.Notification messageId) {

        // A null id returns null here rather than failing on messageId.name() below.
        if (messageId == null) {
            LOGGER.error("buildNotification - notification is null; returning null");
            return null;
        }
        LOGGER.debug("buildNotification - called for notification = " + messageId.name());

        if (messageId == Messages.Notification.DAY_7_REENGAGEMENT) {
            // Promos are read at build time, and contentTapped reads them again, so a tap can take
            // the other branch if the list changes in between.
            final List<PCodeManager.Promo> promos = PCodeManager.getInstance(context).getUnusedVerifiedApplicablePromos(mAccount);
            String title, msg;

            // Stays null in the promo branch, so no activity intent is set on the notification
            // there.
            Intent intent = null;
            if (!ArraysUtil.isEmpty(promos)) {
                // Only the first promo decides between the Plus text and the generic promotion
                // text.
                if (promos.get(0).isPlus()) {
                    title = context.getString(R.string.reengage_notification_promotion_plus_title);
                    msg = context.getString(R.string.reengage_notification_promotion_plus_message);
                } else {
                    title = context.getString(R.string.reengage_notification_promotion_title);
                    msg = context.getString(R.string.reengage_notification_promotion_message);
                }
                GATracker.trackDataWarehouseEvent("notification", "notification_premium", "scheduled");
            } else {
                // Builds a camera intent that asks for location permission only when the location
                // pref is on, always starts a new note and carries the account.
                MagicIntent.Builder builder = new MagicIntent.Builder()
                        .setAskForLocationPermission(Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue());
                builder.setForceStartNewNoteIntent(true);
                intent = builder.build().createIntent(context);
                Global.accountManager().putAccount(intent, mAccount);

                title = context.getString(R.string.reengage_notification_camera_title);
                msg = context.getString(R.string.reengage_notification_camera_message);
                GATracker.trackDataWarehouseEvent("notification", "notification_camera", "scheduled");
            }

            // The null check covers the promo branch, where no intent was built.
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            return new ENNotificationsBuilder(context)
                    .setActivity(intent)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .build();

        }

        // Any other notification id gets no notification.
        LOGGER.warn("buildNotification - returning null for notification = " + messageId.name());
        return null;
    }

    @Override
    public void contentTapped(final Context context, AppAccount mAccount, Messages.Notification notificationId) {

        // Taps on any other notification id are ignored.
        if (notificationId == Messages.Notification.DAY_7_REENGAGEMENT) {
            final List<PCodeManager.Promo> promos = PCodeManager.getInstance(context).getUnusedVerifiedApplicablePromos(mAccount);
            if (!ArraysUtil.isEmpty(promos)) {
                GATracker.trackDataWarehouseEvent("notification", "notification_premium", "opened");
                final Intent promo = new Intent(context, PromoEducationActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Context that
                // may not be an Activity.
                promo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(promo);
            } else {
                GATracker.trackDataWarehouseEvent("notification", "notification_camera", "opened");
                // The camera action is posted to the main looper and started 300 ms later instead
                // of immediately; the runnable captures the final context.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Intent cameraIntent = new Intent("com.obnevio.everconnection.action.NEW_PAGE_CAMERA_SNAPSHOT");
                        cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(cameraIntent);
                    }
                }, 300);
            }
        }
    }

}
