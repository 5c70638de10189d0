/*
 * Checks that stop undoes every service binding left by two plays of the same file that are issued
 * before any service connection arrives.
 */
package com.evernote.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {

    @Test
    public void stopReleasesTheBindingOfTwoPlaysMadeBeforeTheServiceConnected() {
        Application context = RuntimeEnvironment.getApplication();
        AudioController controller = new AudioController(new AudioPlayerUI(context), false);
        Uri audio = Uri.parse("file:///sdcard/a.amr");

        controller.play(context, audio, "a.amr");
        controller.play(context, audio, "a.amr");
        controller.stop();

        // Robolectric's record of bound connections must be empty: no binding from either play is
        // left after stop.
        assertEquals(0, shadowOf(context).getBoundServiceConnections().size());
    }
}
