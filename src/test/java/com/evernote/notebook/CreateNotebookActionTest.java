/*
 * Signs a user up on a started NoteServer and stores a business notebook through the write helper.
 * It then writes a workspace that uses that notebook as its backing notebook, plus the join row,
 * straight into SQLite. CreateNotebookAction is then asked to rename the notebook. The update must
 * report false, and the share_name read back from remote_notebooks must still be "Team".
 */
package com.evernote.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.evernote.android.data.Converter;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.launch.SignIn;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import noteserver.NoteServer;

/** Renaming a business notebook through the notebook dialog's update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class CreateNotebookActionTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    private NoteServer server;

    @After
    public void tearDown() {
        // Stops the server that the test started.
        server.stop();
    }

    @Test
    public void renamingTheBackingNotebookOfASpaceStoresNothing() throws Exception {
        server = NoteServer.start(0);
        AppAccount account = SignIn.newUser(server, "dee@example.com", "secret12");
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        // The returned values carry both a guid and a notebook_guid. The workspace rows below link
        // by notebook_guid, while the rename and the check look the notebook up by guid.
        ContentValues notebook = EvernoteService.getNewBusinessNotebookContentValues("Team", null, account, false);
        account.getWriteHelper().insert(EvernoteContract.LinkedNotebooks.CONTENT_URI, notebook);
        // A workspace row whose backing_notebook_guid is this notebook, with usn 1, written
        // directly into the table.
        ContentValues space = new ContentValues();
        space.put("guid", "space");
        space.put("backing_notebook_guid", notebook.getAsString("notebook_guid"));
        space.put("usn", 1);
        db.insert("workspaces", null, space);
        // The join row ties the same notebook_guid to the workspace "space".
        ContentValues link = new ContentValues();
        link.put("notebook_guid", notebook.getAsString("notebook_guid"));
        link.put("workspace_guid", "space");
        db.insert("workspaces_to_notebook", null, link);

        String guid = notebook.getAsString("guid");
        // blockingGet waits for the update's single result, and false means the rename was
        // refused. The query below confirms that the stored name is unchanged.
        assertFalse(new CreateNotebookAction(account).updateNotebook(guid, "Renamed", null, true, null).blockingGet());
        assertEquals("Team", ENQueryBuilder.db("remote_notebooks").projection("share_name").select("guid", guid)
                .fetch(account).toValue(Converter.STRING).orNull());
    }
}
