package com.evernote.ui.helper;

import android.content.Intent;

/**
 * Interface to be implemented by list view adapters in group layout.
 */
public interface EvernoteListAdapter extends EvernoteAdapter {

  /**
   * Maps a child position within a group to its row index in the underlying cursor.
   */
  int getCursorPosition(int groupPos, int childPos);

  int getGroupCount();

  String getGroupHeader(int groupPos);

  /**
   * The group header and item are looked up by group position, not cursor row.
   */
  Object getGroupItem(int groupPos);

  /**
   * should be processed when cache changes
   *
   * @param action
   * @param extras
   * @return
   */
  boolean handleCacheChanges(String action, Intent extras);

  /**
   * Retrieve true if the group contains reminders.
   *
   * @param groupPosition
   *        The position of the group to inspect.
   * @return
   */
  boolean isReminderGroup(int groupPosition);

}
