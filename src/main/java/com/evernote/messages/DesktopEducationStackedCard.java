/*
 * Drives a three-step desktop-education card stack: it builds a CardStack whose first step wraps
 * the incoming card and whose next two steps are defined here by id, and it supplies each step's
 * body text by matching those ids. Analytics events fire when a card is shown, when the user moves
 * between steps, and when the stack is completed or dismissed. The dismiss and complete actions
 * share the mCardStackWasDismissed flag, so a dismissal does not also count as a click. Methods
 * taking a whole Card return null or 0 because content is supplied per StackCard.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.messages.CardStack.CardStackPreviousNextCallback;
import com.evernote.messages.CardStack.StackCard;
import com.evernote.messages.CardUI.CardActions;
import com.evernote.messages.Messages.Card;
import com.evernote.messages.Messages.Message;
import com.evernote.util.ChinaUtils;
import com.evernote.util.UpsellUtil;
import com.obnevio.everconnection.R;

import org.jetbrains.annotations.NotNull;

public class DesktopEducationStackedCard implements CardProducer, CardStackProducer
{
    public static final Logger LOGGER = Logger.getLogger("DesktopEducationStackedCard");

    /**
     * Step ids compared with StackCard.getId() in the navigation callbacks and in getBody to pick
     * per-step behaviour; the step 1 id is only checked in nextPressed.
     */
    public static final String STACK_CARD_1_ID = "and_desktopPromo_stacked_01";
    public static final String STACK_CARD_2_ID = "and_desktopPromo_stacked_02";
    public static final String STACK_CARD_3_ID = "and_desktopPromo_stacked_03";

    /**
     * Set by the dismiss action and read by the complete action to decide whether to log
     * clicked_message.
     */
    public boolean mCardStackWasDismissed = false;


    @Override
    public void shown(final Context context, final AppAccount account, final Card card)
    {
        LOGGER.debug("shown - card = " + card.name());
        // The util call compares the card's show count with its max count and marks all desktop
        // education cards COMPLETE once the max is reached.
        DesktopEducationUtil.desktopEducationCardShown(context, card);
        DesktopEducationUtil.trackEvent("saw_message");
    }


    @Override
    public void dismissed(Context context, AppAccount account, Card card, boolean dismissedByUser)
    {
        LOGGER.debug("dismissed - card = " + card.name());
    }


    @Override
    public boolean wantToShow(final Context context, final AppAccount account, final Card card)
    {
        LOGGER.debug("wantToShow - called for card = " + card.getId());
        // The card is only logged; the result depends on the account being valid and allowed a
        // desktop upsell.
        return DesktopEducationUtil.userGroupAllowedToSeeCard(account);
    }


    @Override
    public boolean allowMovingToPreviousCards()
    {
        // Returning true lets the user step back, which routes through previousPressed below.
        return true;
    }


    @Override
    public CardStack getCardStack(final Activity activity, final AppAccount account, Card card)
    {
        final CardStack cardStack = new CardStack(activity, card,
                Card.DESKTOP_EDUCATION_STACKED_1);
        // Step 1 is the incoming card itself, so its content comes from that card rather than from
        // the StackCard getters here.
        cardStack.addCard(new StackCard(card));
        // Steps 2 and 3 name this class as their producer, so their bodies come from
        // getBody(Context, AppAccount, StackCard) in this class.
        cardStack.addCard(new StackCard(STACK_CARD_2_ID,
                R.raw.address_on_browser,
                R.string.desktop_education_stacked_2_title,
                -1,
                this.getClass().getName(),
                R.drawable.desktop_education_card_bg));
        cardStack.addCard(new StackCard(STACK_CARD_3_ID,
                R.raw.install_evernote,
                R.string.desktop_education_stacked_3_title,
                -1,
                this.getClass().getName(),
                R.drawable.desktop_education_card_bg));

        // The card passed in is the step being left, and each event names the step being entered:
        // Next on step 1 logs saw_step_2, Previous on step 3 logs saw_step_2, and Previous on step
        // 2 logs saw_message, the same event shown() logs for step 1.
        cardStack.setPreviousNextCallback(new CardStackPreviousNextCallback()
        {
            @Override
            public void nextPressed(StackCard card)
            {
                LOGGER.debug("nextPressed - stackCard id = " + card.getId());

                if (STACK_CARD_1_ID.equals(card.getId()))
                {
                    DesktopEducationUtil.trackEvent("saw_step_2");
                }
                else if (STACK_CARD_2_ID.equals(card.getId()))
                {
                    DesktopEducationUtil.trackEvent("saw_step_3");
                }
            }


            @Override
            public void previousPressed(StackCard card)
            {
                LOGGER.debug("previousPressed - stackCard id = " + card.getId());

                if (STACK_CARD_2_ID.equals(card.getId()))
                {
                    DesktopEducationUtil.trackEvent("saw_message");
                }
                else if (STACK_CARD_3_ID.equals(card.getId()))
                {
                    DesktopEducationUtil.trackEvent("saw_step_2");
                }
            }
        });
        // On completion clicked_message is logged only if no dismissal came first, while the
        // follow-up desktop login email is scheduled in either case.
        cardStack.setCompleteAction(new Runnable()
        {
            @Override
            public void run()
            {
                LOGGER.debug("getCardStack/setCompleteAction/run - mCardStackWasDismissed = " +
                        mCardStackWasDismissed);

                if (!mCardStackWasDismissed)
                {
                    DesktopEducationUtil.trackEvent("clicked_message");
                }

                UpsellUtil.scheduleFollowupDesktopLoginEmail(account,
                        "DesktopEducationStackedCard/getCardStack/setCompleteAction");
            }
        });

        cardStack.setDismissAction(new Runnable()
        {
            @Override
            public void run()
            {
                LOGGER.debug("getCardStack/setDismissAction/run - called");

                DesktopEducationUtil.trackEvent("dismissed_message");
                // The flag is set before completed() so that if completing runs the complete
                // action, it sees the dismissal and skips clicked_message.
                mCardStackWasDismissed = true;
                cardStack.completed();
            }
        });
        // Starts the stack on step 1, the wrapped incoming card.
        cardStack.setCardPosition(0);
        return cardStack;
    }


    @Override
    public String getBody(final Context context, @NonNull final AppAccount account, StackCard stackCard)
    {
        // Step 3 gets its body string filled with the user's email, which is null when the account
        // has no email; step 2 gets the desktop download URL string; any other id, step 1
        // included, gets null and a warning.
        if (STACK_CARD_3_ID.equals(stackCard.getId()))
        {
            return DesktopEducationUtil.formatUserEmailIntoString(
                    account, R.string.desktop_education_stacked_3_body);
        }
        else if (STACK_CARD_2_ID.equals(stackCard.getId()))
        {
            return ChinaUtils.getDesktopDownloadUrlString(account);
        }

        LOGGER.warn("getBody - unhandled case; returning null");
        return null;
    }


    @Nullable
    @Override
    public String getHighlightableBodyText(final Context context, @NotNull final AppAccount account, final StackCard stackCard)
    {
        // Only step 3 has highlight text: the same email that its body includes, so that part of
        // the body can be highlighted.
        if (STACK_CARD_3_ID.equals(stackCard.getId()))
        {
            return account.info().getUserEmail();
        }

        return null;
    }


    @Nullable
    @Override
    public String getBody(final Context context, final AppAccount account, final Card card)
    {
        // Do nothing since this is a CardStackProducer; stacked cards will have their bodies provided by the
        // "getBody(Context, AppAccount, StackCard)" method above
        return null;
    }


    @Override
    public void updateStatus(@NotNull final MessageManager messageManager, @NotNull final AppAccount account,
            @NonNull final Message message, final Context context)
    {
        // The util returns early if the account is invalid, the message is not a Card or is
        // already COMPLETE, the account is under 10 days old, or there are fewer than 2 sessions.
        // It marks the cards COMPLETE when desktop upsell is not allowed. Once the combined show
        // count of the related cards is below this card's max, a BLOCKED card moves to NOT_SHOWN.
        DesktopEducationUtil.updateStatus(messageManager, account, message);
    }


    @Override
    public void dismissed(Context context, @NotNull AppAccount account, StackCard stackCard, boolean dismissedByUser)
    {
        LOGGER.debug("dismissed - stackCard = " + stackCard.getId());
    }


    /**
     * 0 is returned as the no-icon value for every step.
     */
    @Override
    public int getIcon(final Context context, @NotNull final AppAccount account, final StackCard stackCard)
    {
        // Do nothing; stacked cards don't show icons
        return 0;
    }


    @Nullable
    @Override
    public CardActions getCardActions(final Activity activity, final AppAccount account, final StackCard stackCard)
    {
        // Do nothing; stacked cards don't show actions
        return null;
    }


    @Nullable
    @Override
    public String getTitle(final Context context, @NotNull final AppAccount account, final StackCard stackCard)
    {
        // Do nothing; stacked cards provide their own titles
        return null;
    }


    @Nullable
    @Override
    public String getTitle(Context context, AppAccount account, Card card)
    {
        // Do nothing since this is a CardStackProducer; stacked cards will have their titles provided by the
        // "getTitle(Context, AppAccount, StackCard)" method above
        return null;
    }


    @Override
    public int getIcon(final Context context, final AppAccount account, final Card card)
    {
        // Do nothing since this is a CardStackProducer; stacked cards will provide their icons by the
        // "getIcon(Context, AppAccount, StackCard)" method above
        return 0;
    }


    @Nullable
    @Override
    public CardActions getCardActions(final Activity activity, final AppAccount account, final Card card)
    {
        // Do nothing since this is a CardStackProducer; stacked cards will present their actions by the
        // "getCardActions(Activity, AppAccount, StackCard)" method above
        return null;
    }


    @Nullable
    @Override
    public CardUI getCustomCard(final Activity activity, final AppAccount account, final Card card) throws Exception
    {
        // Do nothing since this is a CardStackProducer; no custom card UI is provided
        return null;
    }


    @Nullable
    @Override
    public String getHighlightableBodyText(final Context context, final AppAccount account, final Card card)
    {
        // Do nothing since this is a CardStackProducer; stacked cards will provide their highlightable body text
        // by the "getHighlightableBodyText(Context, AppAccount, StackCard)" method above
        return null;
    }
}
