/*
 * Callbacks a note list uses to pass row clicks and reminder edits back to its host, and to look
 * up per-key reminder state held outside the rows.
 */
package com.evernote.ui.search;

import android.view.View;

import androidx.annotation.Nullable;

public interface NoteListEventInterface
{
    View getListView();
    void handleNoteClick(int position, @Nullable View view);
    void handleReminderDateChange(View view, int position);
    void handleReminderCompletedClick(View view, int position);

    Boolean getReminderIntermediateState(String key);
    void removeReminderIntermediateState(String key);
    boolean shouldAnimateReminderEntry(String key);
}
