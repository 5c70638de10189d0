/*
 * Checks that starting the app from its launcher intent opens the home activity and that a privacy
 * consent dialog shows over it before anything else happens. The test resolves the launch intent
 * through the package manager and builds and sets up that activity. It then polls for the latest
 * dialog while moving the main looper forward, and finally asserts that no other activity was
 * started.
 */
package com.evernote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evernote.ui.HomeActivity;
import com.obnevio.privacy.PrivacyDialog;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The app starts from its launcher: the splash screen asks for consent to the privacy policy first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class AppStartTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    @Test
    public void launcherShowsConsentFirst() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        Dialog dialog = null;
        // Polls at most 40 times. Each pass moves the emulated main-looper clock by 250 ms and
        // sleeps 50 ms of real time so work from other threads can post back. The dialog gets up
        // to 10 s of emulated time and about 2 s of real time to appear.
        for (int i = 0; i < 40 && (dialog == null || !dialog.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull(dialog);
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        // nothing else opens before the user agrees
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
    }
}
