/*
 * Contract for a source of recipient suggestions: fetchSuggestionsFor delivers items through a
 * SuggestionCallback, and each provider also answers item clicks, forced display and its name.
 */
package com.evernote.messaging.recipient.provider;

import android.content.Context;

import com.evernote.client.AppAccount;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.SuggestionCallback;
import com.evernote.messaging.ui.RecipientField;

public interface RecipientProvider
{
    public void fetchSuggestionsFor(Context ctx, AppAccount account, String query, SuggestionCallback callback);
    public boolean handleItemClick(RecipientItem recipientItem, RecipientField.ActivityInterface activity);
    public boolean forceShowItem(RecipientItem recipientItem);
    public String getName();

}
