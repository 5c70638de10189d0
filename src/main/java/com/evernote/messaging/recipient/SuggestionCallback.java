package com.evernote.messaging.recipient;

import com.evernote.messaging.recipient.provider.RecipientProvider;

import java.util.List;

/**
 * Interface for receiving data from a search
 */
public interface SuggestionCallback {
    /**
     * Called when the recipient provider has fetched data matching a search query.
     *
     * @param provider Provider that fetched data. This is passed back in case a view is behaving as a dispatcher for
     *                 multiple providers, so it knows which data needs to be displayed. The view gets this object as an
     *                 identifier.
     * @param query    The original query that was sent by the view
     * @param items    The recipients that were found matching the query
     */
    void onSuggestionsRetrieved(RecipientProvider provider, String query, List<RecipientItem> items);
}
