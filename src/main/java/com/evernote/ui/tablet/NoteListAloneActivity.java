/*
 * Note list opened by another app. On tablets it shows the list in pop-up mode, and its home icon
 * opens the main tablet screen instead of just closing.
 */
package com.evernote.ui.tablet;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.TabletUtil;

/**
 * 由第三方应用调用时使用的NoteListActivity，在平板上以弹出模式显示
 */
public class NoteListAloneActivity extends NoteListActivity {

    public NoteListAloneActivity() {
        super();
        // Set in the constructor so the flag is already true before any lifecycle method runs.
        mInvokedFromThirdParty = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TabletUtil.isTablet() || mMainFragment == null || !(mMainFragment instanceof NoteListFragment)) {
            return;
        }
        NoteListFragment noteListFragment = (NoteListFragment) mMainFragment;
        noteListFragment.setPopUpMode(true);
        // Replaces the finish-only home listener that the superclass onCreate attached.
        noteListFragment.setHomeIconClickedListener(new EvernoteFragment.HomeIconClickedListener() {
            @Override
            public boolean onHomeIconClicked(EvernoteFragment frag) {
                Intent intent = new Intent();
                // CLEAR_TOP reuses the main tablet screen if it is already in the task and drops
                // the activities above it; this activity then finishes itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(
                        NoteListAloneActivity.this.getApplicationContext(),
                        NavigationManager.Main.Tablet.getActivityClass());
                NoteListAloneActivity.this.startActivity(intent);
                NoteListAloneActivity.this.finish();
                return true;
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mMainFragment != null) {
            // Each new intent is handed to the existing list fragment instead of creating a fresh
            // activity; with no main fragment it is dropped.
            mMainFragment.handleIntent(intent);
        }
    }
}
