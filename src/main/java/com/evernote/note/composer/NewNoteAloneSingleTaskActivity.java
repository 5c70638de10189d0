/*
 * Single-task variant of the standalone note activity. It reuses its running instance for new
 * intents, but restarts itself when the active account changed or when the shown note cannot
 * simply take the new intent. mDidAccountChange is set by the account callback and cleared in
 * onStart and onResume, so onNewIntent only sees a change made since the activity last started or
 * resumed.
 */
package com.evernote.note.composer;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.NewNoteFragment;

public class NewNoteAloneSingleTaskActivity extends NewNoteAloneActivity {

    public static final Logger LOGGER = Logger.getLogger(NewNoteAloneSingleTaskActivity.class);

    public boolean mDidAccountChange;

    @Override
    public void onActiveAccountChanged(@NonNull AppAccount activeAccount) {
        mDidAccountChange = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (mDidAccountChange) {
            restartActivity(intent);
            return;
        }

        // With no fragment, the new intent is ignored here. A note fragment in edit mode, or one
        // showing a different note than the intent names, forces a restart; otherwise the fragment
        // handles the intent in place.
        if (mFragment != null) {
            boolean restart = false;
            if (mFragment instanceof NewNoteFragment) {
                NewNoteFragment fragment = (NewNoteFragment) mFragment;
                if (fragment.isInEditMode()) {
                    restart = true;
                } else if (fragment.isDifferentNote(intent)) {
                    restart = true;
                }
            }

            if (restart) {
                restartActivity(intent);
            } else {
                mFragment.handleIntent(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mDidAccountChange = false;
    }

    @Override
    public void onStart() {
        mDidAccountChange = false;

        super.onStart();
    }

    public final void restartActivity(Intent intent) {
        // Finishes first and then relaunches with the new intent, so the replacement instance is
        // built from scratch.
        finish();
        startActivity(intent);
    }
}
