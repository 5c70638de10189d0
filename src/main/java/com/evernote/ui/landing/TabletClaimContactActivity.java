/*
 * The tablet version of the claim-contact screen. It keeps a portrait drawer and a landscape
 * drawer inflated and shows the one that matches the current orientation. initClassSpecificViews
 * inflates both for the same container but attaches only one. onConfigurationChanged swaps them
 * when the new orientation differs from the stored one. The hamburger button is visible with the
 * portrait drawer and invisible in landscape.
 */
package com.evernote.ui.landing;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.everconnection.R;

public class TabletClaimContactActivity extends ClaimContactActivity {

    public ViewGroup mDrawerContainer;
    public View mPortraitDrawer, mLandscapeDrawer, mHamburgerButton;
    /**
     * The last orientation applied. onConfigurationChanged compares against it, so a configuration
     * change that keeps the orientation leaves the views untouched.
     */
    public int mOrientation;

    @Override
    public int getClassSpecificContentView() {
        return R.layout.claim_contact_tablet;
    }

    @Override
    public void initClassSpecificViews() {
        // set up the proper drawer from the start
        LayoutInflater inflater = getLayoutInflater();
        mOrientation = getResources().getConfiguration().orientation;
        boolean isPortrait = mOrientation == Configuration.ORIENTATION_PORTRAIT;

        mDrawerContainer = findViewById(R.id.fake_drawer_container);
        // Both drawers are inflated with attachToRoot false, so they can be held and re-added
        // later. Only one of them is in the container at a time.
        mPortraitDrawer = inflater.inflate(R.layout.claim_tablet_drawer_port, mDrawerContainer , false);
        mLandscapeDrawer = inflater.inflate(R.layout.claim_tablet_drawer_land, mDrawerContainer , false);
        mDrawerContainer.addView(isPortrait? mPortraitDrawer : mLandscapeDrawer);

        mHamburgerButton = findViewById(R.id.hamburger_button);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        mHamburgerButton.setVisibility(isPortrait ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // swap and adjust button visibility as needed
        if(mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            // The container is cleared before the other drawer is added. Any orientation other
            // than landscape, including undefined, gets the portrait drawer and a visible button.
            mDrawerContainer.removeAllViews();
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                mDrawerContainer.addView(mLandscapeDrawer);
                mHamburgerButton.setVisibility(View.INVISIBLE);
            } else {
                mDrawerContainer.addView(mPortraitDrawer);
                mHamburgerButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
