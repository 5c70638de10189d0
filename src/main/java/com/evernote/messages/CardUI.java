/*
 * Contract for a displayable message card: two view builders, one of which also receives an
 * existing view, switches for the dismiss control and explore mode, and access to the backing
 * card. CardActions exposes indexed action labels and their handlers.
 */
package com.evernote.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AppAccountInfo;

public interface CardUI {
    interface CardActions {
        int size();
        String getText(int which);
        boolean actionTaken(int which);
    }

    View getView(final Context context, AppAccountInfo accountInfo, ViewGroup root);
    View getView(final Context context, AppAccountInfo accountInfo, View convertView, ViewGroup parent);
    void setDismissVisibility(boolean visibility);
    void setIsExploreEvernote(boolean isExploreEvernote);
    Messages.Card getCard();
}
