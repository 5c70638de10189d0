/*
 * Shows a PlayAudioDialog for a file URI and checks that the bound player service was asked to
 * play that URI. Robolectric is told to answer a bind for AudioPlayerService with the binder of a
 * RecordingPlayer, whose play override only records the path.
 */
package com.obnevio.everconnection.quicknote.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;

import com.evernote.audio.AudioPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayAudioDialogTest {

    /** The player service, recording what it is asked to play. */
    public static class RecordingPlayer extends AudioPlayerService {
        /**
         * Null until play is called; the last call wins.
         */
        Uri played;

        @Override
        public void play(Uri path, String title, boolean addNotification) {
            played = path;
        }
    }

    @Test
    public void playsTheAudioItIsOpenedFor() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // setupService creates the service and runs its onCreate before returning it.
        RecordingPlayer player = Robolectric.setupService(RecordingPlayer.class);
        // Any bindService for this component name now connects with the given binder instead of a
        // real service.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, AudioPlayerService.class), player.mBinder);
        Uri audio = Uri.parse("file:///sdcard/Recordings/note.amr");

        new PlayAudioDialog(activity, audio, "note.amr").show();
        // Robolectric delivers the service connection through the main looper, so idling runs it
        // and any play call that follows it there.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(audio, player.played);
    }
}
