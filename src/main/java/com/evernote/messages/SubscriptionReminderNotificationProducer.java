/*
 * Builds the follow-up notification for a user who saw the subscription reminder dialog once and
 * still isn't paying. Each call reads latest_selected_promotion_id, the same key
 * SubscriptionReminderProducer writes. A Plus id selects the Plus carousel, message and tracking
 * context; anything else selects Premium. wantToShow gates display on a valid, non-paying account
 * whose dialog count is exactly one and was last shown more than a day ago; contentTapped only
 * records acceptance, and updateStatus does nothing.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.api.PromotionsAPI;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.util.Global;
import com.evernote.util.TimeUtils;
import com.obnevio.everconnection.R;

public class SubscriptionReminderNotificationProducer implements NotificationProducer
{
    public static final Logger LOGGER = Logger.getLogger(SubscriptionReminderNotificationProducer.class);

    public SubscriptionReminderNotificationProducer() {
        super();
    }

    @Override
    public Notification buildNotification(Context context, AppAccount account, Messages.Notification notification)
    {
        // Read on every build rather than cached, so the notification follows the latest promotion
        // the producer stored.
        String promotionId = Preferences.getStringValue("latest_selected_promotion_id", "");
        String title = context.getResources().getString(R.string.subscription_reminder_notification_title);
        String content;
        Intent launchApp;
        if (PromotionsAPI.isPlusPromotionId(promotionId)) {
            launchApp = TierCarouselActivity.generateIntent(account, context, true, ServiceLevel.PLUS, "ctxt_cartabandon_notification_plus");
            // The message is formatted with the chosen tier's upload limit as a string argument.
            content = context.getResources().getString(R.string.subscription_reminder_notification_msg_plus,
                    Preferences.CachedPreference.getAccountUploadLimitAsString(ServiceLevel.PLUS));
            // saw_upsell is logged when the notification is built, so each build counts as one
            // view.
            GATracker.trackDataWarehouseEvent("upgrade_basic", "saw_upsell", "ctxt_cartabandon_notification_plus");
        } else {
            launchApp = TierCarouselActivity.generateIntent(account, context, true, ServiceLevel.PREMIUM, "ctxt_cartabandon_notification_premium");
            content = context.getResources().getString(R.string.subscription_reminder_notification_msg_premium,
                    Preferences.CachedPreference.getAccountUploadLimitAsString(ServiceLevel.PREMIUM));
            GATracker.trackDataWarehouseEvent("upgrade_basic", "saw_upsell", "ctxt_cartabandon_notification_premium");
        }

        // Tapping the notification starts the tier carousel intent chosen above.
        return new ENNotificationsBuilder(context)
                .setActivity(launchApp)
                .setContentTitle(title)
                .setContentText(content)
                .build();
    }

    @Override
    public void contentTapped(Context context, AppAccount account, Messages.Notification notification) {
        String promotionId = Preferences.getStringValue("latest_selected_promotion_id", "");
        if (PromotionsAPI.isPlusPromotionId(promotionId)) {
            GATracker.trackDataWarehouseEvent("upgrade_basic", "accepted_upsell", "ctxt_cartabandon_notification_plus");
        } else {
            GATracker.trackDataWarehouseEvent("upgrade_basic", "accepted_upsell", "ctxt_cartabandon_notification_premium");
        }
    }

    @Override
    public void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context) {
        // Do nothing.
    }

    @Override
    public boolean wantToShow(Context context, AppAccount account, Messages.Notification notification) {
        // Rejects a null or invalid account before account.info() is used below.
        if (account == null || !account.isValid()) {
            return false;
        }

        MessageManager messageManager = MessageManager.getInstance();
        // Internal builds only log the shown count and the elapsed time; this has no effect on the
        // result.
        if (Global.features().isUserInternalBuild()) {
            LOGGER.debug(
                    new StringBuilder()
                            .append("SUBSCRIPTION_REMINDER_DIALOG shown count:")
                            .append(messageManager.getCount(Messages.Dialog.SUBSCRIPTION_REMINDER_DIALOG))
                            .toString());

            LOGGER.debug("Time in millisec since SUBSCRIPTION_REMINDER_DIALOG was shown:"
                    + (System.currentTimeMillis() - messageManager.getTime(Messages.Dialog.SUBSCRIPTION_REMINDER_DIALOG)));
        }

        // Example: a dialog shown once 25 hours ago gives 90,000,000 ms elapsed, more than the
        // 86,400,000 ms in a day, so the notification shows. A count of 0 or 2 blocks it.
        return !account.info().isPayingUser()
                && messageManager.getCount(Messages.Dialog.SUBSCRIPTION_REMINDER_DIALOG) == 1
                && System.currentTimeMillis() - messageManager.getTime(Messages.Dialog.SUBSCRIPTION_REMINDER_DIALOG) > TimeUtils.daysToMillis(1);
    }
}
