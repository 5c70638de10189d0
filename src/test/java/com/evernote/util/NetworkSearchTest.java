/*
 * Runs SearchUtil.networkSearch end to end against a NoteServer started inside the test. A new
 * account is signed in and a notebook and four notes are created through the session's note store
 * client. Each query's result is then compared as an ordered list of note guids. AppProcessRule
 * prepares the app process for the Evernote application class, and tearDown stops the server after
 * each test. Client and search calls are all wrapped in SignIn.offMain.
 */
package com.evernote.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.edam.type.Notebook;
import com.evernote.launch.SignIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import noteserver.NoteServer;

/** The app's server search (SearchUtil.networkSearch) against the note server's findNotesMetadata. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class NetworkSearchTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    private NoteServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Wraps the body in one div of an en-note document, sets an optional notebook guid and tags by
     * name, and returns the guid the server assigns. Passing null as the notebook sets none.
     */
    private static String create(EvernoteSession session, String title, String body, String sourceApp,
            String notebook, String... tags) throws Exception {
        Note note = new Note();
        note.setTitle(title);
        note.setNotebookGuid(notebook);
        note.setTagNames(Arrays.asList(tags));
        note.setContent("<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note><div>" + body + "</div></en-note>");
        note.setAttributes(new NoteAttributes());
        // The source application is set on fresh attributes; the test relies on it to tell the
        // app's own notes from another app's.
        note.getAttributes().setSourceApplication(sourceApp);
        return session.getSyncConnection().getClient().createNote(session.getAuthenticationToken(), note).getGuid();
    }

    /**
     * Sorts by update time, starts at offset 0, takes at most 200 notes and blocks for the single
     * result. Checking the list size against getTotalNotes shows that no match was cut off by the
     * page size.
     */
    private static List<String> search(AppAccount account, String words) throws Exception {
        NotesMetadataList found = SignIn.offMain(() -> SearchUtil.networkSearch(account, false,
                NoteSortOrder.UPDATED.getValue(), 0, 200, words, null, false).blockingGet());
        List<String> guids = new ArrayList<>();
        for (NoteMetadata note : found.getNotes()) {
            guids.add(note.getGuid());
        }
        assertEquals(guids.size(), found.getTotalNotes());
        return guids;
    }

    @Test
    public void serverSearchFindsTheWordsOfTitleAndContent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = NoteServer.start(0);
        AppAccount account = SignIn.newUser(server, "ann@example.com", "secret12");
        EvernoteSession session = EvernoteService.getSession(context, account.info());
        // Only notes carrying this source application are expected in any result.
        String app = "obnevio.connection.android";
        Notebook trips = new Notebook();
        trips.setName("Ann's trips");
        String tripsGuid = SignIn.offMain(() -> session.getSyncConnection().getClient()
                .createNotebook(session.getAuthenticationToken(), trips).getGuid());
        String receipt = SignIn.offMain(() -> create(session, "Receipt", "paid 12 yuan", app, null));
        String groceries = SignIn.offMain(() -> create(session, "Groceries", "milk eggs rye", app, null));
        String milk = SignIn.offMain(() -> create(session, "Milk", "<b>milkshake</b> receipts", app, tripsGuid, "Dairy"));
        // Same words as groceries but another source application, so it must stay out of every
        // result below, including milk* EGGS.
        SignIn.offMain(() -> create(session, "Groceries too", "milk eggs", "other.app", null));

        // the app's words: case-insensitive, '*' a word's start, every word in the title or text; newest first
        assertEquals(Arrays.asList(receipt), search(account, "receipt"));
        // Receipt* matches the title Receipt and the word receipts in milk's body. milk comes
        // first because it was created, and so updated, last.
        assertEquals(Arrays.asList(milk, receipt), search(account, "Receipt*"));
        // Every word must match: groceries has milk and eggs; milk has milkshake, even inside
        // markup, but no eggs; receipt has neither.
        assertEquals(Arrays.asList(groceries), search(account, "milk* EGGS"));
        assertEquals(Arrays.asList(), search(account, "bread*"));
        // the search grammar that the app writes: a quoted notebook name, a tag, a negated word
        assertEquals(Arrays.asList(milk), search(account, "notebook:\"ann's trips\""));
        assertEquals(Arrays.asList(milk), search(account, "tag:\"Dairy\" milk*"));
        // The negated word drops groceries, which contains eggs, leaving milk; receipt has no word
        // starting with milk at all.
        assertEquals(Arrays.asList(milk), search(account, "milk* -eggs"));
    }
}
