/*
 * Shows an offline-notebooks upsell notification when connectivity changes while a stored
 * preference flag is set and the account lacks the offline notebook feature.
 * setWantToShowNotifications stores that flag and registers or unregisters one shared receiver
 * instance for connectivity broadcasts. onReceive asks the producer mapped to
 * OFFLINE_NOTEBOOK_UPSELL_REMINDER whether to show, then hands the work to MessageManager.
 * Building the notification clears the flag and unregisters the receiver, so after one
 * notification is built, later connectivity changes show nothing until the flag is set again.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

public class OfflineNotebooksUpsellNotificationProducer extends BroadcastReceiver implements NotificationProducer {

    public static final Logger LOGGER = Logger.getLogger(OfflineNotebooksUpsellNotificationProducer.class);
    /**
     * Records whether the shared instance is currently registered, so registration is not repeated
     * and unregisterReceiver is only called on a registered receiver.
     */
    private static boolean sRegistered = false;
    private static OfflineNotebooksUpsellNotificationProducer sReceiverInstance;

    /**
     * Lazily creates the single receiver instance; register and unregister must be handed this
     * same object. It is synchronized so that two first calls cannot create two different
     * instances.
     */
    private static synchronized OfflineNotebooksUpsellNotificationProducer getReceiverInstance() {
        if (sReceiverInstance == null) {
            sReceiverInstance = new OfflineNotebooksUpsellNotificationProducer();
        }

        return sReceiverInstance;
    }

    public static void setWantToShowNotifications(boolean wantToShow) {
        // The preference is written before the receiver changes, so wantToShow reads the new value
        // on the next broadcast.
        Pref.OFFLINE_NOTEBOOKS_UPSELL_NOTIFICATIONS_REMINDER_SET.setValue(wantToShow);

        IntentFilter intentData = new IntentFilter();
        intentData.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        if (wantToShow) {
            if(!sRegistered) {
                // Registered on the application context, so the registration does not depend on
                // any activity's lifetime.
                Evernote.getEvernoteApplicationContext().registerReceiver(getReceiverInstance(), intentData);
            }
            sRegistered = true;
        } else {
            if(sRegistered) {
                Evernote.getEvernoteApplicationContext().unregisterReceiver(getReceiverInstance());
            }
            sRegistered = false;
        }
    }

    @Override
    public Notification buildNotification(Context context, AppAccount account, Messages.Notification type) {
        // Opens the tier carousel for PLUS, with the same context string that the tracking events
        // below use.
        Intent intent = TierCarouselActivity.generateIntent(account, context, true, ServiceLevel.PLUS, "ctxt_offline_notification_reminder");
        TierCarouselActivity.addHighlightedFeatureToIntent(intent, "OFFLINE");

        // clear our associated prefs
        setWantToShowNotifications(false);

        // Chooses the product name shown as the title according to shouldShowChineseEvernote.
        String title = Evernote.shouldShowChineseEvernote() ? "印象笔记" : "Evernote";
        String message = context.getResources().getString(R.string.offline_notebook_notification_body);
        // Records saw_upsell when the notification is built, not when the user opens it.
        GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(), "saw_upsell", "ctxt_offline_notification_reminder");
        var builder = new ENNotificationsBuilder(context)
                .setActivity(intent)
                .setContentTitle(title)
                .setContentText(message);
        return builder.build();
    }

    @Override
    public boolean wantToShow(Context context, AppAccount account, Messages.Notification notificationType) {
        // Showing needs all three conditions: a reachable network, the preference flag still set,
        // and the offline notebook feature not available to the account. Evaluation stops at the
        // first one that fails.
        return !Utils.isNetworkUnreachable(context) && Pref.OFFLINE_NOTEBOOKS_UPSELL_NOTIFICATIONS_REMINDER_SET.getValue() && !Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OFFLINE_NOTEBOOK, account);
    }

    @Override
    public void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context) {
    }

    @Override
    public void contentTapped(Context context, AppAccount account, Messages.Notification type) {
        // Only tracks acceptance; the navigation itself comes from the activity intent that
        // buildNotification sets on the builder.
        GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(), "accepted_upsell", "ctxt_offline_notification_reminder");
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        LOGGER.debug("onReceive() action=" + action);

        // Comparing against a non-null action first keeps null-action intents from throwing.
        if(action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            try {
                AppAccount account = Global.accountManager().getAccount();
                Messages.Notification fakeType = Messages.Notification.OFFLINE_NOTEBOOK_UPSELL_REMINDER;
                // The producer is looked up through the enum rather than using this instance, so
                // the decision comes from whatever producer the enum maps to.
                NotificationProducer notificationProducer = fakeType.getNotificationProducer();
                if (notificationProducer.wantToShow(context, account, fakeType)) {
                    MessageManager.getInstance().showNotification(account, fakeType);
                }
            } catch (Exception e) {
                // Any failure while looking up the account or showing the notification is logged
                // at debug level and swallowed, so onReceive does not throw.
                LOGGER.debug("Failed to show notification:" + Messages.Notification.OFFLINE_NOTEBOOK_UPSELL_REMINDER.name() + "-" + e.toString());
            }
        }
    }
}
