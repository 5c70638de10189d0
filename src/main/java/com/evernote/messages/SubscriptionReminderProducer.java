/*
 * Decides whether the subscription reminder dialog may be offered, and refreshes which
 * subscription promotion the user saw most recently. updatePromotionStatus fetches promotion
 * statuses synchronously, picks the most recently shown one and stores its id under
 * latest_selected_promotion_id. wantToShowInternal, the dialog activity and the notification
 * producer all read that key. The refresh delay returned is one hour, or -2 when no statuses come
 * back.
 */
package com.evernote.messages;

import android.content.Context;

import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.api.PromotionsAPI;
import com.evernote.client.AppAccount;
import com.evernote.edam.utility.PromotionStatus;
import com.evernote.messages.promo.PromotionsProducer;
import com.evernote.util.ArraysUtil;
import com.evernote.util.TimeUtils;

import java.util.List;

public class SubscriptionReminderProducer extends PromotionsProducer
{
    public static final Logger LOGGER = Logger.getLogger(SubscriptionReminderProducer.class);

    public SubscriptionReminderProducer() {
        super(SubscriptionReminderProducer.class.getSimpleName());
    }

    @Override
    public boolean shouldUpdateFromBackgroundTask()
    {
        return false;
    }

    @Override
    public boolean wantToShowInternal(Context context, AppAccount account, DialogProducer.ShowDialogCallOrigin showDialogUiParam, boolean forceRefresh) {
        // Only regular call origins may show this dialog; any other origin is refused before the
        // account is examined.
        if (!DialogProducer.REGULAR_CALL_ORIGINS.contains(showDialogUiParam)) {
            return false;
        }

        if (account == null) {
            return false;
        }

        String promotionId = Preferences.getStringValue("latest_selected_promotion_id", "");
        mIntent = null;
        // Shows only for a non-paying user whose stored id is a subscription promotion id.
        return !account.info().isPayingUser() && PromotionsAPI.isSubscriptionPromotionId(promotionId);
    }

    @Override
    public long updateStatus(Context context, AppAccount account)
    {
        long timeToRefresh = updatePromotionStatus(account);

        return timeToRefresh;
    }

    public static long updatePromotionStatus(AppAccount account) {

        List<PromotionStatus> promotionStatusList = PromotionsAPI.getPromotionStatusSynchronous(account, PromotionsAPI.getSubscriptionPromotionIdList());

        if (ArraysUtil.isEmpty(promotionStatusList)) {
            LOGGER.warn("updatePromotionStatus - promotionStatusList is empty");
            // Returns -2 instead of the hourly delay and leaves the stored promotion id unchanged.
            return -2L;
        }

        // Keeps only statuses with a positive shown count and a strictly later time; ties keep the
        // earlier entry. Example: A shown at time 100, B at 200, and C at 300 with count 0 selects
        // B.
        long timeLastShown = 0;
        PromotionStatus selectedStatus = null;
        for (PromotionStatus status : promotionStatusList) {
            long tempTime = status.getTimeLastShown();
            if (status.getShownCount() > 0 && tempTime > timeLastShown) {
                timeLastShown = tempTime;
                selectedStatus = status;
            }
        }
        // When no status qualifies, the previously stored id is kept.
        if (selectedStatus != null) {
            String selectedPromoId = selectedStatus.getPromotionId();
            Preferences.writeString("latest_selected_promotion_id", selectedPromoId);
        }

        // One hour, which is 3,600,000 ms.
        long timeToRefresh = TimeUtils.hoursToMillis(1);

        return timeToRefresh;
    }
}
