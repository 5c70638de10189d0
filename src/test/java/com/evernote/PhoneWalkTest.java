/*
 * Walks a new user from the launcher through sign-up on a 360 x 740 dp screen, using only touches
 * and typing, against a note server the test starts itself. Before each touch, every visible
 * control of the top window must lie whole on the screen, and the touch must then reach its
 * control. The walk ends by asserting that the account manager reports a signed-in account. Native
 * graphics mode is used, and the server is stopped after the test.
 */
package com.evernote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evernote.launch.JobWork;
import com.evernote.launch.LauncherStarts;
import com.evernote.launch.Screens;
import com.evernote.launch.ServiceCalls;
import com.evernote.launch.SignIn;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.Global;

import noteserver.NoteServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A new user's way in on a phone of 360 x 740 dp, by touch from the first screen: the consent dialog, the landing
 * screen, the registration page, signed in. Each screen's controls must show whole on the screen, and each touch at a
 * control's middle must reach it (the next screen comes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class, qualifiers = "w360dp-h740dp",
        shadows = {JobWork.class, ServiceCalls.class, LauncherStarts.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneWalkTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    private NoteServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Asserts that each control the window shows (a view that takes a tap or text) is whole on the screen. */
    private static void assertControlsShow(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, since its
        // children cannot show either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.isClickable() || view instanceof EditText) {
            // Screens.fault gives null when the control shows whole. Any other value fails the
            // test, with the view and its root window in the message.
            assertNull(view + " of " + view.getRootView(), Screens.fault(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertControlsShow(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void touch(Screens screens, String control) throws InterruptedException {
        // The window is checked before the touch, so a control pushed off screen fails here rather
        // than as a missed touch. A non-null result from touch is the failure and fails the
        // assertion under the control's name.
        assertControlsShow(screens.topWindow());
        assertNull(control, screens.touch(control));
    }

    @Test
    public void newUserSignsUpByTouch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        server = NoteServer.start(0);
        LaunchApp.startDevice(ctx);
        SignIn.pointAtServer(ctx, server.host);
        Screens screens = new Screens();
        screens.start(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));

        touch(screens, "privacy_dialog_agree");
        assertEquals(LandingActivityV7.class, screens.top().getClass());
        touch(screens, "landing_email");
        screens.type("landing_email", "walker@example.com");
        touch(screens, "continue_button");
        touch(screens, "landing_password");
        screens.type("landing_password", "secret12");
        touch(screens, "landing_register_button");
        assertTrue(Global.accountManager().getAccount().isLoggedIn());
    }
}
