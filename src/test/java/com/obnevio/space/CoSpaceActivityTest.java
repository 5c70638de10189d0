/*
 * Runs the co-space screen end to end under Robolectric against a NoteServer started in each test,
 * after signing up a fresh account. Main-looper work runs through idleFor while background threads
 * talk to the server, so each test polls until the expected view appears or its attempt limit runs
 * out. Each server is stopped after its test.
 */
package com.obnevio.space;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.launch.SignIn;
import com.google.gson.JsonObject;
import com.obnevio.everconnection.R;
import com.obnevio.retrofit.manager.RetrofitManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import noteserver.NoteServer;

/**
 * A new user, signed in against the note server, opens the co-space screen: its list (none yet), a space made on
 * another device after the sync, and its loading dropped when a running sync ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class CoSpaceActivityTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    /**
     * Set by each test and stopped in tearDown.
     */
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
            // Each round advances the main looper by 100 ms and sleeps 10 ms so the loading thread
            // can progress, for at most 100 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The button belongs to the empty state, so its presence means the empty list has been
        // shown.
        assertTrue(activity.getCoSpaceFragment().isVisible());
        View empty = activity.findViewById(R.id.create_cooperate_space_btn);
        assertTrue(empty != null && empty.isShown());
    }

    @Test
    public void listsASpaceMadeOnAnotherDeviceAfterTheSync() throws Exception {
        server = NoteServer.start(0);
        AppAccount account = SignIn.newUser(server, "bob@example.com", "secret12");
        // the user's other device makes a space; this device's store has none
        RetrofitManager.Companion.getSingleton().initRetrofitManager();
        JsonObject body = new JsonObject();
        body.addProperty("spaceName", "Team Alpha");
        SignIn.offMain(() -> RetrofitManager.Companion.getSingleton().getRetrofitApiService()
                .createSpace(account.getAuthToken(), body).blockingFirst());

        // The screen opens after the space exists on the server but before this device has synced
        // it.
        CoSpaceActivity activity = Robolectric.buildActivity(CoSpaceActivity.class).setup().get();
        // the sync that the screen starts, as its job runs it
        EvernoteSession session = EvernoteService.getSession(activity, account.info());
        SignIn.offMain(() -> SyncService.sync(activity, account, session, session.getSyncConnection(),
                new SyncService.SyncOptions()));
        ArrayList<View> shown = new ArrayList<>();
        // Polls for up to 100 rounds for any view in the whole window whose text is the space
        // name.
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            activity.getWindow().getDecorView().findViewsWithText(shown, "Team Alpha", View.FIND_VIEWS_WITH_TEXT);
        }
        assertFalse(shown.isEmpty());
    }

    @Test
    public void dismissesItsLoadingWhenTheRunningSyncEnds() throws Exception {
        server = NoteServer.start(0);
        AppAccount account = SignIn.newUser(server, "cy@example.com", "secret12");
        // the screen opens while a sync of the account runs
        EvernoteSession session = EvernoteService.getSession(RuntimeEnvironment.getApplication(), account.info());
        FutureTask<Boolean> sync = new FutureTask<>(() -> SyncService.sync(RuntimeEnvironment.getApplication(),
                account, session, session.getSyncConnection(), new SyncService.SyncOptions()));
        CoSpaceActivity activity;
        // The sync thread starts inside the lock and the screen is built before the lock is
        // released, so the screen sees a sync in progress.
        synchronized (server.store.find("cy@example.com")) { // the server answers it once the screen is open
            new Thread(sync).start();
            // Waits through up to 10 000 sleeps of 1 ms for the sync to register as running.
            for (int i = 0; i < 10_000 && !SyncService.isSyncing(); i++) {
                Thread.sleep(1);
            }
            activity = Robolectric.buildActivity(CoSpaceActivity.class).setup().get();
        }
        SwipeRefreshLayout loading = activity.findViewById(R.id.refresh_view_container);
        // The refresh spinner shows while the sync runs.
        assertTrue(loading.isRefreshing());
        // Waits for the sync to finish, then gives the main looper 500 ms to pass its end on to
        // the screen.
        SignIn.offMain(sync::get);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(loading.isRefreshing());
    }
}
