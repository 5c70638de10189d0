package com.evernote.messages;

import androidx.annotation.Nullable;

import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.api.PromotionsAPI;
import com.evernote.client.AppAccount;
import com.evernote.edam.utility.PromotionStatus;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.evernote.util.TimeUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps each card's local show count and time last shown in line with the promotions service.
 */
public class CardPromotionsAPIHelper {
    public static final Logger LOGGER = Logger.getLogger("CardPromotionsAPIHelper");

    /**
     * Read once when the class loads, and true only on internal builds.
     */
    public static final boolean VERBOSE_LOGGING = Global.features().isUserInternalBuild();

    public static final String CARD_PROMO_SAVE_STATE_FILENAME = "CardPromoSaveStateFile";

    // CARD_PROMO_TIME_LAST_SYNCED_KEY stores time last synced as a long (milliseconds)
    public static final String CARD_PROMO_TIME_LAST_SYNCED_KEY = "CardPromoTimeLastSynced";

    /**
     * Local time last shown is only advanced when the remote time last shown is later by more than this many minutes.
     */
    public static final int MINUTE_THRESHOLD_TO_ADJUST_TIME_LAST_SHOWN = 30;

    /**
     * Minimum number of hours between two syncs.
     */
    public static final int HOURS_BETWEEN_SYNCS = 24;

    /**
     * @return the {@link PromotionStatus} for the messages which are showable for the current user,
     * or null if the request failed.
     */
    @Nullable
    public static List<PromotionStatus> getCardPromotionStatusSynchronous(AppAccount account) {
        // Must run off the UI thread because the service call below is synchronous.
        Utils.assertNotUIThread();

        List<PromotionStatus> remoteCardPromoStatusList = null;

        // Only currently showable cards are requested, so the result covers only those ids.
        LinkedList<String> showableCardStringList = new LinkedList<>();
        for (Messages.Message showableMessage : Messages.Card.getShowableCards(account)) {
            showableCardStringList.add(showableMessage.getId());
        }

        try {
            remoteCardPromoStatusList = PromotionsAPI.getPromotionStatusSynchronous(account, showableCardStringList);
        } catch (Exception e) {
            LOGGER.error("getCardPromotionStatusSynchronous - exception thrown: ", e);
        }

        return remoteCardPromoStatusList;
    }

    /**
     * Compares the remote status of every card id with the local state known by MessageManager:
     * <p>
     * - if the local show count is higher, the extra shows are reported to the service
     * - if the remote show count is higher, the local count is updated
     * - if the remote time last shown is later than the local one by more than
     *   {@link #MINUTE_THRESHOLD_TO_ADJUST_TIME_LAST_SHOWN} minutes, the local time is advanced
     */
    public static synchronized void syncCardPromotionStatusSynchronous(AppAccount account) {
        // Static synchronized, so concurrent calls run one at a time. A second call sees the time
        // written by the first and skips. A value of -1 means no sync has been recorded.
        long timeOfLastSynchronization = Preferences.getLongValue(
                CARD_PROMO_SAVE_STATE_FILENAME,
                CARD_PROMO_TIME_LAST_SYNCED_KEY,
                -1);

        if (timeOfLastSynchronization != -1) {
            // Example: a last sync 10 hours ago is skipped, one 25 hours ago goes ahead.
            if (TimeUtils.getHoursElapsed(timeOfLastSynchronization) < HOURS_BETWEEN_SYNCS) {
                LOGGER.debug("syncCardPromotionStatus - it has not been " +
                        HOURS_BETWEEN_SYNCS + " hours since last sync; skipping sync");
                return;
            }
        }

        Map<String, PromotionStatus> remoteCardPromoStatusMap =
                PromotionsAPI.promotionListToPromotionMap(getCardPromotionStatusSynchronous(account));

        // Returning here leaves the last-sync time unwritten, so the next call tries again instead
        // of waiting 24 hours.
        if (remoteCardPromoStatusMap.isEmpty()) {
            LOGGER.debug("syncCardPromotionStatus - remoteCardPromoStatusMap is empty; skipping sync");
            return;
        }

        LinkedList<String> promotionIdsList = new LinkedList<>();
        MessageManager messageManager = MessageManager.getInstance();

        // Loops over every card, not only the showable ones. Ids with no remote status are
        // skipped.
        for (Messages.Card card : Messages.Card.values()) {

            PromotionStatus remoteStatus = remoteCardPromoStatusMap.get(card.getId());

            if (remoteStatus == null) {
                LOGGER.debug("syncCardPromotionStatus - no promotion status for id = " + card.getId());
                continue;
            }

            if (VERBOSE_LOGGING) {
                LOGGER.info("syncCardPromotionStatus - LOCAL - id = " + card.getId() +
                        "; showCount = " + messageManager.getCount(card) +
                        "; timeLastShown = " + messageManager.getTime(card));
                LOGGER.info("syncCardPromotionStatus - REMOTE - id = " + remoteStatus.getPromotionId() +
                        "; showCount = " + remoteStatus.getShownCount() +
                        "; timeLastShown = " + remoteStatus.getTimeLastShown());
            }

            // Local count is higher: report the extra shows to the service
            if (remoteStatus.getShownCount() < messageManager.getCount(card)) {
                // Example: local 5 and remote 3 gives two entries of this id, one for each
                // unreported show.
                int numShowsToTransmit = messageManager.getCount(card) - remoteStatus.getShownCount();

                if (VERBOSE_LOGGING) {
                    LOGGER.info("syncCardPromotionStatus - going to report " + numShowsToTransmit +
                            " shows to service for id = " + card.getId());
                }

                for (int i = 0; i < numShowsToTransmit; i++) {
                    promotionIdsList.add(card.getId());
                }
            }
            // Remote count is higher: adopt it locally
            else if (remoteStatus.getShownCount() > messageManager.getCount(card)) {
                if (VERBOSE_LOGGING) {
                    LOGGER.info("syncCardPromotionStatus - updating local card shown " +
                            "count for id = " + card.getId() + " to count = " + remoteStatus.getShownCount());
                }

                // The local count is only ever raised here. When the local count is higher, the
                // difference is reported instead of lowering it.
                messageManager.setCount(card, remoteStatus.getShownCount());

            }
            // Counts are in sync
            else {
                if (VERBOSE_LOGGING) {
                    LOGGER.info("syncCardPromotionStatus - card count state is in sync for id = " + card.getId());
                }
            }

            // Advance the local time last shown if the remote one is noticeably later
            if (messageManager.getCount(card) > 0) {
                long localTimeLastShown = messageManager.getTime(card);
                long remoteTimeLastShownn = remoteStatus.getTimeLastShown();

                // The local time is never moved backwards.
                if (remoteTimeLastShownn < localTimeLastShown) {
                    if (VERBOSE_LOGGING) {
                        LOGGER.info("syncCardPromotionStatus - remote time last shown is earlier than local time last shown = " + card.getId());
                    }
                } else if (TimeUtils.millisToMinutes(remoteTimeLastShownn - localTimeLastShown) >
                        MINUTE_THRESHOLD_TO_ADJUST_TIME_LAST_SHOWN) {
                    if (VERBOSE_LOGGING) {
                        LOGGER.info("syncCardPromotionStatus - advancing time for card shown on card with id = " +
                                card.getId()
                        );
                    }

                    messageManager.setTime(card, remoteTimeLastShownn);
                }
            }
        }

        // All extra shows go out in one batched call. If that call throws, the sync time below is
        // not written.
        if (!promotionIdsList.isEmpty()) {
            LOGGER.debug("syncCardPromotionStatus - reporting promotions shown with list of size = " + promotionIdsList.size());
            PromotionsAPI.promotionsShownSynchronous(account, promotionIdsList);
        }

        // Record the time of this sync
        Preferences.writeLong(CARD_PROMO_SAVE_STATE_FILENAME, CARD_PROMO_TIME_LAST_SYNCED_KEY, System.currentTimeMillis());
    }


}
