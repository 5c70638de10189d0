/*
 * Hosts SharedWithMeFragment as a full activity with its own layout, reports itself as
 * PIN-lockable and lets the fragment decide the toolbar shadow.
 */
package com.evernote.messaging.notesoverview;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.everconnection.R;

public class SharedWithMeActivity extends EvernoteFragmentActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new SharedWithMeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        // When no main fragment is attached yet, the shadow defaults to shown rather than failing
        // on a null fragment.
        EvernoteFragment fragment = getMainFragment();
        if(fragment != null) {
            return fragment.shouldToolbarCastShadow();
        } else {
            return true;
        }
    }

    @Override
    public String getGAName() {
        return "SharedWithMeActivity";
    }

    @Override
    public int getLayoutId() {
        return R.layout.redesign_activity_share_with_me;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
