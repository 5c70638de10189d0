/*
 * Hosts the my-message screen. onCreateView inflates the layout, installs its toolbar, wires a
 * ViewPager to a TabLayout through TabAdapter, and asks ProfileDbUtil to update stored message
 * data. The pager's only page, a ProfileMyMessageListFragment, is built by the child fragment
 * manager, so it lives inside this fragment. The options menu is cut down in
 * onPrepareOptionsMenuInternal to clear-unread, sync and settings. Home and settings are handled
 * here.
 */
package com.evernote.sharing.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.google.android.material.tabs.TabLayout;
import com.obnevio.everconnection.R;
import com.obnevio.profile.db.ProfileDbUtil;

/**
 * my message container fragment
 *
 */
public class ProfileMyMessageContainerFragment extends EvernoteFragment {

    public TabAdapter adpater;
    public TabLayout tabPageIndicator;
    public ViewPager viewPager;
    public View mLayout;

    @Override
    public String getTitleText() {
        return getString(R.string.profile_my_message);
    }

    /**
     * Must run after mLayout is inflated, because every view is looked up from it. The pager uses
     * the child fragment manager, so its pages are nested fragments of this one.
     */
    public final void initView() {
        tabPageIndicator = mLayout.findViewById(R.id.profile_message_indicator);
        viewPager = mLayout.findViewById(R.id.profile_message_view_pager);
        adpater = new TabAdapter(getChildFragmentManager());
        viewPager.setAdapter(adpater);
        tabPageIndicator.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only selecting the tab at index 1 is tracked; unselect and reselect do nothing.
                if (tab.getPosition() == 1) {
                    GATracker.trackEvent("SHARING_NOTE", "My_Message_page", "Click_WorkChat");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the root view's XML layout params are not applied
        // against container.
        mLayout = inflater.inflate(R.layout.profile_my_message_activity, null, false);
        Toolbar toolbar = mLayout.findViewById(com.obnevio.album.R.id.toolbar);
        setToolbar(toolbar);
        // initView needs mLayout and the toolbar already in place, which is why it runs after
        // both.
        initView();
        ProfileDbUtil.INSTANCE.dataBaseUpdateForMessageList();
        return mLayout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back through the activity but still returns false. Settings opens
        // EvernotePreferenceActivity and returns true to consume the event.
        if (item.getItemId() == R.id.home_button) {
            getActivity().onBackPressed();
        } else if (item.getItemId() == R.id.profile_message_setting) {
            startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
            return true;
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        super.onPrepareOptionsMenuInternal(menu);
        // Every item in the inflated menu is hidden except the three ids listed. An item added to
        // my_message_menu stays invisible unless it is also added here.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.profile_clear_unread
                    || item.getItemId() == R.id.profile_message_sync
                    || item.getItemId() == R.id.profile_message_setting) {
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
    }

    @Override
    public String getFragmentName() {
        return "ProfileMyMessageContainerFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.my_message_menu;
    }

    public class TabAdapter extends FragmentPagerAdapter {


        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment f = null;
            switch (i) {
                case 0:
                    f = new ProfileMyMessageListFragment();
                    hideProgressBarVisibility();
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            // A single page, so the pager shows only the message list.
            return 1;
        }
    }

}
