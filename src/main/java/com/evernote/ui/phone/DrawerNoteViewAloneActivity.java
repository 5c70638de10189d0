/*
 * Third-party entry variant of the note view wrapper. It reports its own GA name and sets the
 * invoked-from-third-party flag after the parent's onCreate. It chooses a tablet or phone drawer
 * shell layout.
 */
package com.evernote.ui.phone;

import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

/**
 * Wrapper activity for the NoteViewFragment
 */
public class DrawerNoteViewAloneActivity extends DrawerNoteViewActivity {

    public static final String GA_NAME = "DrawerNoteViewAloneActivity";
    public static final Logger LOGGER = Logger.getLogger("DrawerNoteViewAloneActivity");

    @Override
    public String getGAName() {
        return GA_NAME;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so the parent's dialog-origin and drawer-indicator setup
        // has already run when the flag is set.
        mInvokedFromThirdParty = true;
    }

    @Override
    public int getLayoutId() {
        // Same layout rule as the note list alone variant: the tablet shell on tablets and the
        // standard drawer shell otherwise.
        if (TabletUtil.isTablet()) {
            return R.layout.fragment_shell_drawer_tablet;
        } else {
            return R.layout.fragment_shell_drawer;
        }
    }
}
