package com.obnevio.space;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.evernote.launch.SignIn;
import com.obnevio.everconnection.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import noteserver.NoteServer;

/** A new user, signed in against the note server, opens the co-space screen and sees its list (none yet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class CoSpaceActivityTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    private NoteServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensWithItsList() throws Exception {
        server = NoteServer.start(0);
        SignIn.newUser(server, "ann@example.com", "secret12");

        CoSpaceActivity activity = Robolectric.buildActivity(CoSpaceActivity.class).setup().get();
        // the list of none: the fragment's list is loaded off the main thread, then shows its empty state
        for (int i = 0; i < 100 && activity.findViewById(R.id.create_cooperate_space_btn) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(activity.getCoSpaceFragment().isVisible());
        View empty = activity.findViewById(R.id.create_cooperate_space_btn);
        assertTrue(empty != null && empty.isShown());
    }
}
