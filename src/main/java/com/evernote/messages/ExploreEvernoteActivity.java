/*
 * Hosts ExploreEvernoteFragment as the activity's fragment, makes the screen pin-lockable and
 * reports it under a fixed analytics name. Each activity result is logged, passed to GoogleDrive
 * and then to the base class, so a Drive flow started from this screen receives its result.
 */
package com.evernote.messages;

import android.content.Intent;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

public class ExploreEvernoteActivity extends EvernoteFragmentActivity {

    public static final Logger LOGGER = Logger.getLogger(ExploreEvernoteActivity.class);

    @Override
    public EvernoteFragment createFragment() {
        return new ExploreEvernoteFragment();
    }

    @Override
    public String getGAName() {
        return "ExploreEvernoteActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.d("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode);
        GoogleDrive.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
