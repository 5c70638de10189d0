/*
 * Decides which intro cards the message system shows, and supplies custom views and action buttons
 * for some of them. showIntroCards builds a list of cards from experiment groups, feature checks
 * and a stored flag, then hands it to showCards. showCards resets each card to NOT_SHOWN and asks
 * MessageManager to display it. Progress through the use case cards is kept in the
 * "TutorialCards.pref" shared preferences: a first-check timestamp, a skipped flag and two explore
 * dialog flags. areUseCaseCardStacksDone reads that progress, and both dismissed callbacks use it
 * to decide whether to open the AFTER_FLE dialog. Most content getters return null or 0.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.gallery.CollectGalleryActivity;
import com.evernote.android.collect.tracking.CollectAnalyticsEvent;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;
import com.evernote.client.gtm.tests.HvaCarouselExperiment;
import com.evernote.messages.card.HvaCarouselCard;
import com.evernote.messages.freetrial.FreeTrialCard;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.Global;
import com.evernote.util.TimeUtils;
import com.evernote.util.UpsellUtil;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Produces "inspirational" Cards, such as the free trial card, the Collect FLE card,
 * the HVA carousel intro card and the use case cards.
 */
public class InspirationalCards implements CardProducer, CardStackProducer {


    public static final Logger LOGGER = Logger.getLogger("InspirationalCards");
    /**
     * One day in milliseconds, measured from the first time hasThresholdPassed runs. Once it has
     * elapsed, the use case cards count as done no matter what state they are in.
     */
    private static final long INSPIRATIONAL_CARDS_THRESHOLD = TimeUtils.daysToMillis(1);

    /**
     * Keys in "TutorialCards.pref". The dialog shown flag is set when a NO_COVER_INSPIRE action is
     * taken, and the completed flag is set by completeExploreEvernoteDialog.
     */
    private static final String PREF_EXPLORE_EVERNOTE_DIALOG_SHOWN = "EE_Dialog_Shown";
    private static final String PREF_EXPLORE_EVERNOTE_DIALOG_COMPLETED = "EE_Dialog_Completed";
    private static final String PREF_FIRST_USE_CASE_CHECK_TIME = "PREF_FIRST_USE_CASE_CHECK_TIME";
    private static final String PREF_CARD_FLE_SKIPPED = "PREF_CARD_FLE_SKIPPED";

    /**
     * Per-instance time of the last tracked COLLECT_FLE "shown" event, used to throttle that
     * event. It is set back to 0 after the card is accepted or dismissed.
     */
    private long mCollectCardShownTrackedTime;

    /**
     * Returns whether the use case cards are done.
     */
    public static boolean areUseCaseCardStacksDone() {
        //check if they did all the use case cards or use case card stacks
        SharedPreferences prefs = Evernote.getEvernoteApplicationContext().getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE);

        boolean result = true;
        // This time check runs first and has a side effect: on the very first call it stores the
        // current time, which starts the one-day window.
        if (hasThresholdPassed()) {
            LOGGER.debug("areUseCaseCardStacksDone(): Threshold passed, consider use case cards done.");
            return true;
        }

        // The skipped flag, set only by setPrefCardFleSkipped, overrides every card state check
        // below it.
        if (prefs.getBoolean(PREF_CARD_FLE_SKIPPED, false)) {
            return true;
        }

        //check use case cards
        MessageManager mm = MessageManager.getInstance();
        // Six cards are checked: the three INSPIRE cards and the three NO_COVER_INSPIRE cards.
        Messages.State[] cardStates = new Messages.State[]{
                mm.getState(Messages.Card.INSPIRE_1),
                mm.getState(Messages.Card.INSPIRE_2),
                mm.getState(Messages.Card.INSPIRE_3),
                mm.getState(Messages.Card.NO_COVER_INSPIRE_1),
                mm.getState(Messages.Card.NO_COVER_INSPIRE_2),
                mm.getState(Messages.Card.NO_COVER_INSPIRE_3)
        };

        int dismissedCount = 0;
        for (int cardNumber = 0; cardNumber < cardStates.length; cardNumber++) {
            Messages.State state = cardStates[cardNumber];

            // BLOCKED cards are counted but do not fail the check. Any state other than BLOCKED,
            // COMPLETE, DISMISSED or USER_DISMISSED (for example NOT_SHOWN) makes the result false
            // and stops the loop.
            if (state.equals(Messages.State.BLOCKED)) {
                dismissedCount++;
            } else if (!state.equals(Messages.State.COMPLETE) &&
                    !state.equals(Messages.State.DISMISSED) &&
                    !state.equals(Messages.State.USER_DISMISSED)) {
                result = false;
                break;
            }
        }

        // Finishing every card is not enough on its own. The explore dialog must also be both
        // shown and completed, and fewer than all six cards may be blocked. For example,
        // blockAllCards blocks three cards, giving dismissedCount 3, which passes. If all six are
        // blocked, dismissedCount is 6 and the result is false.
        if (result) {
            boolean cardTaken = prefs.getBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_SHOWN, false);
            boolean cardCompleted = false;
            if (cardTaken) {
                cardCompleted = prefs.getBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_COMPLETED, false);
            }
            // The completed flag only counts when the shown flag is also set, because it is read
            // only after the shown check succeeds.
            boolean showDialog = cardTaken && cardCompleted;

            result = showDialog && dismissedCount < 6;
        }

        return result;
    }


    public static void blockAllCards() {
        LOGGER.debug("blockAllCards()::");
        /**
         * Only the initial "use case" cards are blocked.
         */
        MessageManager messageManager = MessageManager.getInstance();
        // Only the three INSPIRE cards are blocked. The NO_COVER_INSPIRE cards keep their current
        // state, so areUseCaseCardStacksDone still waits on those three.
        for (Messages.Card card : new Messages.Card[]{
                Messages.Card.INSPIRE_1,
                Messages.Card.INSPIRE_2,
                Messages.Card.INSPIRE_3,
        }) {

            messageManager.setMessageState(card, Messages.State.BLOCKED, 0, 0L);
        }
    }

    /**
     * getCardActions calls this every time it builds the COLLECT_FLE actions. The check here
     * limits the "shown" event to at most once per day for each instance.
     */
    private void trackCollectCardShown() {
        final long cardMinShown = TimeUnit.DAYS.toMillis(1);
        if (TimeUtils.hasTimeElapsed(mCollectCardShownTrackedTime, cardMinShown)) {
            // The time is stored before the event is sent, so further calls within the same day
            // skip tracking.
            mCollectCardShownTrackedTime = System.currentTimeMillis();
            CollectManager.instance().trackEvent(new CollectAnalyticsEvent(
                    "fle_promo_card",
                    "shown"
            ));
        }
    }

    public static void completeExploreEvernoteDialog(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE);
        // apply() writes the flag in the background. areUseCaseCardStacksDone needs this flag
        // together with the shown flag.
        prefs.edit().putBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_COMPLETED, true).apply();
    }

    public static boolean hasThresholdPassed() {
        SharedPreferences prefs = Evernote.getEvernoteApplicationContext().getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE);
        // A stored value of -1 means no first-check time has been recorded yet.
        long previousCheckTime = prefs.getLong(PREF_FIRST_USE_CASE_CHECK_TIME, -1);

        // The first call records the current time as the start of the one-day window. Later calls
        // compare against that stored time.
        if (previousCheckTime == -1) {
            LOGGER.debug("hasThresholdPassed(): Setting first check time");
            previousCheckTime = System.currentTimeMillis();
            prefs.edit().putLong(PREF_FIRST_USE_CASE_CHECK_TIME, previousCheckTime).apply();
        }
        if (TimeUtils.hasTimeElapsed(previousCheckTime, INSPIRATIONAL_CARDS_THRESHOLD)) {
            LOGGER.debug("hasThresholdPassed(): Threshold passed, consider use case cards done.");
            return true;
        }
        return false;
    }

    public static void hideFreeTrialsCard(AppAccount account) {
        MessageManager messageManager = MessageManager.getInstance();
        Messages.Card card = Messages.Card.FREE_TRIAL_CARD;
        // Nothing happens unless the free trial card is currently visible. The card is set to
        // BLOCKED before dismissCard runs for the account.
        if (messageManager.isCardVisible(card)) {
            messageManager.setMessageState(card, Messages.State.BLOCKED);
            messageManager.dismissCard(account, card);
        }
    }

    /**
     * Marks the FLE cards as skipped, so the use case cards count as done.
     */
    public static void setPrefCardFleSkipped(Activity activity) {
        // Nothing in this class clears this flag. Once set, areUseCaseCardStacksDone returns true
        // on every later call.
        activity.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE).edit().putBoolean(PREF_CARD_FLE_SKIPPED, true).apply();

    }

    /**
     * Makes the given cards visible and shows them.
     */
    private static void showCards(final List<Messages.Card> cards, AppAccount account) {
        // An empty list returns early, so global card visibility is not switched on when there is
        // nothing to show.
        if (cards.isEmpty()) {
            return;
        }

        final MessageManager messageManager = MessageManager.getInstance();
        messageManager.setCardVisibility(true);

        for (Messages.Card card : cards) {
            // The state is reset to NOT_SHOWN, with zero for the other two arguments, before
            // showCard runs. This makes a card showable again even if it was earlier blocked or
            // dismissed.
            messageManager.setMessageState(card, Messages.State.NOT_SHOWN, 0, 0L);
            messageManager.showCard(card, account);
        }
    }

    public static void showIntroCards(AppAccount account) {
        // Cards are added in a fixed order (free trial, COLLECT_FLE, HVA carousel), and showCards
        // calls showCard in that same order.
        final List<Messages.Card> cards = new ArrayList<>();

        // The free trial card is added for every group except control.
        if (!FreeTrialPlacementWithBasicExperiment.isControl()) {
            cards.add(Messages.Card.FREE_TRIAL_CARD);
        }

        // The condition uses exists(), not the stored value, so any saved value prevents this
        // branch. The flag is saved as soon as the card is queued, so the COLLECT_FLE card is
        // added at most once.
        if (Global.features().isCollectAvailable() &&
                AppAccountManagerUtil.isNewUser(account) &&
                !Pref.COLLECT_FLE_CARD_ADDED_TO_SHOW.exists()) {
            cards.add(Messages.Card.COLLECT_FLE_CARD);

            // marking it added
            Pref.COLLECT_FLE_CARD_ADDED_TO_SHOW.setValue(true);
        }

        if (HvaCarouselExperiment.Companion.isHvaCarouselGroup()) {
            cards.add(Messages.Card.HVA_CAROUSEL_INTRO_CARD);
        }

        InspirationalCards.showCards(cards, account);
    }

    @Override
    public void dismissed(final Context context, AppAccount appaccount, Messages.Card card, boolean isUserDismissed) {
        // Because && short-circuits, areUseCaseCardStacksDone (and the first-check timestamp it
        // may store) only runs on a user dismissal.
        if (isUserDismissed && areUseCaseCardStacksDone()) {
            //show the explore dialog
            MessageManager.getInstance().showDialog(context, appaccount, DialogProducer.ShowDialogCallOrigin.AFTER_FLE);
        }

        // This runs whether the user dismissed the card or not. It records the dismissal in Pref,
        // tracks the event, and resets the throttle time.
        if (card == Messages.Card.COLLECT_FLE_CARD) {
            Pref.COLLECT_FLE_CARD_DISMISSED.setValue(true);
            CollectManager.instance().trackEvent(new CollectAnalyticsEvent(
                    "fle_promo_card",
                    "dismiss"
            ));
            // invalidating shown track
            mCollectCardShownTrackedTime = 0;
        }
    }

    @Override
    public void dismissed(final Context context, @NotNull final AppAccount appaccount, CardStack.StackCard stackCard, boolean isUserDismissed) {
        // Same dialog rule as the single-card callback, but there is no per-card handling for
        // stack cards.
        if (isUserDismissed && areUseCaseCardStacksDone()) {
            //show the explore dialog
            MessageManager.getInstance().showDialog(context, appaccount, DialogProducer.ShowDialogCallOrigin.AFTER_FLE);
        }
    }

    @Override
    public boolean allowMovingToPreviousCards() {
        return false;
    }

    @Override
    public void updateStatus(MessageManager messageManager, AppAccount appAccount, Messages.Message card, Context context) {
        // The card and messageManager arguments are ignored. Both upsell checks run on every
        // status update.
        UpsellUtil.upsellDesktopClient(appAccount);
        UpsellUtil.checkUpsell(appAccount);
    }

    /**
     * None of the stack-card content getters supply text, a stack, actions or an icon; they return
     * null or 0.
     */
    @Nullable
    @Override
    public String getHighlightableBodyText(Context context, @NotNull AppAccount appAccount, CardStack.StackCard stackCard) {
        return null;
    }

    @Nullable
    @Override
    public String getBody(Context context, @NonNull AppAccount appAccount, CardStack.StackCard stackCard) {
        return null;
    }

    @Override
    public CardStack getCardStack(Activity activity, AppAccount appAccount, Messages.Card viewedCardId) {
        return null;
    }

    @Override
    public CardUI.CardActions getCardActions(Activity activity, AppAccount appAccount, CardStack.StackCard stackCard) {
        return null;
    }

    @Override
    public String getTitle(Context context, @NotNull AppAccount appAccount, CardStack.StackCard stackCard) {
        return null;
    }

    @Override
    public int getIcon(Context context, @NotNull AppAccount appAccount, CardStack.StackCard stackCard) {
        return 0;
    }

    @Override
    public void shown(Context context, AppAccount appAccount, Messages.Card card) {
    }

    @Override
    public boolean wantToShow(Context context, AppAccount appAccount, Messages.Card card) {
        // This always returns true, so whether a card appears depends on the state that showCards
        // and MessageManager set.
        return true;
    }

    @Override
    public String getHighlightableBodyText(Context context, AppAccount appAccount, Messages.Card card) {
        return null;
    }

    @Override
    public String getBody(Context context, AppAccount appAccount, Messages.Card card) {
        return null;
    }

    @Override
    public CardUI.CardActions getCardActions(Activity activity, AppAccount appAccount, Messages.Card card) {
        // Only COLLECT_FLE and the three NO_COVER_INSPIRE cards get actions. Each gets a single
        // button.
        switch (card) {
            case COLLECT_FLE_CARD: {
                // The throttled "shown" event is sent each time these actions are built, before
                // the button is created.
                trackCollectCardShown();
                return new CardUI.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean actionTaken(int index) {
                        // Taking the action sets the popover-shown pref, opens the gallery with
                        // source "promo_card", tracks "accept", and resets the throttle time.
                        Pref.COLLECT_POPOVER_SHOWN.setValue(true);

                        // opening gallery
                        final Intent collectIntent = new CollectGalleryActivity.IntentBuilder(
                                activity,
                                "promo_card"
                        ).build();
                        // With CLEAR_TOP, if the gallery activity is already in the task, the
                        // activities above it are closed and the existing one is reused instead of
                        // stacking another copy.
                        collectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(collectIntent);
                        CollectManager.instance().trackEvent(new CollectAnalyticsEvent(
                                "fle_promo_card",
                                "accept"
                        ));
                        // invalidating shown track to track next time immediately
                        mCollectCardShownTrackedTime = 0;
                        return false;
                    }

                    @Override
                    public String getText(int index) {
                        return activity.getString(R.string.card_collect_action);
                    }
                };
            }

            // The three NO_COVER_INSPIRE cards share one handler. The card parameter identifies
            // which one to show.
            case NO_COVER_INSPIRE_1:
            case NO_COVER_INSPIRE_2:
            case NO_COVER_INSPIRE_3:
                return new CardUI.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean actionTaken(int index) {
                        //take user to All Notes
                        MessageManager.getInstance().showCard(card, appAccount);
                        // All Notes is opened after showCard is called for the tapped card.
                        activity.startActivity(NavigationManager.getLaunchAllNotesIntent(activity));

                        SharedPreferences prefs = activity.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE);
                        // This sets only the shown flag. areUseCaseCardStacksDone also needs the
                        // completed flag from completeExploreEvernoteDialog.
                        prefs.edit().putBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_SHOWN, true).apply();

                        return false;
                    }

                    @Override
                    public String getText(int index) {
                        return activity.getString(R.string.show_me_how);
                    }
                };
        }
        // Every other card, including FREE_TRIAL and HVA_CAROUSEL_INTRO, gets no actions.
        return null;
    }

    @Override
    public CardUI getCustomCard(Activity activity, AppAccount appAccount, Messages.Card card) throws Exception {
        // Only the free trial card and the HVA carousel intro card have custom views. Any other
        // card gets null.
        switch (card) {
            case FREE_TRIAL_CARD:
                // Unlike the HVA card, the free trial card also receives the MessageManager
                // singleton and the global tracker.
                return new FreeTrialCard(
                        activity,
                        appAccount,
                        card,
                        MessageManager.getInstance(),
                        Global.tracker());
            case HVA_CAROUSEL_INTRO_CARD:
                return new HvaCarouselCard(
                        activity,
                        appAccount,
                        card);
        }

        return null;
    }

    @Override
    public String getTitle(Context context, AppAccount appAccount, Messages.Card card) {
        return null;
    }

    @Override
    public int getIcon(Context context, AppAccount appAccount, Messages.Card card) {
        return 0;
    }
}
