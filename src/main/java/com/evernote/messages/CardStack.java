package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.android.arch.log.compat.Logger;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Ordered stack cards with an optional cover card at position 0. The ids the user has moved past
 * are stored in shared preferences under mStateId.
 */
public class CardStack {
    public static final Logger LOGGER = Logger.getLogger(CardStack.class);

    public static interface CardStackPreviousNextCallback {
        void previousPressed(StackCard card);
        void nextPressed(StackCard card);
    }

    public static interface StackCardActions {
        /**
         * Called when "OK" is pressed in the card.
         * @return True if the completion action should be executed if applicable, otherwise, move to next card.
         */
        boolean onNext(Activity activity, CardStack stack);

        /**
         * @return Get the string for the action button. Should return null if there is no action.
         */
        String getAction(Activity activity);

        /**
         * Called when the action (as defined by getAction()) is pressed.
         */
        boolean actionTaken(Activity activity);

        /**
         * returns the NEXT string to use when switching between cards. This should return "done"
         * instead of next if isLast is true.
         */
        String getNext(Context context, boolean isFirst, boolean isLast);
    }

    /**
     * Base implementation of StackCardActions
     */
    public static class BaseStackCardActions implements StackCardActions {

        @Override
        public boolean onNext(Activity activity, CardStack stack) {
            return true;
        }

        @Override
        public String getAction(Activity activity) {
            return null;
        }

        @Override
        public boolean actionTaken(Activity activity) {
            return false;
        }

        @Override
        public String getNext(Context context, boolean isFirst, boolean isLast) {
            return isLast ? context.getString(R.string.done) :
                    context.getString(R.string.next);
        }
    }


    /**
     * CardStack keeps local state for each card: which cards of the stack the user has already seen,
     * persisted in shared preferences.
     */

    // Contains StackCard for each of the linked cards. This does not include the cover card.
    public List<StackCard> mCards;
    public StackCard mCoverCard;
    public CardStackPreviousNextCallback mPreviousNextCallback;

    public Context mContext;

    /**
     * This is the card that owns this card stack. If you need to get the card that is currently
     * displayed use getCurrentCard();
     */
    public Messages.Card mCard;


    /**
     * List of previous cards seen by user
     */
    public Set<String> mSeenCards = new HashSet<String>();
    /**
     * Current position in the card stack, counting the cover card if it is enabled
     */
    public int mCurrentPos = 0;

    /**
     * State ID for tracking state change
     */
    public String mStateId;

    /**
     * Preference for loading/persisting state.
     */
    public SharedPreferences mPrefs;

    /**
     * Action to run when the card stack is completed.
     */
    public Runnable mCompleteAction;

    /**
     * Action to take when the card stack is dismissed. Optional.
     */
    public Runnable mDismissAction;

    /**
     * Title of card stack
     */
    public String mTitle;


    /**
     * Is there a cover card?
     */
    public boolean mCoverEnabled;

    public CardStack(Context context, Messages.Card card, Messages.Card stateId) {
        mStateId = stateId.getId();
        mContext = context;
        // Every stack uses the same preference file. Stacks built with the same stateId card share
        // their progress.
        mPrefs = mContext.getSharedPreferences("card_stack.pref", Context.MODE_PRIVATE);
        mCard = card;
        // Positioning does nothing until cards are set. setCards and addCard rerun it against the
        // loaded seen set.
        loadStateFromPreferences();
    }

    public void setCards(List<StackCard> cards) {
        mCards = cards;
        // The position is recomputed from the seen set, so replacing or adding cards can move the
        // current position.
        updatePosition();
    }

    public void addCard(StackCard card) {
        if(mCards == null) {
            mCards = new ArrayList<StackCard>();
        }
        mCards.add(card);
        updatePosition();
    }

    public void addCard(int position, StackCard card) {
        if(mCards == null) {
            mCards = new ArrayList<StackCard>();
        }
        mCards.add(position, card);
        updatePosition();
    }

    /**
     * Set the callback for previous/next
     */
    public void setPreviousNextCallback(CardStackPreviousNextCallback previousNextCallback) {
        mPreviousNextCallback = previousNextCallback;
    }

    /**
     * Returns callback that should be notified when the previous/next
     * button is clicked
     */
    public CardStackPreviousNextCallback getPreviousNextCallback() {
        return mPreviousNextCallback;
    }

    /**
     * Sets the Runnable to run when the user completes the card stack
     */
    public void setCompleteAction(Runnable completeAction) {
        mCompleteAction = completeAction;
    }

    public Runnable getCompleteAction() {
        return mCompleteAction;
    }

    public void setCoverCard(Messages.Card card) {
        mCoverCard = new StackCard(card.getId(), card.getIcon(),
                card.getTitle(), card.getBody(),
                card.getCardProducerName(), card.getBgColor());
    }

    public void setCoverCard(StackCard coverCard) {
        mCoverCard = coverCard;
    }

    public void setCoverEnabled(boolean coverEnabled) {
        mCoverEnabled = coverEnabled;
        updatePosition();
    }

    public void setDismissAction(Runnable dismissAction) {
        mDismissAction = dismissAction;
    }

    public Runnable getDismissAction() {
        return mDismissAction;
    }

    public int getCardCount() {
        // Cards must have been set first, otherwise mCards is null and this throws. Example: a
        // cover plus 3 cards gives a count of 4, with the last card at position 3.
        return mCards.size() + (mCoverEnabled ? 1 : 0);
    }

    public boolean isLastCard() {
        return getCurrentPos() == getCardCount()-1;
    }

    public boolean isFirstCard() {
        return getCurrentPos() == 0;
    }

    /**
     * Sets the current position in the card stack.
     */
    public void setCardPosition(int position) {
        // No bounds check is done. Positions must be in 0..getCardCount()-1, or getCard throws.
        mCurrentPos = position;
    }

    /**
     * Return the actual position of the card.
     */
    public int getCurrentPos() {
        return mCurrentPos;
    }

    public final StackCard getCard(int pos) {
        if(mCoverEnabled) {
            if(pos == 0) {
                return mCoverCard;
            }
            // The cover shifts indices by one. Example: position 2 maps to mCards index 1.
            return mCards.get(pos-1);
        }
        else {
            return mCards.get(pos);
        }
    }

    public StackCard getCurrentCard() {
        return getCard(mCurrentPos);
    }

    /**
     * Moves card stack to the next card. This also persists the current state.
     * @return If false returned, we can't move to the next card.
     */
    public boolean moveToNextCard() {
        if(isLastCard()) {
            return false;
        }
        // Records the card being left, not the one arrived at.
        mSeenCards.add(getCard(mCurrentPos).getId());
        mCurrentPos++;
        saveStateToPreferences();
        return true;
    }

    /**
     * Moves card stack to the previous card. This also persists the current state.
     * @return If false returned, we can't move to the previous card.
     */
    public boolean moveToPrevCard() {
        if(mCurrentPos == 0) {
            return false;
        }
        mSeenCards.remove(getCard(mCurrentPos).getId());
        mCurrentPos--;
        saveStateToPreferences();
        return true;
    }

    public void completed() {
        // Clears the persisted progress before marking the card complete. The in-memory seen set
        // is left as it is.
        resetCardToNeverSeen();
        MessageManager.getInstance().setMessageState(mCard, Messages.State.COMPLETE);
        MessageManager.getInstance().refreshCards();

        if(mCompleteAction != null) {
            mCompleteAction.run();
        }
    }

    public void dismissed() {
        if(mDismissAction != null) {
            mDismissAction.run();
        }
    }

    /**
     * @return The Messages.Card associated with this card stack.
     */
    public Messages.Card getCard() {
        return mCard;
    }

    /**
     * WARNING: Do not call this unless you want to reset the entire card.
     */
    public void resetCardToNeverSeen() {
        // Writing null removes the key, so a later load finds no seen cards.
        mPrefs.edit().putString(mStateId, null).apply();
    }

    public final void saveStateToPreferences() {
        // Nothing is written for an empty set. The stored entry is removed only by
        // resetCardToNeverSeen.
        if(mSeenCards.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for(String card : mSeenCards) {
            array.put(card);
        }
        // apply() persists asynchronously and does not block the caller.
        mPrefs.edit().putString(mStateId, array.toString()).apply();
    }

    public final void loadStateFromPreferences() {
        mSeenCards.clear();
        String json = mPrefs.getString(mStateId, null);
        // No stored entry means nothing seen, and the position is left unchanged.
        if(json == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for(int i=0; i<array.length(); i++) {
                mSeenCards.add(array.getString(i));
            }
        } catch (JSONException e) {
            LOGGER.error("Error loading state", e);
        }
        updatePosition();
    }

    /**
     * Update the currently selected position in the card stack.
     */
    public final void updatePosition() {
        // Linked cards are required. A cover card alone never repositions.
        if(mCards == null || mCards.isEmpty()) {
            return;
        }
        // The first unseen card, cover included, becomes current. Example: with the cover and the
        // first linked card seen, the position becomes 2.
        for(int i = 0; i < getCardCount(); i++) {
            StackCard card = getCard(i);
            if(!mSeenCards.contains(card.getId())) {
                mCurrentPos = i;
                return;
            }
        }
        // We have reached the end of the card stack
    }

    /**
     * StackCard is for every stack card in the stack, it basically represents the card information
     * being stored in the stack.
     */
    public static class StackCard {
        public String id;

        public int bgColor;

        public int iconId;
        public int titleId;
        public int bodyId;
        public String producerName;
        public String sequence;

        /**
         * Cache of producer instances by class name
         */
        public static HashMap<String, CardStackProducer> sCardProducers = new HashMap<String, CardStackProducer>();

        /**
         * Actions for this card
         */
        public StackCardActions mActions = new BaseStackCardActions();

        /**
         * Copies the display attributes of a Messages.Card. The sequence stays null.
         */
        public StackCard(Messages.Card card) {
            this(card.getId(), card.getIcon(), card.getTitle(), card.getBody(),
                    card.getCardProducerName(), card.getBgColor());
        }

        /**
         * The sequence stays null with this constructor.
         */
        public StackCard(String id, int iconId, int titleId, int bodyId, String producerName, int bgColor) {
            this.id = id;
            this.iconId = iconId;
            this.titleId = titleId;
            this.bodyId = bodyId;
            this.producerName = producerName;
            this.bgColor = bgColor;
        }

        public StackCard(String id, int iconId, int titleId, int bodyId, String producerName, int bgColor, String sequence) {
            this.id = id;
            this.iconId = iconId;
            this.titleId = titleId;
            this.bodyId = bodyId;
            this.producerName = producerName;
            this.bgColor = bgColor;
            this.sequence = sequence;
        }

        public final CardStackProducer createProducerInstance(String producerName) throws Exception {
            // The named class must have a public no-arg constructor and implement
            // CardStackProducer, otherwise this throws.
            return (CardStackProducer) Class.forName(producerName).getConstructor().newInstance();
        }

        public CardStackProducer getCardProducer() throws Exception {
            // One producer instance per class name is shared by all stack cards through the static
            // cache.
            CardStackProducer producer = sCardProducers.get(producerName);
            if (producer == null) {
                producer = createProducerInstance(producerName);
                sCardProducers.put(producerName, producer);
            }
            return producer ;
        }

        public String getSequence() {
            return sequence;
        }

        public int getIcon() {
            return iconId;
        }

        public int getTitle() {
            return titleId;
        }

        public int getBody() {
            return bodyId;
        }

        public int getBgColor() {
            return bgColor;
        }

        public String getId() {
            return id;
        }

        public StackCardActions getStackCardActions() {
            return mActions;
        }

        public void setStackCardActions(StackCardActions actions) {
            mActions = actions;
        }
    }
}
