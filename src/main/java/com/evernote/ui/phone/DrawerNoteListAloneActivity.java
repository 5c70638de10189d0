/*
 * Note list variant that is started from outside the app. It sets the invoked-from-third-party
 * flag after the parent's onCreate and hands later intents to the existing main fragment. It also
 * picks a tablet or phone drawer shell layout at run time.
 */
package com.evernote.ui.phone;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

/**
 * For now this is just a note list activity that is invoked by third party.
 */
public class DrawerNoteListAloneActivity extends DrawerNoteListActivity {

    public static final String GA_NAME = "DrawerNoteListAloneActivity";
    public static final Logger LOGGER = Logger.getLogger("DrawerNoteListAloneActivity");

    @Override
    public String getGAName() {
        return GA_NAME;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the parent's onCreate and everything it calls run before
        // the flag changes.
        mInvokedFromThirdParty = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent can arrive when no main fragment exists, so the fragment is checked before
        // being given the intent.
        if (getMainFragment() != null) {
            getMainFragment().handleIntent(intent);
        }
    }

    @Override
    public int getLayoutId() {
        // Tablets get the tablet drawer shell; every other device gets the standard drawer shell.
        if (TabletUtil.isTablet()) {
            return R.layout.fragment_shell_drawer_tablet;
        } else {
            return R.layout.fragment_shell_drawer;
        }
    }
}
