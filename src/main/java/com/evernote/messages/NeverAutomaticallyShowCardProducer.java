/*
 * A card producer that never asks to show its card and supplies no content: getIcon returns 0, the
 * title, body, highlight text, actions and custom card are null, and the status and lifecycle
 * callbacks do nothing.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import com.evernote.client.AppAccount;

public class NeverAutomaticallyShowCardProducer implements CardProducer {
    @Override
    public boolean wantToShow(Context context, AppAccount account, Messages.Card overallCard) {
        // Always false, whatever the account or card; none of the arguments are read, so null
        // arguments are accepted.
        return false;
    }

    @Override
    public int getIcon(Context context, AppAccount account, Messages.Card overallCard) {
        return 0;
    }

    @Override
    public String getTitle(Context context, AppAccount account, Messages.Card overallCard) {
        return null;
    }

    @Override
    public String getBody(Context context, AppAccount account, Messages.Card overallCard) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, AppAccount account, Messages.Card card) {
        return null;
    }

    @Override
    public CardUI.CardActions getCardActions(Activity context, AppAccount account, Messages.Card overallCard) {
        return null;
    }

    @Override
    public CardUI getCustomCard(Activity context, AppAccount account, Messages.Card card) throws Exception {
        return null;
    }

    @Override
    public void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context) {

    }

    @Override
    public void shown(Context context, AppAccount account, Messages.Card card) {

    }

    @Override
    public void dismissed(Context context, AppAccount account, Messages.Card card, boolean dismissDuringSession) {

    }
}
