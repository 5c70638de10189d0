/*
 * Shows a MessageThreadFragment inside the drawer shell layout, with pin lock enabled. onCreate
 * hides the drawer indicator, marks the work-chat drawer item as selected without a transition,
 * and turns off drawer activity transitions. Later intents go to the current main fragment's
 * handleIntent, and are ignored when no main fragment exists.
 */
package com.evernote.messaging;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.HomeDrawerFragment;
import com.obnevio.everconnection.R;

public class MessageThreadActivity extends DrawerAbstractActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new MessageThreadFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shell_drawer;
    }

    @Override
    public String getGAName() {
        return "MessageThreadActivity";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerIndicatorEnabled(false);
        mHomeDrawerFragment.setSelectedListItem(HomeDrawerFragment.HomeDrawerItemTypes.WORK_CHAT, null, false);
        mHomeDrawerFragment.setActivityTransitionEnabled(false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        EvernoteFragment mainFragment = getMainFragment();
        if (mainFragment != null) {
            mainFragment.handleIntent(intent);
        }
    }
}
