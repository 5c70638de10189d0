/*
 * Sends a bootstrap deep link whose serviceUrl query parameter is Base64 text, while the landing
 * screen is the current activity. It checks that the bootstrap file that TestPreferenceActivity
 * reads was not created.
 */
package com.obnevio.bootstrap;

import static org.junit.Assert.assertFalse;

import android.net.Uri;
import android.util.Base64;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.AppVisibilityTracker;
import com.evernote.util.Global;

import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bootstrap deep link, a test switch like the test screen, in a public build. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class BootstrapSchemeProxyTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    @Test
    public void publicBuildKeepsItsServerOnTheBootstrapLink() throws Exception {
        // the landing screen is on screen and nobody is signed in
        ((AppVisibilityTracker) Global.visibility()).currentActivity =
                Robolectric.buildActivity(LandingActivityV7.class).get();
        // NO_WRAP keeps the encoded text free of line breaks, which would otherwise land inside
        // the query string.
        String serviceUrl = Base64.encodeToString("https://127.0.0.1:8443".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        BootstrapSchemeProxy.INSTANCE.handleBootstrapDeeplink(
                Uri.parse(BootstrapConst.DEEPLINK_PREFIX_LAUNCH_YXBJ + "?serviceUrl=" + serviceUrl));

        // The file's absence is the only effect checked.
        assertFalse(TestPreferenceActivity.getBootstrapFile(Evernote.getEvernoteApplicationContext()).exists());
    }
}
