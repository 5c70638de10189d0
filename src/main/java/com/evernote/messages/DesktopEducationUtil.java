package com.evernote.messages;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.messages.Messages.Card;
import com.evernote.messages.Messages.Message;
import com.evernote.messages.Messages.State;
import com.evernote.util.TimeUtils;
import com.evernote.util.UpsellUtil;

/**
 * Shared gating, tracking and completion logic for the desktop education cards.
 */
public class DesktopEducationUtil
{
    public static final Logger LOGGER = Logger.getLogger(DesktopEducationUtil.class);

    /**
     * Inclusive minimum: an account with exactly 2 global sessions passes.
     */
    public static final long MINIMUM_GLOBAL_SESSION_COUNT = 2;
    /**
     * Days that must pass after account creation before the card can be unblocked.
     */
    public static final int DELAY_DAYS_FROM_ACCOUNT_CREATION = 10;
    public static final int INTERVAL_DELAY_FOR_SHOWING_AGAIN = 60;


    /**
     * Method should be called when a desktop education card is shown; its main purpose is to check the
     * show count and mark all desktop education cards as completed if the max count is reached
     *
     * @param context Context instance that can be used as a context
     * @param card Card instance that was just shown
     */
    public static void desktopEducationCardShown(final Context context, final Card card)
    {
        if (context == null || card == null)
        {
            LOGGER.error("desktopEducationCardShown - context or card param are null; aborting!");
            return;
        }

        LOGGER.debug("desktopEducationCardShown - called for card = " + card.getId());

        // Uses >=, so with maxCount 3 a count of 3 or more marks the stack complete; a maxCount of
        // 0 completes on any show.
        final int showCount = MessageManager.getInstance().getCount(card);
        final int maxCount = card.getMaxCount();
        if (showCount >= maxCount)
        {
            LOGGER.debug("desktopEducationCardShown - hit max count for desktop education card; " +
                    "making all cards as completed");
            markAllDesktopEducationCardsCompleted();
        }
    }


    /**
     * @param account AppAccount instance
     * @param stringId The ID of the string resource that accepts a single String argument, the user email address
     * @return The formatted string, or <code>null</code> if no user email address is available
     */
    @Nullable
    public static String formatUserEmailIntoString(@NonNull final AppAccount account, final int stringId)
    {
        final String userEmailAddress = account.info().getUserEmail();
        // Null or empty email yields null, which getBody passes on as the card body.
        if (!TextUtils.isEmpty(userEmailAddress))
        {
            // The resource must hold one string placeholder for the email.
            return String.format(
                    Evernote.getEvernoteApplicationContext().getString(stringId),
                    userEmailAddress);
        }

        return null;
    }


    public static void markAllDesktopEducationCardsCompleted()
    {
        MessageManager messageManager = MessageManager.getInstance();
        // Only the stacked card's state is set here; once COMPLETE, updateStatus returns early for
        // it.
        messageManager.setMessageState(Card.DESKTOP_EDUCATION_STACKED_1, State.COMPLETE);
    }


    public static void trackEvent(@NonNull final String action)
    {
        if (TextUtils.isEmpty(action))
        {
            LOGGER.warn("trackEvent - action param is empty; aborting");
            return;
        }

        // Category and label are fixed; only the action varies per event.
        GATracker.trackDataWarehouseEvent(
                "in_app_messaging",
                action,
                "card_desktop_promo-var1a");
    }


    public static void updateStatus(final MessageManager messageManager, final AppAccount account,
            final Message message)
    {
        LOGGER.debug("updateStatus - message = " + (message != null ? message.getId() : "NULL"));
        if (!account.isValid())
        {
            LOGGER.warn("updateStatus - account not logged in; returning");
            return;
        }

        if (!(message instanceof Card))
        {
            LOGGER.warn("updateStatus - message param is not a Messages.Card object; returning");
            return;
        }

        // Non-null message is guaranteed at this point
        final State currentState = messageManager.getState(message);
        if (currentState == State.COMPLETE)
        {
            LOGGER.debug("updateStatus - currentState is COMPLETE; returning");
            return;
        }

        // Don't show if 10 days haven't passed since account creation
        final long currentTimeMillis = System.currentTimeMillis();
        final long accountCreatedDate = account.info().getAccountCreatedDate();
        // Example: an account created 9 days ago gives a difference under 10 days of millis and
        // returns. A creation time in the future gives a negative difference and also returns.
        if (currentTimeMillis - accountCreatedDate < TimeUtils.daysToMillis(DELAY_DAYS_FROM_ACCOUNT_CREATION))
        {
            LOGGER.warn("updateStatus - account was registered less than 10 days ago; returning");
            return;
        }

        // Don't show if session count is below 2
        final long numberOfGlobalSessions = account.sessionTracker().getNumberOfGlobalSessions();
        if (numberOfGlobalSessions < MINIMUM_GLOBAL_SESSION_COUNT)
        {
            LOGGER.warn("updateStatus - session count is too low; returning");
            return;
        }

        // Refreshed before reading isDesktopUpsellCheckDone. If the check is not done, the state
        // is left as is, so a later call can try again.
        UpsellUtil.refreshCanShowDesktopUpsell(account);
        if (!account.info().isDesktopUpsellCheckDone())
        {
            LOGGER.debug("updateStatus - isDesktopUpsellCheckDone() returned false; returning");
            return;
        }

        // Not allowed to upsell marks the stack COMPLETE, which ends all future updateStatus
        // passes for it at the COMPLETE check.
        if (!account.info().canUpsellDesktop())
        {
            // Not allowed to show desktop upsell card; therefore if it was in a previous state other than
            // complete then mark as complete
            markAllDesktopEducationCardsCompleted();
            return;
        }

        if (!userGroupAllowedToSeeCard(account))
        {
            LOGGER.debug("updateStatus - user not in proper split test group; returning");
            return;
        }

        // If the max show count has been reached (combined count of other desktop cards and this card), don't allow
        // showing again
        int combinedShowCount = 0;
        combinedShowCount += messageManager.getCount(Card.DESKTOP_EDUCATION_SEND_EMAIL);
        combinedShowCount += messageManager.getCount(Card.DESKTOP_EDUCATION_DOWNLOAD_LINK);
        combinedShowCount += messageManager.getCount(message);
        // The instanceof check above guarantees this cast.
        if (combinedShowCount >= ((Card) message).getMaxCount())
        {
            LOGGER.debug("updateStatus - already hit max show count; returning");
            return;
        }

        LOGGER.debug("updateStatus - okay to show this card; setting message state to NOT_SHOWN");

        // Only a BLOCKED state is moved to NOT_SHOWN here; other states are left unchanged
        if (messageManager.getState(message) == State.BLOCKED)
        {
            LOGGER.debug("updateStatus - message state is blocked, update to NOT_SHOWN.");
            messageManager.setMessageState(message, State.NOT_SHOWN);
        }
    }


    /**
     * Checks whether the account is valid and allowed to be shown the desktop upsell.
     *
     * @param account AppAccount instance
     * @return <code>true</code> if user group allowed to see card, else <code>false</code>
     */
    public static boolean userGroupAllowedToSeeCard(@NonNull final AppAccount account)
    {
        // True only when the account is valid and canUpsellDesktop() holds.
        if (!account.isValid())
        {
            LOGGER.debug("userGroupAllowedToSeeCard - no account info, returning false");
            return false;
        }

        if (!account.info().canUpsellDesktop())
        {
            LOGGER.debug("userGroupAllowedToSeeCard - not allowed to upsell desktop, returning false");
            return false;
        }

        return true;
    }
}
