package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.client.AppAccount;

/**
 * Provides the stack for a card and the content of each stack card. allowMovingToPreviousCards
 * decides whether the user can go back. dismissed is told whether the dismissal is product-level.
 * getCardActions supplies the buttons shown for the current stack card.
 */
public interface CardStackProducer {
    /**
     * Returns the card stack to show for particular card
     */
    CardStack getCardStack(Activity activity, AppAccount account, Messages.Card card);

    /**
     * Returns the icon for the current card.
     */
    int getIcon(Context context, @NonNull AppAccount account, CardStack.StackCard stackCard);

    /**
     * Returns the title for the current card.
     */
    String getTitle(Context context, @NonNull AppAccount account, CardStack.StackCard stackCard);

    /**
     * Returns the body for the current card.
     */
    String getBody(Context context, @NonNull AppAccount account, CardStack.StackCard stackCard);

    /**
     * Returns the text to highlight in the body of the current card.
     */
    String getHighlightableBodyText(Context context, @NonNull AppAccount account, CardStack.StackCard stackCard);

    /**
     * Card dismissed by user
     */
    void dismissed(Context context, @NonNull AppAccount account, CardStack.StackCard stackCard, boolean isProductLevelDismiss);

    /**
     * Indicate whether moving back to previous stack card should be allowed
     * @return whether allow moving back
     */
    boolean allowMovingToPreviousCards();

    /**
     * Card Actions to be shown
     */
    CardUI.CardActions getCardActions(Activity context, AppAccount account, CardStack.StackCard stackCard);
}
