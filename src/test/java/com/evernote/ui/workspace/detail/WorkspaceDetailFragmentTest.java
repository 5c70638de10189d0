/*
 * Signs a new user in against a local NoteServer and writes a space and its notebooks straight
 * into that account's database. It then opens the space's detail screen and checks that a notebook
 * added while the screen was stopped appears once it resumes. Signalling a main-process start
 * registers account interceptors on the shared Components lists, so tearDown stops the server and
 * removes those interceptors. addNotebook links every notebook to the fixed space guid "space",
 * and idleUntil polls because the list fills asynchronously.
 */
package com.evernote.ui.workspace.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.evernote.android.account.AccountAppStartedReceiver;
import com.evernote.android.account.dagger.AccountInterceptor;
import com.evernote.android.arch.appstart.Process;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.launch.SignIn;
import com.obnevio.everconnection.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import noteserver.NoteServer;

/** The detail screen of a space, signed in against the note server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class WorkspaceDetailFragmentTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    /**
     * Started in the test and stopped in tearDown.
     */
    private NoteServer server;

    @After
    public void tearDown() {
        server.stop();
        // Removes every AccountInterceptor from the activity and fragment lists, whichever code
        // registered it.
        Components.INSTANCE.getActivityInterceptors().removeIf(i -> i instanceof AccountInterceptor);
        Components.INSTANCE.getFragmentInterceptors().removeIf(i -> i instanceof AccountInterceptor);
    }

    @Test
    public void showsOnReturnANotebookAddedWhileAway() throws Exception {
        server = NoteServer.start(0);
        AppAccount account = SignIn.newUser(server, "eve@example.com", "secret12");
        // the screen finds its account's component through the interceptor the process start registers
        new AccountAppStartedReceiver().onProcessStarted(RuntimeEnvironment.getApplication(), Process.MAIN);
        // The screen reads this same database, so these inserts are what it shows.
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        ContentValues space = new ContentValues();
        space.put("guid", "space");
        space.put("name", "Team");
        // The backing notebook is created first so its guid can go into the space row; it is
        // linked to the space like the others.
        space.put("backing_notebook_guid", addNotebook(db, account, "Team"));
        space.put("usn", 1);
        db.insert("workspaces", null, space);
        // A second linked notebook; unlike the backing one, it is the one the list is expected to
        // show.
        addNotebook(db, account, "Alpha");

        ActivityController<WorkspaceDetailActivity> screen = Robolectric.buildActivity(WorkspaceDetailActivity.class,
                WorkspaceDetailFragment.Companion.getWorkspaceIntent(account, "space", "Team")).setup();
        // the notebooks' header and "Alpha" (the backing notebook is not listed)
        RecyclerView list = screen.get().findViewById(R.id.list);
        // The adapter is only set once loading finishes, so the test waits for it before counting.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // the user leaves the screen; meanwhile a notebook joins the space
        screen.pause().stop();
        // Added while the screen is stopped, so only a reload on return can show it.
        addNotebook(db, account, "Plans");
        // Restart, start and resume is the lifecycle order for coming back to a stopped activity.
        screen.restart().start().resume();

        // and "Plans"
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // The header plus "Alpha" and "Plans" make 3 rows.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /**
     * Builds the notebook row from the service's business-notebook values and stores it in
     * remote_notebooks. It then links its notebook_guid to the space in workspaces_to_notebook and
     * returns that guid, so the caller can also use it as the backing notebook.
     */
    private static String addNotebook(SQLiteDatabase db, AppAccount account, String name) {
        ContentValues notebook = EvernoteService.getNewBusinessNotebookContentValues(name, null, account, false);
        db.insert("remote_notebooks", null, notebook);
        ContentValues link = new ContentValues();
        link.put("notebook_guid", notebook.getAsString("notebook_guid"));
        link.put("workspace_guid", "space");
        db.insert("workspaces_to_notebook", null, link);
        return notebook.getAsString("notebook_guid");
    }

    /**
     * Tries up to 30 rounds, each advancing the main looper 100 ms and sleeping 20 ms of real
     * time. It returns without error if the condition never holds, which leaves the failure to the
     * assertion that follows.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
