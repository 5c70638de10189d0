package com.evernote.sharing;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.HomeDrawerFragment;
import com.obnevio.everconnection.R;

/**
 * Drawer activity that hosts NewSharingFragment in the shell drawer layout and asks for the PIN
 * lock. On creation it marks the sharing item in the home drawer and turns off drawer transitions
 * and the drawer indicator. It logs an analytics event when the options menu opens and hands new
 * intents to the hosted fragment.
 */
public class NewSharingActivity extends DrawerAbstractActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new NewSharingFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shell_drawer;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public String getGAName() {
        return "NewSharingActivity";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks SHARING as the selected drawer item, passing null and false for the other two
        // arguments.
        this.mHomeDrawerFragment.setSelectedListItem(HomeDrawerFragment.HomeDrawerItemTypes.SHARING, null, false);
        this.mHomeDrawerFragment.setActivityTransitionEnabled(false);
        this.setDrawerIndicatorEnabled(false);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Logs the event with category "share", action "click_share_more", label "share_more" and
        // value 1 before the normal menu handling.
        GATracker.trackEvent("share", "click_share_more", "share_more", 1L);
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The intent goes only to the fragment; setIntent is not called, so getIntent() still
        // returns the intent that launched the activity.
        EvernoteFragment main_frag = getMainFragment();
        if(main_frag != null) {
            main_frag.handleIntent(intent);
        }
    }
}
