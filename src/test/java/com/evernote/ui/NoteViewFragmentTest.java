/*
 * Inflates the note view layout and checks that the audio player and the note lock banner
 * container are found by id. It also checks that the player's play/pause button and total-time
 * label are already bound once inflation is done.
 */
package com.evernote.ui;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.evernote.audio.AudioPlayerUI;
import com.obnevio.everconnection.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The native note view's layout gives NoteViewFragment and its audio player the views they look up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class NoteViewFragmentTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    @Test
    public void noteViewLayoutHoldsTheAudioPlayerAndTheNoteLockBanner() {
        // AppCompat widgets need an AppCompat theme on their context, so the application context
        // is wrapped in one. A null parent returns the inflated root without attaching it.
        View layout = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light)).inflate(R.layout.note_view_layout, null);
        AudioPlayerUI player = layout.findViewById(R.id.audio_player);
        // The player's fields are filled during inflation, so a child id missing from the layout
        // shows up here as null.
        assertNotNull(player.mBtnPlayPause);
        assertNotNull(player.mTimerTotal);
        // SingleNoteFragment.onCreateView takes it; loadNote's background task clears its animation
        assertNotNull(layout.findViewById(R.id.note_lock_banner_container));
    }
}
