/*
 * Shows SharedWithMeFragment in a right-drawer popup activity with its own layout. The activity
 * leaves window insets unconsumed and reports itself as PIN-lockable.
 */
package com.evernote.messaging.notesoverview;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.RightDrawerPopupActivity;
import com.obnevio.everconnection.R;

public class RightDrawerMessageNotesOverviewActivity extends RightDrawerPopupActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new SharedWithMeFragment();
    }

    @Override
    public String getGAName() {
        return "RightDrawerMessageNotesOverviewActivity";
    }

    @Override
    public boolean shouldConsumeInsets() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.right_drawer_messages_note_overview;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
