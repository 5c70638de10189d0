/*
 * Builds, posts, reroutes and cancels Android status-bar notifications and the PendingIntents
 * behind them, and schedules delayed notifications through the job library. Auth failures become
 * an in-process local broadcast sent after a 400 ms delay, while storage and progress notices go
 * straight to NotificationManager. notifyStatus gives each account its own id block through
 * getNotificationIdWithAccount and sends dismiss and tap events through MessageReceiver before
 * posting. Reminder actions are broadcast PendingIntents that start ReminderService; the cancel
 * methods find them again by request code with FLAG_NO_CREATE, and PENDING_INTENT_MAP keeps a
 * Bundle of the related request codes for each reminder id. Delayed notifications are JobRequests
 * tagged JOB_TAG whose extras carry an account and a notification id, which NotificationJob reads
 * back and hands to showNotification.
 */
package com.evernote.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.billing.ENPurchaseServiceException;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.client.ReminderService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageReceiver;
import com.evernote.messages.Messages;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.LinkedNotesHelper;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.landing.LandingActivityV7;
import com.obnevio.everconnection.R;
import com.obnevio.paywall.discount.manager.PayWallDiscountManager;
import com.obnevio.utils.CompatUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class NotificationUtil {
    public static final String ACTION_DISABLE_NOTIFICATION_WIDGET = "ACTION_DISABLE_NOTIFICATION_WIDGET";
    public static final String ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET = "ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET";
    public static final String EXTRA_COMPLETED = "EXTRA_COMPLETED";
    public static final String INBOX_NOTIFICATION_SEPARATOR = "INBOX_NOTIFICATION_SEPARATOR";

    /**
     * Notification ids passed to NotificationManager. When routed through
     * getNotificationIdWithAccount they must stay at or below MAX_NOTIFICATION_ID so that each
     * account's offset block does not overlap the next.
     */
    public static final int    UPLOAD_NOTE                            = 1;
    public static final int    STORAGE_ID                             = 2;
    public static final int    QUOTA_ID                               = 3;
    public static final int    AUTH_ERROR_ID                          = 4;
    public static final int    EXPORT_RES_ID                          = 5;
    public static final int    DOWNLOAD_RES_ID                        = 6;
    public static final int    PREMIUM_CHANGE_ID                      = 7;
    public static final int    PURCHASE_ID                            = 8;
    public static final int    VERSION_UNSUPPORTED_ID                 = 9;
    public static final int    VERSION_WIDGET_APP_ID                  = 10;
    public static final int    BAD_INSTALL_ID                         = 11;
    public static final int    DATABASE_CORRUPTED_ID                  = 11;
    public static final int    SUPPORT_TICKET_ID                      = 12;
    public static final int    USER_INACTIVE                          = 13;
    public static final int    AUTH_ERROR_WITH_MSG                    = 14;
    public static final int    NOTE_SIZE_ID                           = 15;
    public static final int    ONBOARDING_COMEBACK                    = 16;
    public static final int    REENGAGEMENT                           = 18;
    public static final int    NEW_CHAT_MESSAGE                       = 19;
    public static final int    MESSAGE_SEND_PENDING                   = 20;
    public static final int    MESSAGE_SEND_FAIL                      = 21;
    public static final int    WELCOME_CAMERA                         = 23;
    public static final int    PREMIUM_ENDED                          = 27;
    public static final int    PLUS_ENDED                             = 28;
    public static final int    PREMIUM_ENDING                         = 29;
    public static final int    PLUS_ENDING                            = 30;
    public static final int    PREMIUM_EXTENDED                       = 31;
    public static final int    PLUS_EXTENDED                          = 32;
    public static final int    PRO_ENDED                              = 33;
    public static final int    PRO_ENDING                             = 34;
    public static final int    SUBSCRIPTION_REMINDER                  = 37;
    public static final int    NEVER_REGISTERED                       = 38;
    public static final int    OFFLINE_NOTEBOOKS_UPSELL_REMINDER      = 39;
    public static final int    MESSAGE_NOTIFICATION                   = 40;
    public static final int    NEW_NOTE_NOTIFICATION                  = 51;
    public static final int    NOTEBOOK_RENAME_FAILED                 = 77;
    public static final int    FORE_GROUND_SERVICE_NOTIFICATION       = 78;
    public static final int    FOREGROUND_SERVICE_ZY_READER           = 79;
    public static final int    FOREGROUND_SERVICE_XG_PUSH             = 80;
    public static final int    C2T_EXPORT_RESULT                      = 81;

    /**
     * Same 500 ms value that notifyMultiProgress uses as the minimum gap between accepted progress
     * updates.
     */
    public static final int    MULTI_PROGRESS_INTERVAL                = 500;

    /**
     * Bundle key for the notification id in delayed-job extras. The two builder methods below
     * write it, and findDelayedNotificationJob and NotificationJob read it with a default of -1.
     */
    public final static String NOTIFICATION_ID                = "notification_id";
    /**
     * Tag on every request made by getDelayedNotificationRequestBuilder.
     * findDelayedNotificationJob only searches requests with this tag.
     */
    public final static String JOB_TAG = "NotificationUtil.NotificationJob";

    public static final boolean USE_CUSTOM_NOTIFICATION_TEMPLATE = true;

    /**
     * Width of each account's id block in getNotificationIdWithAccount. For example, user 7 with
     * id 3 gets 7 * 1000 + 3 = 7003.
     */
    public static final int MAX_NOTIFICATION_ID = 1000;

    public static final Logger LOGGER = Logger.getLogger("NotificationUtil");

    /**
     * Maps a reminder notification id to the Bundle holding the request codes of its clear, done
     * and delay PendingIntents. cancelPendingIntent reads and removes entries only while holding
     * this map's monitor.
     */
    public final static HashMap<Integer, Bundle> PENDING_INTENT_MAP = new HashMap<Integer, Bundle>();

    /**
     * Time of the last accepted notifyMultiProgress update. One value is shared by every id, so an
     * update for one id that comes within 500 ms of an update for another id is skipped too.
     */
    public static long mLastUpdateTime = 0L;

    public static void enableNewNoteNotification(Context context, boolean isNotificationOn) {
    }

    public static final boolean isNotificationWidgetSupported() {
        return true;
    }


    /**
     * Returns true if the quick note notification is enabled in settings.
     */
    public static boolean isNotificationWidgetEnabled() {
        return Pref.QUICK_NOTE_NOTIFICATION.getValue();
    }

    public static void enableNewNoteNotificationIfRequired(Context context) {
        // The notification is on only when an account is logged in and the quick note preference
        // is set. Logged out always gives false, whatever the preference says.
        boolean isNotificationOn = Global.accountManager().isLoggedIn();

        isNotificationOn = isNotificationOn && isNotificationWidgetEnabled();
        enableNewNoteNotification(context, isNotificationOn);
    }


    /**
     * dispatches local broadcast event indicating that a user is no
     * longer logged in.
     */

    public static void dispatchAuthErrorLocalBroadcast(@NonNull final String caller, @Nullable final Context context, final AppAccount account) {
        // The send is scheduled 400 ms later on ThreadUtil. A null context is therefore only
        // detected when the runnable runs, and then it is logged as a warning instead of throwing.
        LOGGER.debug("dispatchAuthErrorLocalBroadcast - caller = " + caller);
        ThreadUtil.runAfterDelay(400L, true, new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    // The account is stored on the intent so that receivers of the
                    // "AuthErrorBroadcastId" action can tell which account failed.
                    // LocalBroadcastManager delivers only inside this process.
                    Intent intent = new Intent("AuthErrorBroadcastId");
                    Global.accountManager().putAccount(intent, account);
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(intent);
                } else {
                    LOGGER.warn("dispatchAuthErrorLocalBroadcast - context is null; unable to send broadcast");
                }
            }
        });
    }

    public static void notifyAuthError(Context context, AppAccount account) {
        LOGGER.debug("notifyAuthError/AUTH_ERROR_ID - called " + SystemUtils.getCurrentStackTraceAsString(4, true));

        // No broadcast is sent for an account whose user logged out on purpose, so a deliberate
        // logout does not raise an auth error.
        if (Login.getInstance().hasUserLoggedOutWillingly(account.getUserId())) {
            LOGGER.debug("notifyAuthError/AUTH_ERROR_ID - User logged out willingly. Do not notify.");
            return;
        }

        Intent intent = new Intent(context, LandingActivityV7.class);
        intent.putExtra("reauth", true);
        intent.setAction("com.obnevio.everconnection.action.DUMMY_ACTION");
        final String tickerText = context.getString(R.string.notification_auth_error_title);
        final String messageText = context.getString(R.string.notification_auth_error_msg);

        // The local broadcast is the only delivery path here; no status-bar notification is
        // posted.
        dispatchAuthErrorLocalBroadcast("notifyAuthError", context, account);
    }


    /**
     * Sends the same delayed auth-error broadcast as notifyAuthError, but without the
     * willing-logout check, so a server-side revocation is reported even after a deliberate
     * logout.
     */
    public static void notifyAuthRevokedFromServer(Context context, AppAccount account, String errorCode) {

        LOGGER.debug("notifyAuthRevokedFromServer/AUTH_ERROR_WITH_MSG - called");

        final String tickerText = context.getString(R.string.invalid_auth_password_expired_non_en);
        final String messageText = context.getString(R.string.invalid_auth_password_expired);

        Intent intent = new Intent(context, LandingActivityV7.class);
        intent.putExtra("reauth", true);
        intent.setAction("com.obnevio.everconnection.action.DUMMY_ACTION");

        dispatchAuthErrorLocalBroadcast("notifyAuthRevokedFromServer", context, account);
    }

    /**
     * Logs that the available data storage space is too low.
     *
     * @param context
     */
    public static void notifyInsufficientStorage(Context context) {

        // Only logs the available data size, in bytes, at error level; nothing is shown to the
        // user.
        long availableEvernoteDataMemorySize = MemoryStatus.getAvailableEvernoteDataMemorySize();

        LOGGER.error("notifyInsufficientStorage() - warn that data space is too low.  " + "space=" + availableEvernoteDataMemorySize);
    }

    public static void notifyVersionUnsupported(Context context) {

    }

    /**
     * Posts an error-channel notification whose body comes from getMemorySizeString. The content
     * intent is a broadcast with the dummy action and request code 0.
     */
    public static void notifyInsufficientStorageSpace(Context context) {
        final String title = context.getString(R.string.notification_insufficient_storage_title);
        CharSequence message = getMemorySizeString(context);
        final NotificationManager nm = SystemService.notificationManager(context);

        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("com.obnevio.everconnection.action.DUMMY_ACTION"), CompatUtils.compatMutableFlag(0, true));

        Notification notification = new ENNotificationsBuilder(context)
                .setToErrorChannel()
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pi)
                .setSmallIcon(R.drawable.ic_notification_normal)
                .setWhen(System.currentTimeMillis())
                .setLights(Color.GREEN, 300, 1000)
                .setAutoCancel(true)
                .build();

        // ORs FLAG_SHOW_LIGHTS into the flags the builder produced, so none of the earlier flags
        // are cleared.
        notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;

        // STORAGE_ID is posted as is, without the account offset, so one storage notice is shared
        // by all accounts and each call replaces the last.
        nm.notify(NotificationUtil.STORAGE_ID, notification);
    }

    /**
     * Converts byte counts to MB by dividing by 1048576 (2^20). The total switches to GB once it
     * is above 1024 MB. For example, a total of 3221225472 bytes is 3072 MB, which becomes 3.0 GB,
     * and 524288000 bytes available is 500 MB, giving "500 MB out of 3.00 GB available." with the
     * fallback format.
     */
    public static CharSequence getMemorySizeString(Context context) {
        try {
            long evernoteDataMemorySize = MemoryStatus.getTotalEvernoteDataMemorySize();
            // Float division keeps the fraction that the GB branch prints with two decimals.
            float ds = evernoteDataMemorySize / 1048576f;
            boolean gt = false;
            // The test is strictly greater than, so a total of exactly 1024 MB stays in the MB
            // branch and prints 1024.
            if (ds > 1024.0) {
                ds /= 1024.0f;
                gt = true;
            }

            long availableEvernoteDataMemorySize = MemoryStatus.getAvailableEvernoteDataMemorySize();
            // Integer division truncates, so 1572863 bytes becomes 1 MB.
            availableEvernoteDataMemorySize = availableEvernoteDataMemorySize / 1048576L;

            if (gt) {
                String message = context.getResources().getString(R.string.notification_insufficient_space_size_gb);
                if (message == null) {
                    // The fallback's %d takes the long available MB and %.2f takes the float total
                    // GB, in the same order as the arguments below.
                    message = "%d MB out of %.2f GB available.";
                }
                return String.format(message, availableEvernoteDataMemorySize, ds);
            } else {
                String message = context.getResources().getString(R.string.notification_insufficient_space_size_mb);
                if (message == null) {
                    message = "%d MB out of %d MB available.";
                }
                // The cast truncates the total, so 1023.9 MB is shown as 1023.
                return String.format(message, availableEvernoteDataMemorySize, (long) ds);
            }
        } catch (Exception e) {
            LOGGER.error("getMemorySizeString", e);
            return "";
        }
    }

    public static void notifyAttachmentsExported(Context context, boolean success, int numFiles, Uri resultUri) {

    }

    public static void notifyNotebookUploadFailure(Context context, AppAccount account, String filename, String notebookGuid, int msgResId) {
        LOGGER.info("notifyNotebookUploadFailure()::notebookGuid=" + notebookGuid);
    }

    /**
     * Instance method, unlike the rest of the class, so it needs a NotificationUtil object. It
     * only logs the notebook guid.
     */
    public void notifyWorkspaceUploadFailure(AppAccount account, Exception e, String notebookGuid, String filename) {
        LOGGER.info("notifyWorkspaceUploadFailure()::notebookGuid=" + notebookGuid);
    }

    public static void notifyUploadFailed(@NonNull final AppAccount account, final Context context, final String filename, final String noteGuid, String linkedNotebookGuid) {
        // Delegates with a null notebook guid.
        notifyUploadFailed(account, context, filename, noteGuid, linkedNotebookGuid, null);

    }

    public static void notifyUploadFailed(@NonNull final AppAccount account, Context context, final String filename, final String noteGuid, String linkedNotebookGuid, final String nbGuid) {

        LOGGER.info("notifyUpload()::noteGuid=" + noteGuid + "::linkedNotebookGuid=" + linkedNotebookGuid);

    }

    public static void notifyNoteSizeExceeded(Context context, AppAccount account) {
        String title = context.getString(R.string.notification_note_size_title);
        final Intent maxNoteSizeIntent;
        // Only users below Premium go further: the upsell entry point is logged and a tier
        // carousel intent is prepared. Premium-or-better accounts get nothing.
        if (!account.info().isUserPremiumOrBetter()) {
            ActionTracker.logEntryPoint(context, "notifyNoteSizeExceeded", "action.tracker.upgrade_to_premium");
            final String message = context.getString(R.string.notification_note_size_msg);

            // Plus users ask for an upgrade starting from PREMIUM. For everyone else upgradeFrom
            // is null and shouldUpgrade is false.
            final boolean shouldUpgrade = account.info().isUserPlus();
            final ServiceLevel upgradeFrom = shouldUpgrade ? ServiceLevel.PREMIUM : null;
            final String trackerTag = "ctxt_note_size_exceeded_notification";
            maxNoteSizeIntent = TierCarouselActivity.generateIntent(account, context, shouldUpgrade, upgradeFrom, trackerTag);
            maxNoteSizeIntent.setAction("com.obnevio.everconnection.action.DUMMY_ACTION");
        }
    }

    public static void notifyPurchaseFail(Context context, AppAccount account, Exception exception) {
        final String title;
        final String text;
        if (exception instanceof ENPurchaseServiceException) {
            ENPurchaseServiceException enPurchaseServiceException = (ENPurchaseServiceException) exception;

            // ALREADY_PREMIUM and PREMIUM_PENDING return right after choosing their strings. Only
            // other error codes, and exceptions that are not ENPurchaseServiceException, go on to
            // build the carousel intent.
            switch (enPurchaseServiceException.getErrorCode()) {
                case ALREADY_PREMIUM:
                    title = context.getString(R.string.already_premium_title);
                    text = context.getString(R.string.already_premium_text);
                    return;

                case PREMIUM_PENDING:
                    title = context.getString(R.string.billing_incomplete_title);
                    text = context.getString(R.string.billing_incomplete_msg);
                    return;

                default:
                    title = context.getString(R.string.purchase_fail_title);
                    text = context.getString(R.string.purchase_fail_text);
                    break;
            }
        } else {
            title = context.getString(R.string.purchase_fail_title);
            text = context.getString(R.string.purchase_fail_text);
        }

        // A null account is accepted here and treated as not Plus, so shouldUpgrade is false and
        // upgradeFrom is null.
        boolean shouldUpgrade = account != null ? account.info().isUserPlus() : false;
        final ServiceLevel upgradeFrom = shouldUpgrade ? ServiceLevel.PREMIUM : null;
        final String trackerTag = "ctxt_purchase_failed_notification";
        final Intent intent = TierCarouselActivity.generateIntent(account, context, shouldUpgrade, upgradeFrom, trackerTag);
        intent.setAction("com.obnevio.everconnection.action.DUMMY_ACTION");

    }

    /**
     * Sends a "saw_upsell" event under the upgrade category with the given context tag. Both
     * subscription builders call it while they build, before any notification is posted.
     */
    public static void trackSawUpsell(String contextTag) {
        GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(),
                "saw_upsell",
                contextTag);
    }

    public static void notifyPromoSuccess(Context context, AppAccount account, ServiceLevel upsellLevel) {

    }

    public static void notifyOnboardingComeback(AppAccount account, Context context, boolean immediately, long delay) {

    }

    public static void showOnboardingComebackNotification(AppAccount account, Context context, boolean immediately) {

    }

    public static void cancelOnboardingComeback(AppAccount account) {
        // findDelayedNotificationJob returns the first match, so only one ONBOARDING_COMEBACK
        // request for this account is cancelled per call.
        JobRequest request = findDelayedNotificationJob(ONBOARDING_COMEBACK, account);
        if (request != null) {
            JobManager.instance().cancel(request.getJobId());
        }
    }

    public static void notifySubscriptionExtended(Context context, AppAccount account, ServiceLevel serviceLevel) {

    }

    public static void notifyRenameNotebookFailed(Context context, AppAccount account, String notebookGuid, String oldName, String newName) {

    }

    public static void notifyQuota(Context context, AppAccount account, int nearQuotaPercent, int quota, ServiceLevel serviceLevel) {
        // Business accounts and the BUSINESS level return here, and PREMIUM returns after the
        // title is built. Only the remaining levels reach the upgrade intent.
        if (serviceLevel == ServiceLevel.BUSINESS) {
            return;
        }

        if (account.info().isUserBusiness()) {
            LOGGER.warn("notifyQuota(): user is business, returning..");
            return;
        }

        final String title;
        final Intent maxQuotaNoticeIntent;

        final String msg2;
        // The percentage is passed as a string format argument to the title resource.
        title = context.getString(R.string.notification_over_quota_title, Integer.toString(nearQuotaPercent));

        if (serviceLevel == ServiceLevel.PREMIUM) {
            return;
        }

        // typical out-of-quota, upgrade to Premium
        final String promoCode = PayWallDiscountManager.INSTANCE.getPromoCode("paywall_discount_quota");
        final String discountText = PayWallDiscountManager.INSTANCE.getDiscountText("paywall_discount_quota");
        ActionTracker.logEntryPoint(context, "notifyToIncreaseQuota", "action.tracker.upgrade_to_premium");

        msg2 = context.getString(R.string.notification_over_quota_msg);

        final boolean shouldUpgrade = true;
        final ServiceLevel upgradeFrom = ServiceLevel.PREMIUM;
        // A non-empty promo code becomes the tracker tag. Otherwise the quota is appended to a
        // fixed prefix; for example, quota 90 gives "ctxt_nearquota_notification_over90".
        final String trackerTag = !TextUtils.isEmpty(promoCode)
                ? promoCode
                : "ctxt_nearquota_notification_over" + quota;
        maxQuotaNoticeIntent = TierCarouselActivity.generateIntent(account, context, shouldUpgrade, upgradeFrom, trackerTag);
        // Marks QUOTA_LEVEL as the feature to highlight when the carousel opens.
        TierCarouselActivity.addHighlightedFeatureToIntent(maxQuotaNoticeIntent, "QUOTA_LEVEL");

        maxQuotaNoticeIntent.setAction("com.obnevio.everconnection.action.DUMMY_ACTION");
    }

    public static void notifyUserInactive(Context context, AppAccount account) {

    }

    public static void notifyStatus(Context context, AppAccount account, int id, final Notification notification) {
        final NotificationManager nm = SystemService.notificationManager(context);
        // The intents are rerouted before notify, because NotificationManager posts the
        // Notification as it is at the moment of the call. Both steps use the account-offset id,
        // so the dismiss data matches the id that was posted.
        rerouteNotificationIntents(context, account, getNotificationIdWithAccount(account, id), notification);
        nm.notify(getNotificationIdWithAccount(account, id), notification);
    }

    /**
     * Replaces the delete intent, and the content intent if there is one, with broadcasts to
     * MessageReceiver under the NOTIFICATION_ACTION action, so the receiver sees dismissals and
     * taps. The id is placed in the intent data, because PendingIntent matching compares data but
     * not extras; for example, id 7003 gives "dismiss:7003".
     */
    public static void rerouteNotificationIntents(Context context, AppAccount account, int id, Notification notification) {
        final Intent rerouteIntent = new Intent(context, MessageReceiver.class);
        rerouteIntent.setAction("com.obnevio.everconnection.action.NOTIFICATION_ACTION");
        rerouteIntent.setData(Uri.parse("dismiss:" + id));
        Global.accountManager().putAccount(rerouteIntent, account);
        // The dismiss PendingIntent is requested first, while the data is still "dismiss:<id>".
        // After that the same Intent object is reused for the tap path.
        notification.deleteIntent = PendingIntent.getBroadcast(context, 0, rerouteIntent, CompatUtils.compatMutableFlag(0, true));

        // route taps through MessageReceiver, carrying the original content intent
        final PendingIntent contentIntent = notification.contentIntent;
        if (contentIntent != null) {
            // The original content intent travels as the CONTENT_TAP extra, so MessageReceiver can
            // still fire it after handling the tap.
            rerouteIntent.putExtra("CONTENT_TAP", contentIntent);
            // Data such as "content:7003#<current millis>" differs on every call. An earlier
            // content PendingIntent with stale CONTENT_TAP extras is therefore not matched and
            // reused under flag 0.
            rerouteIntent.setData(Uri.fromParts("content", Integer.toString(id), Long.toString(System.currentTimeMillis())));
            notification.contentIntent = PendingIntent.getBroadcast(context, 0, rerouteIntent, CompatUtils.compatMutableFlag(0, true));
        }
    }

    public static void notifyMultiProgress(Context context, int id, CharSequence notifyTitle, int iconResId, int current, int total, int size, int sizeTotal) {

        long curTime = System.currentTimeMillis();
        // Calls that come within 500 ms of the last accepted one are dropped completely, whatever
        // their counts, including one that carries the final counts.
        if (curTime - mLastUpdateTime < 500) {
            return;
        }
        mLastUpdateTime = curTime;

        final String messageFormat;
        RemoteViews remoteView;

        final NotificationManager nm = SystemService.notificationManager(context);

        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("com.obnevio.everconnection.action.DUMMY_ACTION"), CompatUtils.compatMutableFlag(0, true));
        // A plain Notification with a custom contentView is used instead of
        // ENNotificationsBuilder. It is posted under the raw id, without the account offset.
        final Notification notification = new Notification();
        notification.contentIntent = pi;
        notification.icon = iconResId;
        notification.tickerText = notifyTitle;
        notification.when = System.currentTimeMillis();
        // EXPORT_RES_ID and unknown ids share the plain progress layout. DOWNLOAD_RES_ID uses the
        // subtask layout with its own message string.
        switch (id) {
            case NotificationUtil.EXPORT_RES_ID: {
                remoteView = new RemoteViews(context.getPackageName(), R.layout.status_bar_multi_progress);
                messageFormat = context.getString(R.string.multi_save);
            }
            break;
            case NotificationUtil.DOWNLOAD_RES_ID: {
                remoteView = new RemoteViews(context.getPackageName(), R.layout.status_bar_multi_progress_subtask);
                messageFormat = context.getString(R.string.multi_download);
            }
            break;
            default:
                remoteView = new RemoteViews(context.getPackageName(), R.layout.status_bar_multi_progress);
                messageFormat = context.getString(R.string.multi_generic);
                break;
        }
        // fill in the current and total counts
        final String message = messageFormat.replace("%1$s", String.valueOf(current)).replace("%2$s", String.valueOf(total));
        remoteView.setTextViewText(com.radaee.R.id.title, notifyTitle);
        remoteView.setTextViewText(com.radaee.R.id.text, message);
        remoteView.setTextViewText(R.id.progress_text, MemoryStatus.formatSize(size) + " / " + MemoryStatus.formatSize(sizeTotal));
        // The bar tracks bytes (size of sizeTotal), while the text above tracks item counts. For
        // example, 2 MB of 8 MB fills a quarter of the bar while the text may read 3 of 10.
        remoteView.setProgressBar(R.id.progress_bar, sizeTotal, size, false);
        notification.contentView = remoteView;
        nm.notify(id, notification);
    }

    public static Notification buildSubscriptionEnding(AppAccount account, Context context, ServiceLevel level) {
        // Returns null for auto-incentive accounts, so callers must check for null before posting.
        if (account.info().getIsAutoIncentive()) {
            return null;
        } else {
            // Any level other than PRO or PREMIUM, including PLUS, falls through to the Plus tag
            // and the Plus text.
            String trackerTag = (level == ServiceLevel.PRO) ? "ctxt_professionalChurn_notification_expiring" : (level == ServiceLevel.PREMIUM) ? "ctxt_premiumChurn_notification_expiring" : "ctxt_plusChurn_notification_expiring";
            Intent intent = TierCarouselActivity.generateIntent(account, context, true, level, trackerTag);

            String title = context.getString(R.string.notify_subscription_ending_title);
            String desc = (level == ServiceLevel.PRO) ? context.getString(R.string.notify_pro_ending_text) : (level == ServiceLevel.PREMIUM) ? context.getString(R.string.notify_premium_ending_text) : context.getString(R.string.notify_plus_ending_text);

            // The upsell view is tracked here while building, so it is counted even if the caller
            // never posts the result.
            trackSawUpsell(trackerTag);

            return new ENNotificationsBuilder(context).setActivity(intent).setContentTitle(title).setContentText(desc).build();
        }
    }

    public static Notification buildSubscriptionEnded(AppAccount account, Context context, ServiceLevel level) {
        // Returns null for BASIC; every other level gets a downgrade notice, chosen with the same
        // PRO, PREMIUM, otherwise Plus rule as buildSubscriptionEnding.
        if (level == ServiceLevel.BASIC) {
            return null;
        } else {
            String trackerTag = (level == ServiceLevel.PRO) ? "ctxt_professionalChurn_notification_expired" : (level == ServiceLevel.PREMIUM) ? "ctxt_premiumChurn_notification_expired" : "ctxt_plusChurn_notification_expired";
            Intent intent = TierCarouselActivity.generateIntent(account, context, true, level, trackerTag);

            String title = context.getString(R.string.subscription_downgrade_title);

            String desc = (level == ServiceLevel.PRO) ? context.getString(R.string.pro_downgrade_text) : (level == ServiceLevel.PREMIUM) ? context.getString(R.string.premium_downgrade_text) : context.getString(R.string.plus_downgrade_text);

            trackSawUpsell(trackerTag);

            return new ENNotificationsBuilder(context).setActivity(intent).setContentTitle(title).setContentText(desc).build();
        }
    }

    public static Single<String> prefixContextBasedOnNoteGuid(@NonNull AppAccount account, @NonNull final String guid, String defaultPrefix) {
        // With a single account the default prefix is returned as is, through Single.just. It
        // skips observeOn, so it is emitted on the subscribing thread.
        if (!Global.accountManager().hasMultipleAccounts()) {
            return Single.just(defaultPrefix);
        }
        // With several accounts, the account with the best permissions on the note is mapped to
        // its user-context string and wrapped, for example "[Work] ". The result is delivered on
        // the main thread.
        return PermissionsHelper.emitAccountWithBestPermissions(guid, account)
                .map(AppAccountManagerUtil.USER_CONTEXT_STRING_MAPPER)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String userContext) throws Exception {
                        return "[" + userContext + "] ";
                    }
                })
                .onErrorReturn(new Function<Throwable, String>() {
                    @Override
                    public String apply(Throwable throwable) throws Exception {
                        LOGGER.error("couldn't find account for note guid " + guid, throwable);
                        // On failure the prefix is empty, not defaultPrefix.
                        return "";
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<String> prefixContextBasedOnNotebookGuid(@NonNull final String nbGuid, String defaultPrefix) {
        if (!Global.accountManager().hasMultipleAccounts()) {
            return Single.just(defaultPrefix);
        }
        // Looks up the owning account through the default account's notebook helper. firstOrError
        // fails on an empty stream, and that failure becomes an empty prefix below.
        return Global.defaultAccount().notebooks().getAccountFromNotebookGuid(nbGuid).firstOrError()
                .map(AppAccountManagerUtil.USER_CONTEXT_STRING_MAPPER)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String userContext) throws Exception {
                        return "[" + userContext + "] ";
                    }
                })
                .onErrorReturn(new Function<Throwable, String>() {
                    @Override
                    public String apply(Throwable throwable) throws Exception {
                        LOGGER.error("couldn't find account for notebook guid " + nbGuid, throwable);
                        return "";
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }


    //region Reminders

    public static boolean notifyReminders(
            @NonNull final AppAccount account, String guid, String linkedNotebookGuid, Date timestamp, boolean isLinked,
            boolean skipTitle) {
        // Same as the full overload with forceNotification set to false.
        return notifyReminders(account, guid, linkedNotebookGuid, timestamp, isLinked, skipTitle, false);
    }

    /**
     * Reminder notifications are not issued; always returns false.
     */
    public static boolean notifyReminders(
            @NonNull final AppAccount account, String guid, String linkedNotebookGuid, Date timestamp, boolean isLinked,
            boolean skipTitle, boolean forceNotification) {
        return false;
    }

    /**
     * Wraps an explicit ReminderService intent, flagged for a one-hour delay, in a broadcast from
     * StartReminderServiceReceiver.createIntent. pendingId is the request code, so the cancel
     * methods can find this PendingIntent again with FLAG_NO_CREATE, which returns null when none
     * exists.
     */
    public static PendingIntent getReminderDelayPendingIntent(@NonNull AppAccount account, String guid, String linkedNotebookGuid, int pendingId, int flag, @Nullable Bundle extra) {
        final Intent reminderIntent = new Intent(Evernote.getEvernoteApplicationContext(), ReminderService.class);
        Global.accountManager().putAccount(reminderIntent, account);
        reminderIntent.putExtra("REMINDER_USER_DELAY_ONE_HOUR", true);
        reminderIntent.putExtra("EXTRA_REMINDER_NOTE_GUID", guid);
        reminderIntent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNotebookGuid);
        // Extras do not take part in PendingIntent matching, so the cancel paths can pass a null
        // bundle and still find an intent that was created with one. Missing boolean flags in the
        // bundle default to false.
        if (extra != null) {
            reminderIntent.putExtra("EXTRA_REMINDER_PENDING_INTENT_IDS", extra);
            boolean isFirstFleReminder = extra.getBoolean("EXTRA_IS_FLE_FIRST_REMINDER", false);
            reminderIntent.putExtra("EXTRA_IS_FLE_FIRST_REMINDER", isFirstFleReminder);
            boolean isLocationReminder = extra.getBoolean("EXTRA_REMINDER_TYPE_FLAG");
            reminderIntent.putExtra("EXTRA_REMINDER_TYPE_FLAG", isLocationReminder);
        }

        final Intent startIntent = ReminderService.StartReminderServiceReceiver.createIntent(reminderIntent);
        return PendingIntent.getBroadcast(
                Evernote.getEvernoteApplicationContext(),
                pendingId,
                startIntent,
                CompatUtils.compatMutableFlag(flag, true));
    }

    /**
     * Same pattern as the delay builder, but flagged REMINDER_USER_SHOW_NOTE. cancelPendingIntent
     * and the cancel methods use this intent under the reminder id to tell whether a reminder is
     * still scheduled.
     */
    public static PendingIntent getReminderShowPendingIntent(@NonNull AppAccount account, String guid, String linkedNotebookGuid, int pendingId, int flag, @Nullable Bundle extra) {
        final Intent reminderIntent = new Intent(Evernote.getEvernoteApplicationContext(), ReminderService.class);
        Global.accountManager().putAccount(reminderIntent, account);
        reminderIntent.putExtra("REMINDER_USER_SHOW_NOTE", true);
        reminderIntent.putExtra("EXTRA_REMINDER_NOTE_GUID", guid);
        reminderIntent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNotebookGuid);
        if (extra != null) {
            reminderIntent.putExtra("EXTRA_REMINDER_PENDING_INTENT_IDS", extra);
            boolean isLocationReminder = extra.getBoolean("EXTRA_IS_FLE_FIRST_REMINDER", false);
            reminderIntent.putExtra("EXTRA_IS_FLE_FIRST_REMINDER", isLocationReminder);
            boolean isSnoozeReminder = extra.getBoolean("EXTRA_REMINDER_TYPE_FLAG");
            reminderIntent.putExtra("EXTRA_REMINDER_TYPE_FLAG", isSnoozeReminder);
        }
        final Intent startIntent = ReminderService.StartReminderServiceReceiver.createIntent(reminderIntent);

        return PendingIntent.getBroadcast(
                Evernote.getEvernoteApplicationContext(),
                pendingId,
                startIntent,
                CompatUtils.compatMutableFlag(flag, true));
    }

    /**
     * Unlike the other three builders, the inner intent has no ReminderService component; only the
     * cleared flag, account, guids and optional bundle are set before wrapping.
     */
    public static PendingIntent getReminderClearPendingIntent(@NonNull AppAccount account, String guid, String linkedNotebookGuid, int pendingId, int flag, @Nullable Bundle extra) {
        final Intent reminderIntent = new Intent();
        reminderIntent.putExtra("REMINDER_USER_CLEARED_NOTIFICATION", true);
        Global.accountManager().putAccount(reminderIntent, account);
        reminderIntent.putExtra("EXTRA_REMINDER_NOTE_GUID", guid);
        reminderIntent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNotebookGuid);
        if (extra != null) {
            reminderIntent.putExtra("EXTRA_REMINDER_PENDING_INTENT_IDS", extra);
            boolean isLocationReminder = extra.getBoolean("EXTRA_IS_FLE_FIRST_REMINDER", false);
            reminderIntent.putExtra("EXTRA_IS_FLE_FIRST_REMINDER", isLocationReminder);
            boolean isSnoozeReminder = extra.getBoolean("EXTRA_REMINDER_TYPE_FLAG");
            reminderIntent.putExtra("EXTRA_REMINDER_TYPE_FLAG", isSnoozeReminder);
        }
        final Intent startIntent = ReminderService.StartReminderServiceReceiver.createIntent(reminderIntent);

        return PendingIntent.getBroadcast(Evernote.getEvernoteApplicationContext(), pendingId, startIntent, CompatUtils.compatMutableFlag(flag, true));
    }

    /**
     * Same pattern as the show and delay builders, flagged REMINDER_USER_CLICKED_DONE. Its request
     * code is looked up under EXTRA_REMINDER_DONE_PENDING_INTENT_ID when cancelling.
     */
    public static PendingIntent getReminderDonePendingIntent(@NonNull AppAccount account, String guid, String linkedNotebookGuid, int pendingId, int flag, @Nullable Bundle extra) {

        final Intent reminderIntent = new Intent(Evernote.getEvernoteApplicationContext(), ReminderService.class);
        Global.accountManager().putAccount(reminderIntent, account);
        reminderIntent.putExtra("REMINDER_USER_CLICKED_DONE", true);
        reminderIntent.putExtra("EXTRA_REMINDER_NOTE_GUID", guid);
        reminderIntent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNotebookGuid);
        if (extra != null) {
            reminderIntent.putExtra("EXTRA_REMINDER_PENDING_INTENT_IDS", extra);
            boolean isLocationReminder = extra.getBoolean("EXTRA_IS_FLE_FIRST_REMINDER", false);
            reminderIntent.putExtra("EXTRA_IS_FLE_FIRST_REMINDER", isLocationReminder);
            boolean isSnoozeReminder = extra.getBoolean("EXTRA_REMINDER_TYPE_FLAG");
            reminderIntent.putExtra("EXTRA_REMINDER_TYPE_FLAG", isSnoozeReminder);
        }

        final Intent startIntent = ReminderService.StartReminderServiceReceiver.createIntent(reminderIntent);

        return PendingIntent.getBroadcast(
                Evernote.getEvernoteApplicationContext(),
                pendingId,
                startIntent,
                CompatUtils.compatMutableFlag(flag, true));
    }

    public static int getNotificationIdWithAccount(AppAccount account, int id) {
        // Ids above 1000 are passed to SystemUtils.throwExceptionIfInternalBuild as an
        // IllegalArgumentException, then reduced modulo 1000; for example, 1005 becomes 5. An id
        // of exactly 1000 is not reduced.
        if (id > MAX_NOTIFICATION_ID) {
            SystemUtils.throwExceptionIfInternalBuild(new IllegalArgumentException("must not have ids more than max: " + MAX_NOTIFICATION_ID));
            id %= MAX_NOTIFICATION_ID;
        }

        // A null account leaves the id without an offset. Otherwise user 42 with id 5 gives 42005.
        if (account != null) {
            id += account.getUserId() * MAX_NOTIFICATION_ID;
        }

        return id;
    }

    public static String getNotificationTitle(AppAccount account, String guid, boolean isLinked, boolean skipTitle) {
        String title = null;
        // Returns null both when skipTitle is set and when the note row cannot be loaded, so
        // callers cannot tell the two cases apart.
        if (!skipTitle) {
            if (!isLinked) {
                NotesHelper localNotesHelper = new NotesHelper(account);
                final Uri uri = EvernoteContract.Notes.CONTENT_URI_ACTIVE.buildUpon().appendEncodedPath(guid).build();
                // The helper is created for a single-note URI built from the guid. A failed list
                // creation drops out before getTitle, so clean only runs after a successful
                // createList.
                if (!localNotesHelper.createList(uri)) {
                    LOGGER.info("notifyReminders::could not get note information,dropping notification");
                    return null;
                }
                try {
                    // Reads the title from row 0. The finally block releases the helper even if
                    // getTitle throws.
                    title = localNotesHelper.getTitle(0);
                } finally {
                    localNotesHelper.clean();
                }
            } else {
                LinkedNotesHelper linkedNotesHelper = new LinkedNotesHelper(account);
                final Uri uri = EvernoteContract.LinkedNotes.CONTENT_URI.
                        buildUpon().appendEncodedPath(guid).build();
                if (!linkedNotesHelper.createList(uri)) {
                    LOGGER.info("notifyReminders::could not get note information,,dropping notification");
                    return null;
                }
                try {
                    title = linkedNotesHelper.getTitle(0);
                } finally {
                    linkedNotesHelper.clean();
                }
            }
        }

        return title;
    }

    /**
     * Removes the id's map entry. When no bundle is passed, the removed entry supplies the request
     * codes. Then it cancels the show intent at request code id and, from the bundle, the clear,
     * done and delay intents, where -1 means the code is absent.
     */
    public static void cancelPendingIntent(@NonNull AppAccount account, String guid, String linkedNotebookGuid, int id, Bundle reminderBundle) {
        if (reminderBundle == null) {
            synchronized (PENDING_INTENT_MAP) {
                reminderBundle = PENDING_INTENT_MAP.remove(id);
            }

        } else {
            synchronized (PENDING_INTENT_MAP) {
                PENDING_INTENT_MAP.remove(id);
            }
        }
        //cancel show reminder pending Intent
        PendingIntent reminderShowIntent = getReminderShowPendingIntent(account, guid, linkedNotebookGuid, id, PendingIntent.FLAG_NO_CREATE, null);
        if (reminderShowIntent != null) {
            reminderShowIntent.cancel();
            LOGGER.info("ReminderUtil:cancelPendingIntent:show cancelled for " + guid);
        }

        if (reminderBundle != null) {

            int clearId = reminderBundle.getInt("EXTRA_REMINDER_CLEAR_PENDING_INTENT_ID", -1);
            if (clearId != -1) {
                PendingIntent reminderClearIntent = getReminderClearPendingIntent(account, guid, linkedNotebookGuid, clearId, PendingIntent.FLAG_NO_CREATE, null);
                if (reminderClearIntent != null) {
                    reminderClearIntent.cancel();
                    LOGGER.info("ReminderUtil:cancelPendingIntent:clear cancelled for " + guid);
                }
            }
            //cancel done reminder pending Intent
            int doneId = reminderBundle.getInt("EXTRA_REMINDER_DONE_PENDING_INTENT_ID", -1);
            if (doneId != -1) {
                PendingIntent reminderDoneIntent = getReminderDonePendingIntent(account, guid, linkedNotebookGuid, doneId, PendingIntent.FLAG_NO_CREATE, null);
                if (reminderDoneIntent != null) {
                    reminderDoneIntent.cancel();
                    LOGGER.info("ReminderUtil:cancelPendingIntent:done cancelled for " + guid);
                }
            }

            // The delay intent is cancelled only for reminders whose bundle has
            // EXTRA_REMINDER_TYPE_FLAG set; the others never look up a delay request code.
            if (reminderBundle.getBoolean("EXTRA_REMINDER_TYPE_FLAG")) {
                //cancel delay reminder pending Intent
                int delayId = reminderBundle.getInt("EXTRA_REMINDER_TASK_DELAY_PENDING_INTENT_ID", -1);
                if (delayId != -1) {
                    PendingIntent reminderDelayIntent = getReminderDelayPendingIntent(account, guid, linkedNotebookGuid, delayId, PendingIntent.FLAG_NO_CREATE, null);
                    if (reminderDelayIntent != null) {
                        reminderDelayIntent.cancel();
                        LOGGER.info("ReminderUtil:cancelPendingIntent:delay cancelled for " + guid);
                    }
                }
            }

        }
    }

    public static void cancelReminderNotification(@NonNull AppAccount account, String guid, String linkedNotebookGuid, Bundle reminderBundle) {
        if (TextUtils.isEmpty(guid)) {
            return;
        }

        // guid.hashCode() is both the notification id and the show request code; it may be
        // negative. An empty or null guid has returned already, so nothing is cancelled for it.
        int notifyId = guid.hashCode();
        final PendingIntent pendingIntent = getReminderShowPendingIntent(account, guid, linkedNotebookGuid, notifyId, PendingIntent.FLAG_NO_CREATE, null);

        if (pendingIntent != null) {

            //we need to pass in the id hash to make the pending intent unique
            cancelPendingIntent(account, guid, linkedNotebookGuid, notifyId, reminderBundle);

        }
        //go get the notification manager and cancel it

        final NotificationManager nm = SystemService.notificationManager(Evernote.getEvernoteApplicationContext());
        // Cancels the status-bar entry even when no show PendingIntent was found. The raw hash is
        // used, without the account offset.
        nm.cancel(notifyId);


    }

    public static void cancelNotification(Context context, int notificationId) {
        final NotificationManager nm = SystemService.notificationManager(context);
        nm.cancel(notificationId);
    }

    public static void cancelDelayTaskNotification(@NonNull AppAccount account, String guid, String linkedNotebookGuid, Bundle bundle) {
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        int notifyId = guid.hashCode();
        // The lookup uses the delay builder at the guid hash, but cancelPendingIntent then cancels
        // the show intent at that hash and the delay intent only through the bundle's request
        // code.
        final PendingIntent pendingIntent = getReminderDelayPendingIntent(account, guid, linkedNotebookGuid, notifyId, PendingIntent.FLAG_NO_CREATE, null);
        if (pendingIntent != null) {
            //we need to pass in the id hash to make the pending intent unique
            cancelPendingIntent(account, guid, linkedNotebookGuid, notifyId, bundle);
        }
        //go get the notification manager and cancel it
        final NotificationManager nm = SystemService.notificationManager(Evernote.getEvernoteApplicationContext());
        nm.cancel(notifyId);


    }

    /**
     * Acts only when a show PendingIntent already exists for the guid hash: it cancels the pending
     * set, then calls notifyReminders with isLinked false and skipTitle true. Any exception, such
     * as a null guid, is logged instead of thrown.
     */
    public static void updateReminderNotification(@NonNull final AppAccount account, final String guid, final String linkedNotebookGuid, final Date time) {
        try {

            final PendingIntent pendingIntent = getReminderShowPendingIntent(account, guid, linkedNotebookGuid, guid.hashCode(), PendingIntent.FLAG_NO_CREATE, null);
            if (pendingIntent != null) {

                //cancel current pending Intent
                cancelPendingIntent(account, guid, linkedNotebookGuid, guid.hashCode(), null);

                //set new pending Intent
                notifyReminders(account, guid, linkedNotebookGuid, time, false, true);

            }

        } catch (Exception localException) {
            LOGGER.error("updateReminderNotification:", localException);
        }
    }


    public static void showNotification(final Context context, final int notificationId, final PersistableBundleCompat extras) {
        // The account stored in the job extras is used first; if it is missing, the default
        // account is used.
        AppAccount account = Global.accountManager().getAccount(extras);
        if (account == null) {
            account = Global.accountManager().getAccount();
        }

        int messageOrdinal;

        // Only MESSAGE_NOTIFICATION is handled; any other id, including the default -1, does
        // nothing.
        if (notificationId == MESSAGE_NOTIFICATION) {
            messageOrdinal = extras.getInt("notificationOrdinal", -1);
            if (messageOrdinal >= 0) {
                try {
                    // The stored ordinal indexes Messages.Notification.values(). An out-of-range
                    // ordinal throws, and the catch below logs it at debug level.
                    MessageManager.getInstance().showNotificationForced(account, Messages.Notification.values()[messageOrdinal]);
                } catch (Exception e) {
                    LOGGER.debug("Failed to show notification, ordinal " + messageOrdinal + " - " + e.toString());
                }
            }
        }
    }

    @Nullable
    public static JobRequest findDelayedNotificationJob(int notificationId, AppAccount account) {
        // Scans every request under JOB_TAG and returns the first match, or null. Requests without
        // extras are skipped.
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(JOB_TAG);
        for (JobRequest request : requests) {
            PersistableBundleCompat bundle = request.getExtras();
            if (bundle != null) {
                AppAccount requestAccount = Global.accountManager().getAccount(bundle);
                // A null account on either side matches any account. For example, passing a null
                // account finds the first job with the matching notification id from any user.
                if ((account == null || requestAccount == null || account.equals(requestAccount)) && bundle.getInt(NOTIFICATION_ID, -1) == notificationId) {
                    return request;
                }
            }

        }

        return null;
    }

    public static JobRequest.Builder getDelayedNotificationRequestBuilder(AppAccount account, PersistableBundleCompat bundle, int notificationId) {
        // Writes into the caller's bundle, changing it in place. The returned builder has only tag
        // and extras set, so the caller must add timing before scheduling.
        bundle.putInt(NOTIFICATION_ID, notificationId);
        Global.accountManager().putAccount(bundle, account);
        return new JobRequest.Builder(JOB_TAG).setExtras(bundle);
    }

    /**
     * Builds a fresh bundle with the same two keys that getDelayedNotificationRequestBuilder
     * writes, so findDelayedNotificationJob and NotificationJob can read either one.
     */
    public static PersistableBundleCompat getDelayedNotificationBundle(AppAccount account, int notificationId) {
        PersistableBundleCompat bundle = new PersistableBundleCompat();
        Global.accountManager().putAccount(bundle, account);
        bundle.putInt(NOTIFICATION_ID, notificationId);
        return bundle;
    }

    /**
     * Runs a scheduled delayed notification by passing the stored id and extras to
     * showNotification. It always returns SUCCESS, so the job library never retries, even when
     * nothing was shown.
     */
    public static class NotificationJob extends Job {
        @Override
        @NonNull
        public Result onRunJob(Params params) {
            PersistableBundleCompat bundle = params.getExtras();
            showNotification(getContext(), bundle.getInt(NOTIFICATION_ID, -1), bundle);
            return Result.SUCCESS;
        }
    }
}
