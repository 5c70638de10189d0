/*
 * Decides when to put one of four fixed cards into the message card stack for an existing user,
 * and supplies each card's title, body, icon and single action. The entry point is
 * showCardExistingUser. On first use it checks off the main thread whether any card's condition
 * still holds for the account; if one does, it starts the series by clearing the stored position
 * and stamping a start time. Later calls read the stored position and look at which cards are on
 * screen. They dismiss the previous card when it is due, then pick the next eligible card at most
 * once per 24 hours. State is shared through preferences (position, last-seen time, start time,
 * eligibility flag) and a static set of card ids, and HvaMessageCard draws a card from this
 * producer's text and actions.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.messages.card.CardActionsUtil;
import com.evernote.ui.skittles.NoteType;
import com.evernote.util.TimeUtils;
import com.evernote.util.UpsellUtil;
import com.obnevio.everconnection.R;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.concurrent.Callable;

import kotlin.NotImplementedError;

public class HvaCards implements CardProducer {

    /**
     * Result codes of getHvaCardState; showCard acts only on HVA_CARD_VISIBLE and NO_CARD_VISIBLE
     * and ignores the others.
     */
    private static final int INVALID_STATE = 3;
    private static final int NO_CARD_VISIBLE = 1;
    private static final int OTHER_CARDS_VISIBLE = 2;
    private static final int HVA_CARD_VISIBLE = 0;

    /**
     * Equals the length of HVA_CARDS and is the upper bound of the stored position; once the
     * position reaches it, getEligibleCard finds no more cards.
     */
    public static final int TOTAL_NUMBER_OF_CARDS = 4;
    /**
     * Array order is the rotation order, so stored position 0 means the desktop card, 1 the clip
     * card, 2 the camera card and 3 the photos library card.
     */
    private static final Messages.Card[] HVA_CARDS = {Messages.Card.HVA_DESKTOP_CARD_EXISTING, Messages.Card.HVA_CLIP_CARD_EXISTING, Messages.Card.HVA_CAMERA_CARD_EXISTING, Messages.Card.HVA_PHOTOS_LIBRARY_CARD_EXISTING};
    private CardActionsUtil mCardActionsUtil;

    /**
     * Lazily built set of the four card ids, used to recognise these cards among the displayed
     * child views; resetPrefs sets it back to null so the next state check rebuilds it.
     */
    private static HashSet<String> sMessageCardIds = null;

    private static int getNumCardImpressions() {
        return TOTAL_NUMBER_OF_CARDS;
    }

    /**
     * No bounds check here, so callers reduce the index with % 4 first.
     */
    private static Messages.Card getCard(int position){
        return HVA_CARDS[position];
    }

    private static Messages.Card[] getCards() {
        return HVA_CARDS;
    }

    /**
     * A card stays eligible while the user has not yet done what it promotes: desktop while the
     * account is not using desktop, clip while the stored last web clip time is still 0, camera
     * and library while their used-timestamp prefs are absent. Any other card is never eligible.
     */
    private static boolean isCardEligibleToBeShown(Messages.Card card, AppAccount accountToUse) {

        switch (card) {
            case HVA_DESKTOP_CARD_EXISTING:
                try {
                    return !UpsellUtil.isUserUsingDesktop(accountToUse);
                } catch (Exception ex) {
                    // If desktop use cannot be determined, the card is treated as eligible rather
                    // than hidden.
                    return true;
                }
            case HVA_CLIP_CARD_EXISTING:
                return Preferences.getLongValue("PREFS_LAST_WEB_CLIP_TIME", 0L) == 0L;
            case HVA_CAMERA_CARD_EXISTING:
                return !Pref.HVA_CAMERA_LAST_USED_TIMESTAMP.exists();
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return !Pref.HVA_PHOTOS_LIBRARY_USED_TIMESTAMP.exists();
            default:
                return false;
        }
    }

    /**
     * Reads the per-card impression count and last impression time kept by MessageManager;
     * showCard below writes that time.
     */
    private static boolean canShowCard(Messages.Card card) {

        final MessageManager messageManager = MessageManager.getInstance();
        long lastImpressionTime = messageManager.getTime(card);

        //cap it to 2 impressions at max for the card
        return (messageManager.getCount(card) < 2)
                //make sure last recorded impression of the card is at least more than 7 days ago
                && TimeUtils.hasTimeElapsed(lastImpressionTime, TimeUtils.daysToMillis(7));
    }

    /**
     * Maps the card container to a state code. A null container gives NO_CARD_VISIBLE. A container
     * with any child tagged with one of these cards gives HVA_CARD_VISIBLE. Any other container,
     * including an empty one, gives OTHER_CARDS_VISIBLE.
     */
    private static int getHvaCardState(Activity activity, AppAccount accountToUse, MessageManager.CardHolder cardHolder) {

        final Messages.Card[] hvaCards = getCards();
        if(hvaCards == null){
            return INVALID_STATE;
        }

        // The set is built once and then reused until resetPrefs clears it.
        if (sMessageCardIds == null) {
            sMessageCardIds = new HashSet<>();
            for(Messages.Card card : hvaCards){
                sMessageCardIds.add(card.getId());
            }

        }

        final MessageManager messageManager = MessageManager.getInstance();
        final ViewGroup view = messageManager.getCardViews(activity, accountToUse, cardHolder);
        if(view != null) {
            // Find if any of these special cards are currently displayed
            for (int i = 0; i < view.getChildCount(); i++) {
                final View childView = view.getChildAt(i);

                // Message cards carry their card as the view tag
                if (childView.getTag() instanceof Messages.Card
                        && sMessageCardIds.contains(((Messages.Card) childView.getTag()).getId())) {
                    return HVA_CARD_VISIBLE;
                }
            }
            // A container that exists but holds none of these cards leaves the rotation untouched,
            // so the series does not compete with other cards.
            return OTHER_CARDS_VISIBLE;
        }
        return NO_CARD_VISIBLE;
    }

    /**
     * The series counts as active for 28 days after its start timestamp, and is never active if
     * the timestamp was never set.
     */
    public static boolean isCardSeriesActive() {
        final Pref.TimePref startTimePref = Pref.HVA_EXISTING_USER_START_TIMESTAMP;
        return startTimePref.exists() && !startTimePref.hasElapsed(TimeUtils.daysToMillis(28));
    }

    @VisibleForTesting
    public static Single<Boolean> getUserEligibility(final AppAccount accountToUse) {
        // Checks all four cards without stopping early so that each one gets an eligible or
        // ineligible event, then returns true if at least one is eligible. The work runs on the io
        // scheduler and the result is delivered on the main thread.
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean isEligible = false;
                final Messages.Card[] cards = HvaCards.getCards();
                for (Messages.Card card : cards) {
                    if (isCardEligibleToBeShown(card, accountToUse)) {
                        logEvent(card.getGaEventTag(), "eligible");
                        isEligible = true;
                    } else {
                        logEvent(card.getGaEventTag(), "ineligible");
                    }
                }
                return isEligible;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @VisibleForTesting
    public static Messages.Card getEligibleCard(int lastSeenIndex, AppAccount accountToUse) {
        // Gate of one card per day, measured from the time showCard last stamped.
        final boolean lastSeenOverADayAgo = Pref.HVA_CARD_LAST_SEEN_TIME.hasElapsed(TimeUtils.hoursToMillis(24));
        Messages.Card eligibleCard = null;

        //now we show a card only once a day
        if (lastSeenOverADayAgo) {
            final int numCards = getNumCardImpressions();
            // Walks forward from the stored position. For example, with lastSeenIndex 1 it checks
            // the clip card; if the user already clipped, the index becomes 2 and the camera card
            // is checked. If that card is eligible and canShowCard allows it, the camera card is
            // returned and 3 is stored. With a position of 4 or more, the loop never runs.
            for (int i = lastSeenIndex; i < numCards; i++) {
                final Messages.Card card = getCard(i%4);

                // The counter is incremented before the check, so the stored position points past
                // the returned card and past every card skipped as ineligible.
                lastSeenIndex++;

                if (card != null && isCardEligibleToBeShown(card, accountToUse)) {

                    // Returning here skips the position write, so the same card is tried again on
                    // a later call instead of advancing past it.
                    if(!canShowCard(card)){
                        //do not show other cards now if eligible card will not be shown today only
                        return null;
                    }

                    eligibleCard = card;
                    break;
                }
            }

            // Written even when nothing was found; for example, if every remaining card is
            // ineligible, 4 is stored and the rotation ends.
            Pref.HVA_CARD_POSITION.setValue(lastSeenIndex);
        }

        return eligibleCard;
    }

    @Override
    public boolean wantToShow(Context context, AppAccount accountToUse, Messages.Card card) {
        // Always declines; cards from this producer are pushed through showCard in this class.
        return false;
    }

    @Override
    public String getTitle(Context context, AppAccount accountToUse, Messages.Card card) {
        // Returns null for any card outside the series; getBody below does the same.
        switch (card) {
            case HVA_CAMERA_CARD_EXISTING:
                return context.getString(R.string.hva_camera_card_title);
            case HVA_DESKTOP_CARD_EXISTING:
                return context.getString(R.string.hva_desktop_card_title);
            case HVA_CLIP_CARD_EXISTING:
                return context.getString(R.string.hva_clip_card_title);
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return context.getString(R.string.hva_library_card_title);
            default:
                return null;
        }
    }

    @Override
    public String getHighlightableBodyText(Context context, AppAccount accountToUse, Messages.Card card) {
        return null;
    }

    @Override
    public String getBody(Context context, AppAccount accountToUse, Messages.Card card) {
        switch (card) {
            case HVA_CAMERA_CARD_EXISTING:
                return context.getResources().getString(R.string.hva_camera_card_body);
            case HVA_DESKTOP_CARD_EXISTING:
                return context.getResources().getString(R.string.hva_desktop_card_body);
            case HVA_CLIP_CARD_EXISTING:
                return context.getResources().getString(R.string.hva_clip_card_body);
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return context.getResources().getString(R.string.hva_library_card_body);
            default:
                return null;
        }
    }

    @Override
    public int getIcon(Context context, AppAccount accountToUse, Messages.Card card) {
        // Unlike title and body, an unknown card here throws instead of returning null.
        switch (card) {
            case HVA_CAMERA_CARD_EXISTING:
                return R.drawable.vd_hva_camera;
            case HVA_DESKTOP_CARD_EXISTING:
                return R.drawable.vd_hva_desktop;
            case HVA_CLIP_CARD_EXISTING:
                return R.drawable.vd_hva_clip;
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return R.drawable.vd_hva_library;
            default:
                throw new NotImplementedError();
        }
    }

    @Override
    public CardUI.CardActions getCardActions(final Activity activity, final AppAccount accountToUse, Messages.Card card) {
        // Created for each call with the activity and account passed in.
        final CardActionsUtil cardActionsUtil = new CardActionsUtil(activity, accountToUse);
        switch (card) {
            case HVA_CAMERA_CARD_EXISTING:
                return new CardUI.CardActions() {
                    @Override
                    public String getText(int index) {
                        return activity.getResources().getString(R.string.hva_camera_card_action);
                    }

                    @Override
                    public boolean actionTaken(int index) {
                        // The camera and library cards share one handler and differ only by note
                        // type and tutorial text.
                        cardActionsUtil.handleCameraAttachmentAction(NoteType.CAMERA,
                                R.string.skittle_tutorial_description_camera);
                        return true;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            case HVA_DESKTOP_CARD_EXISTING:
                return new CardUI.CardActions() {
                    @Override
                    public String getText(int index) {
                        return activity.getResources().getString(R.string.hva_desktop_card_action);
                    }

                    @Override
                    public boolean actionTaken(int index) {
                        cardActionsUtil.handleDesktopAction();
                        return true;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            case HVA_CLIP_CARD_EXISTING:
                return new CardUI.CardActions() {
                    @Override
                    public String getText(int index) {
                        return activity.getResources().getString(R.string.hva_clip_card_action);
                    }

                    @Override
                    public boolean actionTaken(int index) {
                        cardActionsUtil.handleClipperAction();
                        return true;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return new CardUI.CardActions() {
                    @Override
                    public String getText(int index) {
                        return activity.getResources().getString(R.string.hva_library_card_action);
                    }

                    @Override
                    public boolean actionTaken(int index) {
                        cardActionsUtil.handleCameraAttachmentAction(NoteType.ATTACHMENT,
                                R.string.skittle_tutorial_description_library);
                        return true;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            default:
                return null;
        }
    }

    @Override
    public void updateStatus(MessageManager mgr, AppAccount accountToUse, Messages.Message message, Context context) {
    }

    @Override
    public void shown(Context context, AppAccount accountToUse, Messages.Card card) {
    }

    @Override
    public void dismissed(Context context, AppAccount accountToUse, Messages.Card card, boolean expiredByTime) {
    }

    @Override
    public CardUI getCustomCard(Activity activity, AppAccount accountToUse, Messages.Card card) throws Exception {
        // HvaMessageCard is an inner class, so each card is bound to this producer instance.
        return new HvaMessageCard(activity, accountToUse, card);
    }

    /**
     * Has two cases. When the series is over and the position is 1 to 4, it dismisses the card at
     * position minus one whatever its state; for example, position 3 dismisses the camera card.
     * While the series is active and a day has passed since last seen, it dismisses that card only
     * for positions 1 to 3 and only if it is FORCE_SHOWN.
     */
    private static void dismissPreviousCard(int lastSeenIndex, AppAccount accountToUse) {
        if (!isCardSeriesActive() && lastSeenIndex > 0 && lastSeenIndex <= getNumCardImpressions()) {
            //if series not active, just dismiss last shown card
            final Messages.Card card = getCard((lastSeenIndex-1)%4);
            if(card != null) {
                dismissCard(card, accountToUse);
            }
        } else if (isCardSeriesActive() && Pref.HVA_CARD_LAST_SEEN_TIME.hasElapsed(TimeUtils.hoursToMillis(24))) {
            //while the series is active, dismiss the previous force-shown card once 24 hrs have elapsed
            if (lastSeenIndex < getNumCardImpressions() && lastSeenIndex > 0) {
                final Messages.Card card = getCard((lastSeenIndex-1)%4);
                if (card != null && MessageManager.getInstance().getState(card) == Messages.State.FORCE_SHOWN) {
                    dismissCard(card, accountToUse);
                }
            }
        }
    }

    /**
     * Shared by the rotation and by the card's action and dismiss buttons.
     */
    private static void dismissCard(Messages.Card card, AppAccount accountToUse) {
        MessageManager.getInstance().dismissCard(accountToUse, card, false);
    }

    private static void showCard(final Messages.Card nextCard, final AppAccount accountToUse) {
        final MessageManager messageManager = MessageManager.getInstance();
        // The state is reset to NOT_SHOWN before MessageManager is asked to show the card.
        messageManager.setMessageState(nextCard, Messages.State.NOT_SHOWN);
        messageManager.showCard(nextCard, accountToUse);
        messageManager.setCardVisibility(true);

        // The two timestamps feed the 7-day check in canShowCard and the 24-hour gate in
        // getEligibleCard.
        messageManager.setTime(nextCard, System.currentTimeMillis());
        Pref.HVA_CARD_LAST_SEEN_TIME.setToNow();

        logEvent(nextCard.getGaEventTag(), "saw");
    }

    /**
     * Has three outcomes. If the flag is true and the series was started, the rotation runs. If
     * the flag was never stored, the one-time eligibility check runs. If the flag is stored false,
     * or true without a start time, nothing happens.
     */
    public static void showCardExistingUser(final Activity activity, final AppAccount accountToUse, final MessageManager.CardHolder cardHolder) {
        final Pref.BooleanPref eligibleForHvaPref = Pref.EXISTING_USER_ELIGIBLE_FOR_HVA;
        if (eligibleForHvaPref.getValue() && Pref.HVA_EXISTING_USER_START_TIMESTAMP.exists()) {
            showCard(activity, accountToUse, cardHolder);
        } else if (!eligibleForHvaPref.exists()) {
            showCardIfUserEligible(activity, accountToUse, cardHolder);
        }

    }

    /**
     * The previous card is dismissed only while one of this series' cards is on screen; with no
     * cards shown, the next card is picked directly.
     */
    private static void showCard(Activity activity, AppAccount accountToUse, MessageManager.CardHolder cardHolder) {
        int lastSeenIndex = Pref.HVA_CARD_POSITION.getValue();
        final int hvaCardState = getHvaCardState(activity, accountToUse, cardHolder);
        switch (hvaCardState) {
            case HVA_CARD_VISIBLE:
                dismissPreviousCard(lastSeenIndex, accountToUse);
                showNewCardIfEligible(lastSeenIndex, accountToUse);
                break;
            case NO_CARD_VISIBLE:
                showNewCardIfEligible(lastSeenIndex, accountToUse);
                break;
            case OTHER_CARDS_VISIBLE:
            case INVALID_STATE:
            default:
                // Other cards active, don't do anything
                break;
        }
    }

    private static void showNewCardIfEligible(final int lastSeenIndex, final AppAccount accountToUse) {
        // If getEligibleCard returns null, RxJava's fromCallable signals an error instead of
        // success, so the no-card case ends in the empty onError.
        Single.fromCallable(new Callable<Messages.Card>() {
            @Override
            public Messages.Card call() throws Exception {
                return getEligibleCard(lastSeenIndex, accountToUse);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Messages.Card>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Messages.Card card) {
                        showCard(card, accountToUse);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Only accounts created at least 30 days ago are checked, and a creation date of 0 skips the
     * check. If the observable fails, the flag stays unset and the check runs again on the next
     * call.
     */
    private static void showCardIfUserEligible(final Activity activity, final AppAccount accountToUse, final MessageManager.CardHolder cardHolder) {
        final long accountCreationDate = accountToUse.info().getAccountCreatedDate();
        if (accountCreationDate != 0 && TimeUtils.hasTimeElapsed(accountCreationDate, TimeUtils.daysToMillis(30))) {
            getUserEligibility(accountToUse).subscribe(new DisposableSingleObserver<Boolean>() {
                @Override
                public void onSuccess(Boolean isEligible) {
                    if (isEligible) {
                        // Clearing position and last-seen time makes the first rotation start at
                        // card 0.
                        resetPrefs();
                        Pref.HVA_EXISTING_USER_START_TIMESTAMP.setToNow();
                        showCard(activity, accountToUse, cardHolder);
                    }
                    // Written for both outcomes, so a false result stops later eligibility checks
                    // through showCardExistingUser.
                    Pref.EXISTING_USER_ELIGIBLE_FOR_HVA.setValue(isEligible);
                }

                @Override
                public void onError(Throwable e) {
                    // do nothing
                }
            });
        }

    }

    /**
     * Clears the rotation state and the cached id set; it does not touch the start timestamp or
     * the eligibility flag.
     */
    public static void resetPrefs() {
        Pref.HVA_CARD_LAST_SEEN_TIME.clear();
        Pref.HVA_CARD_POSITION.clear();
        sMessageCardIds = null;
    }

    /**
     * Makes the clip, camera and library conditions in isCardEligibleToBeShown true again; the
     * desktop check is left alone.
     */
    public static void resetCardsUsedPrefs() {
        Pref.HVA_CAMERA_LAST_USED_TIMESTAMP.clear();
        Pref.HVA_PHOTOS_LIBRARY_USED_TIMESTAMP.clear();
        Preferences.writeLong("PREFS_LAST_WEB_CLIP_TIME", 0L);
    }

    /**
     * Every event goes under the "hva_card" category with the card tag; actions used here are
     * eligible, ineligible, saw, accepted and dismissed.
     */
    public static void logEvent(String tag, String action) {
        GATracker.trackDataWarehouseEvent("hva_card", tag, action);
    }

    /**
     * Draws a card from this producer in the stacked small layout with one action button and one
     * dismiss button.
     */
    public class HvaMessageCard extends MessageCard {

        public HvaMessageCard(Activity activity, AppAccount accountToUse, final Messages.Card card) throws Exception {
            super(activity, accountToUse, card);
        }

        @Override
        public View getView(Context context, AppAccountInfo accountInfo, View copyFrom, ViewGroup parent) {

            // A recycled view is reused as is; only a freshly inflated view gets the background
            // set.
            View view = copyFrom;
            if (view == null) {
                view = View.inflate(context, R.layout.stacked_small_card_layout, null);
                //bg
                view.setBackgroundResource(R.drawable.message_card_bg);
            }
            // Without a producer, the view is returned without text, buttons or icon.
            if (mProducer != null) {
                final TextView title = (TextView) view.findViewById(R.id.title);
                final TextView body = (TextView) view.findViewById(R.id.body);
                //text size
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.hva_card_title_small));
                body.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.hva_card_body_small));
                //text
                title.setVisibility(View.VISIBLE);
                title.setText(mProducer.getTitle(context, accountInfo.getAccount(), mCard));
                body.setVisibility(View.VISIBLE);
                body.setText(mProducer.getBody(context, accountInfo.getAccount(), mCard));
                //action button
                final TextView actionView = (TextView) view.findViewById(R.id.next_button);
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Index 0 is the only action, since every action set has size 1.
                        if (mCardActions.actionTaken(0)) {
                            logEvent(mCard.getGaEventTag(), "accepted");
                            dismissCard(mCard, mAccount);
                        }
                    }
                });
                actionView.setText(mCardActions.getText(0));
                //custom layout params to place action in body right side
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.body);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                actionView.setLayoutParams(layoutParams);

                //dismiss
                final View dismissIcon = view.findViewById(R.id.dismiss_button);
                dismissIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logEvent(mCard.getGaEventTag(), "dismissed");
                        dismissCard(mCard, mAccount);
                    }
                });

                //icon
                final ImageView icon = (ImageView) view.findViewById(R.id.icon);
                if (icon.getId() != View.NO_ID) {
                    // getIcon throws for a card outside the series, so this view only suits the
                    // four series cards.
                    icon.setImageResource(mProducer.getIcon(context, accountInfo.getAccount(), mCard));
                    icon.setVisibility(View.VISIBLE);
                }
            }

            return view;
        }

    }
}
