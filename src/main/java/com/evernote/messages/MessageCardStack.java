/*
 * Presents a stack of message cards as one card view. The constructor asks the overall card's
 * producer for a CardStack and, through setCurrentCard, copies the current card's icon, title,
 * body and actions into fields. getView wraps the rendered card in a FrameLayout, and
 * updateCardView refills that layout whenever the position changes. Click listeners built in
 * getCurrentCardView call moveToNextCard and moveToPreviousCard, which step the CardStack, re-run
 * setCurrentCard and redraw. Dismissing or finishing on the last card reports the message state to
 * MessageManager, and a static map shared by every instance throttles the card-shown tracking
 * event per card id.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.util.BitmapUtil;
import com.evernote.util.TimeUtils;
import com.obnevio.everconnection.R;

import java.util.HashMap;
import java.util.Map;

public class MessageCardStack implements CardUI {
    public static final Logger LOGGER = Logger.getLogger(MessageCardStack.class);

    /**
     * Maps each card id to the wall-clock millis when its shown event was last tracked. Because it
     * is static, the one-minute throttle in setCurrentCard spans all instances and outlives any
     * single stack. This class only adds or overwrites entries.
     */
    public static Map<String, Long> sMessageShownEventLastLoggedMap = new HashMap<>();

    public Activity mActivity;

    /**
     * Supplies the current card, position, count and first/last flags that getCurrentCardView and
     * the navigation methods read; the constructor obtains it once from the producer.
     */
    public CardStack mCardStack;

    public Messages.Card mOverallCard;

    public CardStackProducer mCardStackProducer;

    public AppAccount mAccount;

    /**
     * Returns the overall message card the stack was built from, not the StackCard currently on
     * screen.
     */
    @Override
    public Messages.Card getCard() {
        return mOverallCard;
    }

    /**
     * The current card and the display values copied from it by setCurrentCard. getCurrentCardView
     * renders only from these fields, so they must be refreshed before each redraw.
     */
    public CardStack.StackCard mCurrentCard;
    public Drawable mCurrentIcon;
    /**
     * A resource id above zero selects that resource; at zero or below, the matching string field
     * (or the Drawable, for the icon) is shown instead.
     */
    public int mCurrentIconId;
    public int mCurrentTitleId;
    public String mCurrentTitle;
    public int mCurrentBodyId;
    public String mCurrentBodyText;
    public String mCurrentHighlightableBodyText;
    public CardStack.StackCardActions mCurrentCardActions;

    /**
     * The overall card's producer must be a CardStackProducer, or the cast throws
     * ClassCastException. Anything the producer or setCurrentCard throws propagates out of the
     * constructor.
     */
    public MessageCardStack(Activity activity, @NonNull AppAccount account, Messages.Card overallCard) throws Exception {
        mActivity = activity;
        mAccount = account;
        mOverallCard = overallCard;

        // Create the producer and stack and current card.
        mCardStackProducer = (CardStackProducer) overallCard.getCardProducer();
        mCardStack = mCardStackProducer.getCardStack(mActivity, mAccount, overallCard);
        // Fills the display fields, and may track the shown event for the first card, before any
        // view exists.
        setCurrentCard(mCardStack.getCurrentCard());
    }

    /**
     * The single FrameLayout returned by getView. updateCardView swaps its one child on every card
     * change, so the caller keeps the same view object.
     */
    public ViewGroup mContainer;
    public View mDismissView;
    /**
     * Stored so that a card view built later applies the visibility last set through
     * setDismissVisibility.
     */
    public boolean mDismissVisibility = true;

    @Override
    public View getView(Context context, AppAccountInfo appAccountInfo, ViewGroup parent) {
        // Delegates with no content view. The four-argument overload ignores its context, account
        // info, content view and parent, and always builds on mActivity.
        return getView(context, appAccountInfo, null, parent);
    }

    @Override
    public View getView(Context context, AppAccountInfo appAccountInfo, View contentView, ViewGroup parent) {
        // The container is created on the first call and reused afterwards, so repeated getView
        // calls return the same instance.
        if (mContainer == null) {
            mContainer = new FrameLayout(mActivity);
        }
        updateCardView();

        return mContainer;
    }

    public void updateCardView() {
        // Takes the existing child before removing it, so getCurrentCardView can rebind it instead
        // of inflating a new layout; on the first call the container is empty and a new layout is
        // inflated. Requires getView to have created mContainer first.
        View contentView = mContainer.getChildCount() == 0 ? null : mContainer.getChildAt(0);
        mContainer.removeAllViews();
        contentView = getCurrentCardView(mActivity, contentView, mContainer);
        mContainer.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public View getCurrentCardView(Context context, View contentView, ViewGroup parent) {

        // Reuse the previous card view if there is one.
        if (contentView == null) {
            // Inflated without attaching, because updateCardView adds the view to the container
            // itself at match-parent size.
            contentView = LayoutInflater.from(context).inflate(R.layout.stack_message_card, parent, false);
        }
        contentView.setBackgroundResource(R.drawable.message_card_bg);

        mDismissView = contentView.findViewById(2131362678);
        mDismissView.setVisibility(mDismissVisibility ? View.VISIBLE : View.GONE);

        Rect padding = new Rect(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(),
                contentView.getPaddingBottom());

        contentView.setPadding(padding.left, padding.top, padding.right, padding.bottom);

        // Tints the top color bar only when the card supplies a positive color resource id and the
        // bar's background is a GradientDrawable; otherwise the bar keeps its current background.
        if (mCurrentCard != null && mCurrentCard.getBgColor() > 0) {
            View color = contentView.findViewById(R.id.top_color_bar);

            Drawable bgDrawable = color.getBackground();
            if (bgDrawable instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) bgDrawable;
                int colorInt = mActivity.getResources().getColor(mCurrentCard.getBgColor());
                gradientDrawable.setColor(colorInt);
            }
        }
        ImageView iv = (ImageView) contentView.findViewById(com.radaee.R.id.icon);
        // An explicit Drawable takes priority. With no Drawable, a positive icon id is drawn as an
        // SVG through BitmapUtil, and with neither the image is set to a null drawable.
        if (mCurrentIcon == null && mCurrentIconId > 0) {
            BitmapUtil.setSvgImage(iv, mCurrentIconId, context);
        } else {
            iv.setImageDrawable(mCurrentIcon);
        }
        TextView tv = (TextView) contentView.findViewById(com.radaee.R.id.title);
        // A positive title id resolves to a string resource; otherwise the producer-supplied text
        // is used, which may be null.
        tv.setText(mCurrentTitleId > 0 ? context.getString(mCurrentTitleId) : mCurrentTitle);
        tv = (TextView) contentView.findViewById(2131362161);
        // The body follows the same id-or-string rule, and the highlightable text is passed
        // alongside it to MessageCard.setMessageCardBodyText.
        MessageCard.setMessageCardBodyText(context, tv, mCurrentBodyId > 0 ? context.getString(mCurrentBodyId) : mCurrentBodyText, mCurrentHighlightableBodyText);

        ((TextView) contentView.findViewById(R.id.card_pos)).setText(String.format(mActivity.getString(R.string.x_of_n),
                mCardStack.getCurrentPos() + 1, String.valueOf(mCardStack.getCardCount())));

        // On the last card, dismiss marks the whole message COMPLETE and tells the stack it
        // completed. On any earlier card, it dismisses the message through MessageManager,
        // notifies the stack, and tracks a dismissed event for the card current at click time.
        mDismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCardStack.isLastCard()) {
                    MessageManager.getInstance().setMessageState(mOverallCard, Messages.State.COMPLETE);
                    mCardStack.completed();
                } else {
                    MessageManager.getInstance().dismissCard(mAccount, mOverallCard);
                    mCardStack.dismissed();
                    GATracker.trackEvent("app_communication", mCurrentCard.getId(), "message_dismissed", 0L);
                }
            }
        });

        // prev and next
        CardStack.StackCardActions cardActions = mCurrentCardActions;

        // Buttons are configured only when the current card has actions; otherwise the button
        // groups keep whatever visibility the layout or an earlier bind left them with.
        if (cardActions != null) {
            View.OnClickListener tapForMore = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            };

            View.OnClickListener nextClicker2 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GATracker.trackEvent("app_communication", mCurrentCard.getId(), "next", 0L);
                    moveToNextCard();
                }
            };

            // Tracks a prev event, lets the stack's optional callback see the card being left,
            // then steps back. The callback therefore receives mCurrentCard before it changes.
            View.OnClickListener prevClicker = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GATracker.trackEvent("app_communication", mCurrentCard.getId(), "prev", 0L);
                    CardStack.CardStackPreviousNextCallback pnc = mCardStack.getPreviousNextCallback();
                    if (pnc != null) {
                        pnc.previousPressed(mCurrentCard);
                    }

                    moveToPreviousCard();
                }
            };

            // Tracks the event, hands the card being left to the optional callback, then runs
            // moveToNextCard with listeners, where the card's onNext may still cancel the move.
            View.OnClickListener nextClicker = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GATracker.trackEvent("app_communication", mCurrentCard.getId(), "action_taken_0", 0L);
                    CardStack.CardStackPreviousNextCallback pnc = mCardStack.getPreviousNextCallback();
                    if (pnc != null) {
                        pnc.nextPressed(mCurrentCard);
                    }

                    moveToNextCard();
                }
            };

            // Runs the card's primary action, and a true result asks MessageManager to refresh
            // cards. The delayed advance below starts whatever the result.
            View.OnClickListener onFirstAction = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GATracker.trackEvent("app_communication", mCurrentCard.getId(), "action_taken_1", 0L);

                    if (mCurrentCardActions.actionTaken(mActivity)) {
                        MessageManager.getInstance().refreshCards();
                    }

                    // We will move to the next card after 750ms.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Waits 750 ms off the UI thread before advancing; an interruption
                                // only shortens the wait, and the advance still follows.
                                Thread.sleep(750);
                            } catch (Exception ex) {
                            }
                            // moveToNextCard touches views, so it is posted back to the UI thread
                            // rather than run on the sleeping thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    moveToNextCard();
                                }
                            });
                        }
                    }.start();
                }
            };

            ViewGroup twoButtonGroup = (ViewGroup) contentView.findViewById(R.id.two_buttons);
            ViewGroup buttonsWithArrows = (ViewGroup) contentView.findViewById(R.id.buttons_with_arrows);

            // The two-button layout is always used here, and the arrow layout is always hidden.
            buttonsWithArrows.setVisibility(View.GONE);
            twoButtonGroup.setVisibility(View.VISIBLE);

            TextView prev = (TextView) twoButtonGroup.findViewById(R.id.prev_button);
            TextView middle = (TextView) twoButtonGroup.findViewById(R.id.action_button);
            TextView last = (TextView) twoButtonGroup.findViewById(R.id.next_button);

            // The label comes from the card's actions, which are given the first and last flags,
            // so it can differ by position in the stack.
            last.setText(cardActions.getNext(mActivity, mCardStack.isFirstCard(), mCardStack.isLastCard()));
            last.setOnClickListener(nextClicker);

            // Prev appears only when the producer allows going back and the stack is past its
            // first card. For example, at position 0 it is hidden even when going back is allowed.
            if (mCardStackProducer.allowMovingToPreviousCards() && !mCardStack.isFirstCard()) {
                prev.setVisibility(View.VISIBLE);
                prev.setOnClickListener(prevClicker);
            } else {
                prev.setVisibility(View.GONE);
            }

            // A null action hides the middle button, though its listener is still set to
            // nextClicker.
            if (mCurrentCardActions.getAction(mActivity) == null) {
                middle.setVisibility(View.GONE);
                middle.setOnClickListener(nextClicker);
            } else {
                middle.setVisibility(View.VISIBLE);
                middle.setText(mCurrentCardActions.getAction(mActivity));
                middle.setOnClickListener(onFirstAction);
            }
        }

        // Resets alpha so a reused view starts fully opaque, and tags the view with the overall
        // card so code holding the view can identify its message.
        contentView.setAlpha(1.0f);
        contentView.setTag(mOverallCard);
        return contentView;
    }

    @Override
    public void setIsExploreEvernote(boolean exploreEvernote) {

    }

    /**
     * Advances with the current card's onNext listener consulted first.
     */
    public void moveToNextCard() {
        moveToNextCard(true);
    }

    /**
     * Redraws only when moveToPrevCard returns true; when it returns false, the view is left as it
     * is. Any exception marks the whole message USER_DISMISSED and refreshes cards.
     */
    public void moveToPreviousCard() {
        try {
            boolean moved = mCardStack.moveToPrevCard();

            if (moved) {
                setCurrentCard(mCardStack.getCurrentCard());
                updateCardView();
            }
        } catch (Exception ex) {
            LOGGER.error("Error moving to next card", ex);
            // Unregister the card.
            MessageManager.getInstance().setMessageState(mOverallCard, Messages.State.USER_DISMISSED);
            MessageManager.getInstance().refreshCards();
        }
    }

    /**
     * When runListeners is true, a false result from the current card's onNext cancels the move.
     * On the last card the stack is told it completed instead of advancing, and nothing is redrawn
     * here. An exception while advancing or setting the card marks the message USER_DISMISSED and
     * refreshes cards.
     */
    public void moveToNextCard(boolean runListeners) {
        if (runListeners && !mCardStack.getCurrentCard().getStackCardActions().onNext(mActivity, mCardStack)) {
            return;
        }
        // Completion is reported only when an overall card exists; if mOverallCard is null, the
        // stack is asked to advance even from its last card.
        if (mOverallCard != null && mCardStack.isLastCard()) {
            mCardStack.completed();
            return;
        }
        try {
            mCardStack.moveToNextCard();

            setCurrentCard(mCardStack.getCurrentCard());

            updateCardView();
        } catch (Exception ex) {
            LOGGER.error("Error moving to next card", ex);
            // Unregister the card.
            MessageManager.getInstance().setMessageState(mOverallCard, Messages.State.USER_DISMISSED);
            MessageManager.getInstance().refreshCards();
        }
    }

    /**
     * Takes ids from the card first. For any id at or below zero, the card's producer supplies a
     * replacement icon id or literal title/body text. Title and body strings from an earlier card
     * stay in their fields when the new ids are positive, but positive ids win when rendering.
     * Whatever the producer or card throws propagates to the caller.
     */
    public final void setCurrentCard(CardStack.StackCard currentCard) throws Exception {
        boolean logShownEvent = false;

        // Example: a card first seen at t=0 is tracked and stores 0. Seen again at t=30 s, it is
        // skipped. At t=61 s, TimeUtils reports that the minute has elapsed, so it is tracked
        // again and the stored time is updated.
        if (sMessageShownEventLastLoggedMap.containsKey(currentCard.getId())) {
            // Log the shown event at most once a minute per card
            if (TimeUtils.hasTimeElapsed(sMessageShownEventLastLoggedMap.get(currentCard.getId()), TimeUtils.minutesToMillis(1))) {
                logShownEvent = true;
            }
        } else {
            logShownEvent = true;
        }

        if (logShownEvent) {
            GATracker.trackEvent("app_communication", currentCard.getId(), "message_shown", 0L);
            // The time is stored only when an event is tracked, so the one-minute window counts
            // from the last tracked event, not the last display.
            sMessageShownEventLastLoggedMap.put(currentCard.getId(), System.currentTimeMillis());
        }

        mCurrentCard = currentCard;
        mCurrentIconId = currentCard.getIcon();
        mCurrentTitleId = currentCard.getTitle();
        mCurrentBodyId = currentCard.getBody();

        // The card's own producer is used here, not mCardStackProducer. When it is null, the
        // fallbacks and the highlightable text are not updated, so the values from the previous
        // card remain.
        CardStackProducer producer = currentCard.getCardProducer();
        if (producer != null) {
            if (mCurrentIconId <= 0) {
                mCurrentIconId = producer.getIcon(mActivity, mAccount, mCurrentCard);
            }

            if (mCurrentTitleId <= 0) {
                mCurrentTitle = producer.getTitle(mActivity, mAccount, mCurrentCard);
            }

            if (mCurrentBodyId <= 0) {
                mCurrentBodyText = producer.getBody(mActivity, mAccount, mCurrentCard);
            }

            mCurrentHighlightableBodyText = producer.getHighlightableBodyText(mActivity, mAccount, mCurrentCard);
        }

        mCurrentCardActions = mCurrentCard.getStackCardActions();
    }

    @Override
    public void setDismissVisibility(boolean visible) {
        // Stored for later binds, and applied at once if a view has already been bound.
        mDismissVisibility = visible;
        if (mDismissView != null) {
            mDismissView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
