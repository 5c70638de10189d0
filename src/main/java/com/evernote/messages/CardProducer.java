package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import com.evernote.client.AppAccount;

/**
 * Supplies the content, actions and lifecycle hooks for a Messages.Card.
 */
public interface CardProducer {

    /**
     * Are we ready to show the card? Can be overriden to check additional requirements
     * outside of the generic preconditions (e.g. a date).
     *
     * @param card card to be checked
     * @return True if we want to show the card
     */
    boolean wantToShow(Context context, AppAccount account, Messages.Card card);

    /**
     * May throw any exception, so callers must handle failures when building a custom card.
     */
    CardUI getCustomCard(Activity context, AppAccount account, Messages.Card card) throws Exception;

    int getIcon(Context context, AppAccount account, Messages.Card card);

    String getTitle(Context context, AppAccount account, Messages.Card card);
    /**
     * This is the text that shows up in the card.
     */
    String getBody(Context context, AppAccount account, Messages.Card card);

    /**
     * For composing the plain text message we want highlighted in the card.
     */
    String getHighlightableBodyText(Context context, AppAccount account, Messages.Card card);

    /**
     * Called when the message is dismissed.
     */
    void dismissed(Context context, AppAccount account, Messages.Card card, boolean permanently);

    /**
     * If your implementation wants to significantly adjust behavior when the message is shown
     * then do it here.
     */
    void shown(Context context, AppAccount account, Messages.Card card);

    /**
     * Gives the producer the manager and the message so it can adjust stored state outside of
     * showing or dismissal.
     */
    void updateStatus(MessageManager mgr, AppAccount account, Messages.Message message, Context origContext);
    /**
     * Action buttons for the card. CardActions indexes them from 0 to size()-1.
     */
    CardUI.CardActions getCardActions(Activity context, AppAccount account, Messages.Card card);
}
