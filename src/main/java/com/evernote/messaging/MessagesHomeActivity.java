/*
 * Hosts the message thread list inside the drawer shell. The base activity builds the screen from
 * getLayoutId and createFragment, while onCreate sets the title and makes the home drawer mark
 * work chat as the current item.
 */
package com.evernote.messaging;

import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.HomeDrawerFragment;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

public class MessagesHomeActivity extends DrawerAbstractActivity {
    //============================================================================================
    //===================================== Constants ============================================
    //============================================================================================
    public static final Logger LOGGER = Logger.getLogger(MessagesHomeActivity.class);

    //============================================================================================
    //====================================== Fields ==============================================
    //============================================================================================
    public String mTitle;

    @Override
    public void onCreate(Bundle bundle) {
        LOGGER.debug("onCreate()");

        super.onCreate(bundle);

        // The title comes from the EXTRA_TITLE intent extra and falls back to the work chat string
        // resource when the extra is absent.
        mTitle = getIntent().getStringExtra("EXTRA_TITLE");
        if (mTitle == null) {
            mTitle = getResources().getString(R.string.work_chat);
        }

        setDrawerIndicatorEnabled(false);
        mHomeDrawerFragment.setSelectedListItem(
                HomeDrawerFragment.HomeDrawerItemTypes.WORK_CHAT, null, false);
        mHomeDrawerFragment.setActivityTransitionEnabled(false);
        // The listener returns true only when the selected item is work chat, comparing that
        // enum's ordinal with the int item type.
        mHomeDrawerFragment.setOnDrawerItemSelected(new HomeDrawerFragment.OnDrawerItemSelected() {
            @Override
            public boolean onItemSelected(int itemType) {
                return HomeDrawerFragment.HomeDrawerItemTypes.WORK_CHAT.ordinal()
                        == itemType;
            }
        });
    }

    @Override
    public int getLayoutId() {
        // Tablets get a separate drawer shell layout.
        return TabletUtil.isTablet() ? R.layout.fragment_shell_drawer_tablet : R.layout.fragment_shell_drawer;
    }

    @Override
    public String getTitleText() {
        return mTitle;
    }

    @Override
    public EvernoteFragment createFragment() {
        return MessageThreadListFragment.newInstance();
    }

    @Override
    public String getGAName() {
        return "MessagesHomeActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations suppresses the transition when this activity closes.
        overridePendingTransition(0, 0);
    }
}
