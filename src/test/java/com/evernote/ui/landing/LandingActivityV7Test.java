/*
 * Drives the landing activity's fragment switching on a freshly built activity in each test. On
 * start the home-page fragment is shown. The sign-in form is pushed onto the back stack under the
 * activity's login tag, and going home pops it again. A failed sign-in must leave no attempted
 * password stored, and the toolbar must be hidden on the create-with-mobile page. setUp provides
 * the Dagger graph, a reset Global and RxHelper before the activity is created.
 */
package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.evernote.AppComponent;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.rx.RxHelper;
import com.evernote.client.EvernoteSession;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-in / register screen: home page first, then the sign-in form on top of it. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityV7Test {

    /**
     * Kept in a field so that tearDown can remove this exact instance.
     */
    private final ApplicationInterceptor<AppComponent> appComponent =
            application -> DaggerAppComponent.builder().application(application).build();

    /** The test application has no component of its own: the app's graph is built on it. */
    @Before
    public void setUp() {
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
        Components.INSTANCE.addApplicationInterceptor(appComponent);
        Global.resetComponent();
        RxHelper.create(RuntimeEnvironment.getApplication()); // as the app does at start
    }

    @After
    public void tearDown() {
        Components.INSTANCE.getApplicationInterceptors().remove(appComponent);
        Global.resetComponent();
    }

    @Test
    public void opensTheSignInFormAndGoesBackToTheHomePage() {
        LandingActivityV7 activity = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
        // Right after setup, the home page is the current fragment.
        assertTrue(activity.getCurrentFragment() instanceof BobLandingFragment);

        // With all five flags false, only the plain sign-in form is requested.
        activity.showLoginPage(false, false, false, false, false);

        assertTrue(activity.getCurrentFragment() instanceof LoginFragmentV7);
        assertNotNull(activity.findViewById(R.id.login_title));
        // The form is the first back-stack entry and is named with the activity's login tag.
        assertEquals(activity.getLoginTag(), activity.getSupportFragmentManager()
                .getBackStackEntryAt(0).getName());

        // Going home must take the sign-in form off, leaving the home page current.
        activity.backToHomePage();
        assertTrue(activity.getCurrentFragment() instanceof BobLandingFragment);
    }

    @Test
    public void aWrongPasswordLeavesNoPasswordStored() {
        LandingActivityV7 activity = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
        activity.showLoginPage(false, false, false, false, false);

        // Starting a sign-in first means an attempt is pending when the result arrives.
        activity.loginAction(new EvernoteSession.LoginPayload().setUsername("ann@example.com").setPassword("secret12"));
        // Status 0 with the invalid_password message as the error is the shape of a failed sign-in
        // result.
        activity.handleLoginResult(new Intent().putExtra("status", 0)
                .putExtra("error", activity.getString(R.string.invalid_password)));

        // After the failure, the attempted-password preference must hold no value.
        assertNull(Pref.LOGIN_PREF_ATTEMPTED_PASS.getValue());
    }

    @Test
    public void weChatPagesHideTheUpperSectionUntilBackOnTheHomePage() {
        LandingActivityV7 activity = Robolectric.buildActivity(LandingActivityV7.class).setup().get();

        activity.showWechatCreateWithMobilePage();
        // The toolbar, the upper section, is GONE on this page.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());

        activity.backToHomePage();
        // Back on the home page, the toolbar must be VISIBLE again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }
}
