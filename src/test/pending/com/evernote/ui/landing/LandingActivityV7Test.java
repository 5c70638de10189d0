package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obnevio.everconnection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sign-in / register screen: home page first, then the sign-in form on top of it. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityV7Test {

    @Test
    public void opensTheSignInFormAndGoesBackToTheHomePage() {
        LandingActivityV7 activity = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
        assertTrue(activity.getCurrentFragment() instanceof BobLandingFragment);

        activity.showLoginPage(false, false, false, false, false);

        assertTrue(activity.getCurrentFragment() instanceof LoginFragmentV7);
        assertNotNull(activity.findViewById(R.id.login_title));
        assertEquals(activity.getLoginTag(), activity.getSupportFragmentManager()
                .getBackStackEntryAt(0).getName());

        activity.backToHomePage();
        assertTrue(activity.getCurrentFragment() instanceof BobLandingFragment);
    }

    @Test
    public void weChatPagesHideTheUpperSectionUntilBackOnTheHomePage() {
        LandingActivityV7 activity = Robolectric.buildActivity(LandingActivityV7.class).setup().get();

        activity.showWechatCreateWithMobilePage();
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());

        activity.backToHomePage();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }
}
