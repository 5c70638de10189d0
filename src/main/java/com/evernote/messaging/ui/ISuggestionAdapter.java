/*
 * A list-adapter contract for recipient suggestions: fetch results for a typed constraint,
 * optionally forced or seeded with recipient items, and then publish them.
 */
package com.evernote.messaging.ui;

import android.widget.ListAdapter;

import com.evernote.messaging.recipient.RecipientItem;

import java.util.List;

public interface ISuggestionAdapter extends ListAdapter {
    boolean fetchNewResults(final String constraint, final List<RecipientItem> recipientItems);

    boolean fetchNewResults(final String constraint, boolean force, List<RecipientItem> recipientItems);

    void publishNewResults(boolean results);

    boolean fetchNewResults(String constraint);
}
