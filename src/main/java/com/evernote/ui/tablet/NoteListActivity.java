/*
 * Tablet screen whose main fragment is a note list. It is pin-lockable and finishes when the
 * list's home icon is tapped. Its skittles view is created lazily, on tablets only, and released
 * on destroy.
 */
package com.evernote.ui.tablet;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.SkittlesFactory;
import com.evernote.ui.skittles.SkittlesOwner;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

/**
 * Displays a list of notes for tablets, hosting a NoteListFragment.
 */
public class NoteListActivity extends EvernoteFragmentActivity implements SkittlesOwner {

    public ISkittles mSkittles;

    @Override
    public String getGAName() {
        return "NoteListActivity";
    }

    @Override
    public EvernoteFragment createFragment() {
        return NoteListFragment.newInstance();
    }

    @Override
    public int getLayoutId() {
        return R.layout.note_list_activity;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public ISkittles getSkittle(EvernoteFragment frag) {
        // Inflated once on the first request and then reused; on a non-tablet nothing is inflated
        // and null is returned.
        if (mSkittles == null && TabletUtil.isTablet()) {
            mSkittles = SkittlesFactory.inflateSkittles(this, R.id.base_activity_layout);
        }
        return mSkittles;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked after super.onCreate; with no main fragment, no home listener is set.
        if (mMainFragment != null) {
            mMainFragment.setHomeIconClickedListener(new EvernoteFragment.HomeIconClickedListener() {
                @Override
                public boolean onHomeIconClicked(EvernoteFragment frag) {
                    finish();
                    return true;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Still null when skittles were never requested or the device is not a tablet.
        if (mSkittles != null) {
            mSkittles.onDestroy();
        }
    }
}
