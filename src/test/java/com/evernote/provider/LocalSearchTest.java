/*
 * Queries an account's local database through its query helper, with the URIs that the app's
 * search, suggestion and context screens use. setUp wires the Dagger component, creates account
 * 4711 and gives it a data path. It then applies one sync chunk holding a notebook, an active note
 * and an inactive copy, indexes both titles for offline search and marks the account indexed.
 * Tests add notes through further chunks, or business rows written straight into SQLite, and
 * compare the results as joined strings.
 */
package com.evernote.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.evernote.AppComponent;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncService;
import com.evernote.edam.notestore.SyncChunk;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.Notebook;
import com.evernote.note.composer.draft.Draft;
import com.evernote.offlineSearch.KeywordThread;
import com.evernote.offlineSearch.OfflineSearchUtil;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The app's provider finds the notes the app makes, downloaded to a new device and indexed there. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest {

    private AppAccount account;
    /**
     * Kept in a field so tearDown removes the same interceptor instance that setUp added.
     */
    private final ApplicationInterceptor<AppComponent> appComponent =
            application -> DaggerAppComponent.builder().application(application).build();

    @Before
    public void setUp() throws Exception {
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
        Components.INSTANCE.addApplicationInterceptor(appComponent);
        Global.resetComponent();
        account = Global.accountManager().createAccount(4711);
        // The account gets its data path before any chunk is applied or indexed.
        Global.file().setEvernoteDataPath(true, account);
        SyncChunk chunk = new SyncChunk();
        Notebook notebook = new Notebook();
        notebook.setGuid("nb-1");
        notebook.setName("Ann's notebook");
        notebook.setUpdateSequenceNum(1);
        chunk.addToNotebooks(notebook);
        Note note = new Note();
        note.setGuid("note-1");
        note.setTitle("Receipt");
        note.setNotebookGuid("nb-1");
        note.setActive(true);
        note.setContentHash(new byte[16]);
        note.setCreated(1000L);
        note.setUpdated(1000L);
        note.setUpdateSequenceNum(2);
        NoteAttributes attributes = new NoteAttributes();
        // Marked with the Android source application, like notes that this app creates.
        attributes.setSourceApplication(Draft.ANDROID_SOURCE_APPLICATION);
        note.setAttributes(attributes);
        chunk.addToNotes(note);
        // A copy of the first note with its own guid, title and a higher usn, made inactive so
        // that it plays a trashed note.
        Note trashed = new Note(note);
        trashed.setGuid("note-2");
        trashed.setTitle("Old list");
        trashed.setActive(false);
        trashed.setUpdateSequenceNum(3);
        chunk.addToNotes(trashed);
        // Notebook and both notes are stored through the same call that applies a downloaded sync
        // chunk, with null for the two middle arguments.
        SyncService.applyChunk(account, null, null, chunk);
        // Index entries are made by hand from each title, so the searches below match titles only.
        OfflineSearchUtil.createNoteSearchIndex(account, "Receipt", "note-1", false, false);
        OfflineSearchUtil.createNoteSearchIndex(account, "Old list", "note-2", false, false);
        account.info().setIsSearchIndexed(true);
    }

    @After
    public void tearDown() {
        Components.INSTANCE.getApplicationInterceptors().remove(appComponent);
        // Resetting again drops the component built for this test.
        Global.resetComponent();
    }

    /** The guids of the notes that the URI lists, as NotesFilter's search and all-notes list ask for them. */
    private String guids(Uri uri) {
        // A guid-only projection. The cursor is closed in finally even if a read throws.
        Cursor cursor = account.getQueryHelper().query(uri, new String[]{"guid"}, null, null, null);
        try {
            StringBuilder guids = new StringBuilder();
            while (cursor.moveToNext()) {
                // Joined with commas and no spaces, so two results read "a,b" and no result reads
                // as an empty string.
                guids.append(guids.length() > 0 ? "," : "").append(cursor.getString(0));
            }
            return guids.toString();
        } finally {
            cursor.close();
        }
    }

    private String search(String query) {
        // The query becomes one path segment of the Searches URI. appendPath encodes it, so
        // quotes, spaces and colons reach the provider intact.
        return guids(EvernoteContract.Searches.CONTENT_URI.buildUpon().appendPath(query).build());
    }

    /**
     * Applies a chunk with one active note in nb-1, using the given time for both created and
     * updated. The usn is always 4, and no search index entry is made here.
     */
    private void addNote(String guid, String title, long updated) throws Exception {
        SyncChunk chunk = new SyncChunk();
        Note note = new Note();
        note.setGuid(guid);
        note.setTitle(title);
        note.setNotebookGuid("nb-1");
        note.setActive(true);
        note.setContentHash(new byte[16]);
        note.setCreated(updated);
        note.setUpdated(updated);
        note.setUpdateSequenceNum(4);
        NoteAttributes attributes = new NoteAttributes();
        attributes.setSourceApplication(Draft.ANDROID_SOURCE_APPLICATION);
        note.setAttributes(attributes);
        chunk.addToNotes(note);
        SyncService.applyChunk(account, null, null, chunk);
    }

    /** A business notebook with a note tagged "todo", as the business sync stores them. */
    private void addBusinessNote() throws Exception {
        // Business id 7 matches the business_id of the notebook row below.
        account.info().setBusinessId(7);
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        // remote_notebooks gets the shared notebook lnb-1, whose notebook_guid nb-team is the one
        // that the linked note points to.
        db.execSQL("INSERT INTO remote_notebooks (guid, usn, share_name, uploaded, sync_mode, notebook_guid, business_id,"
                + " remote_source) VALUES ('lnb-1', 1, 'Team', 1, 1, 'nb-team', 7, 1)");
        db.execSQL("INSERT INTO linked_notes (guid, notebook_guid, title, content_length, content_hash, created, updated,"
                + " is_active, usn, cached, dirty, linked_notebook_guid) VALUES ('ln-1', 'nb-team', 'Weekly plan', 0, '', 1, 1,"
                + " 1, 1, 0, 0, 'lnb-1')");
        db.execSQL("INSERT INTO linked_tags_table (guid, name, usn, dirty, linked_notebook_guid) VALUES ('lt-1', 'todo', 1, 0,"
                + " 'lnb-1')");
        db.execSQL("INSERT INTO linked_note_tag (note_guid, tag_guid, linked_notebook_guid) VALUES ('ln-1', 'lt-1', 'lnb-1')");
    }

    /** The type and name of each suggestion that the search screen lists in a context (ContextSearchFilter). */
    private String suggestions(Uri context, String first, String second) {
        // The context URI gets two path segments. Their meaning depends on the context, as the
        // callers show: tag name then typed text, or typed text then notebook guid.
        Cursor cursor = account.getQueryHelper().query(context.buildUpon()
                .appendPath(first).appendPath(second).build(), null, null, null, null);
        try {
            StringBuilder found = new StringBuilder();
            while (cursor.moveToNext()) {
                // Each row becomes "type name;", so "6 Weekly plan;" is one row with type 6.
                found.append(cursor.getInt(cursor.getColumnIndex("type"))).append(' ')
                        .append(cursor.getString(cursor.getColumnIndex("name"))).append(';');
            }
            return found.toString();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void searchAndThePersonalNotesListFindTheAppsNote() {
        // The lowercase query still finds "Receipt", and the inactive note-2 is absent from both
        // the search and the personal list.
        assertEquals("note-1", search("receipt"));
        assertEquals("note-1", guids(EvernoteContract.Notes.CONTENT_URI_PERSONAL));
    }

    /**
     * The notebook: filter quotes the whole name, so the apostrophe inside it has to be kept as
     * part of the name.
     */
    @Test
    public void notebookSearchFindsANameWithAnApostrophe() {
        // what the app's search suggestion for the notebook opens (SearchHelper.querySearchSuggestionsExternal)
        assertEquals("note-1", search("notebook:\"Ann's notebook\""));
    }

    @Test
    public void anySearchWithANegatedWordLeavesTrashedNotesOut() {
        // the negated word's notes join the found ones with OR, inside the active-notes filter
        assertEquals("note-1", search("any: receipt -groceries"));
    }

    @Test
    public void aDateFilterCountsTheWholeDay() throws Exception {
        // the refine screen's "updated: today" filter (SearchUtil.QueryElements.getDateParams) starts at midnight
        Calendar midnight = Calendar.getInstance();
        // Clearing hour through millisecond puts the note at today's local midnight, the first
        // instant that the day filter must include.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        addNote("note-3", "Receipt of today", midnight.getTimeInMillis());
        // what the search screen's suggestion list asks (SearchListFragment.query): typed text, no notebook, the filter;
        // one letter, which the type-ahead fetch from the server skips
        Cursor cursor = account.getQueryHelper().query(EvernoteContract.SearchSuggestions.CONTENT_URI.buildUpon()
                .appendPath("r").appendPath("XYZ").appendPath("updated:day").build(), null, null, null, null);
        try {
            StringBuilder found = new StringBuilder();
            while (cursor.moveToNext()) {
                // The query column of each suggestion row carries the note's guid here, so the one
                // match prints as "note-3 ".
                found.append(cursor.getString(cursor.getColumnIndex("query"))).append(' ');
            }
            // Only note-3 is updated today, because note-1 was updated 1000 ms after the epoch.
            assertEquals("note-3 ", found.toString());
        } finally {
            cursor.close();
        }
    }

    @Test
    public void aWeekSearchStartsOnTheLocalesFirstDay() throws Exception {
        // "updated:week" in a locale whose week starts on Monday (OfflineSearchUtil.convertFromRelativeTime)
        Locale locale = Locale.getDefault();
        // Set before the Calendar below is made, so its week starts on Monday too. It is restored
        // in finally so that later tests keep their own locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            Calendar monday = Calendar.getInstance();
            // Moves to Monday of the current week in that locale, one minute past midnight. On a
            // Sunday this goes six days back, whereas a Sunday-first locale would move one day
            // ahead.
            monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            monday.set(Calendar.HOUR_OF_DAY, 0);
            monday.set(Calendar.MINUTE, 1);
            addNote("note-3", "Receipt of this week", monday.getTimeInMillis());
            // addNote makes no index entry, so this one lets the search match the title.
            OfflineSearchUtil.createNoteSearchIndex(account, "Receipt of this week", "note-3", false, false);
            // The query needs both the word and the week filter to hold, and note-1's 1970 date
            // fails the filter.
            assertEquals("note-3", search("receipt updated:week"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aBusinessTagsContextListsItsNotes() throws Exception {
        addBusinessNote();
        assertEquals("6 Weekly plan;", suggestions(EvernoteContract.ContextSearchFilter.BUSINESS_TAG_URI, "todo", "plan"));
    }

    @Test
    public void aBusinessTagsContextListsTheNotebooksOfItsNotes() throws Exception {
        addBusinessNote();
        // Same context, but "team" matches the share_name "Team", so the row is the notebook, with
        // type 3.
        assertEquals("3 Team;", suggestions(EvernoteContract.ContextSearchFilter.BUSINESS_TAG_URI, "todo", "team"));
    }

    @Test
    public void anOfflineBusinessSearchByTitleFindsTheBusinessNote() throws Exception {
        addBusinessNote();
        // With no active network, the business search has only the local rows to go on.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // intitle:plan must match "Weekly plan" among the business notes.
        assertEquals("ln-1", guids(EvernoteContract.LinkedSearches.CONTENT_BUSINESS_URI.buildUpon().appendPath("intitle:plan").build()));
    }

    @Test
    public void aBusinessTagsContextListsEachOfItsNotes() throws Exception {
        addBusinessNote();
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        // A second note in the same notebook, carrying the same tag, whose title also contains
        // "plan".
        db.execSQL("INSERT INTO linked_notes (guid, notebook_guid, title, content_length, content_hash, created, updated,"
                + " is_active, usn, cached, dirty, linked_notebook_guid) VALUES ('ln-2', 'nb-team', 'Plan B', 0, '', 1, 1,"
                + " 1, 1, 0, 0, 'lnb-1')");
        db.execSQL("INSERT INTO linked_note_tag (note_guid, tag_guid, linked_notebook_guid) VALUES ('ln-2', 'lt-1', 'lnb-1')");
        // Both notes come back, and the expected string fixes their order: "Plan B" before "Weekly
        // plan".
        assertEquals("6 Plan B;6 Weekly plan;", suggestions(EvernoteContract.ContextSearchFilter.BUSINESS_TAG_URI, "todo", "plan"));
    }

    @Test
    public void aTagsContextListsItsNotes() throws Exception {
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        // The personal tag t-1 is linked to note-1 and to note-3 before note-3 exists.
        db.execSQL("INSERT INTO tags_table (guid, name, usn, dirty) VALUES ('t-1', 'todo', 1, 0)");
        db.execSQL("INSERT INTO note_tag (note_guid, tag_guid) VALUES ('note-1', 't-1'), ('note-3', 't-1')");
        // note-3 arrives through its chunk after its tag link was written.
        addNote("note-3", "Rent", 2000L);
        // one letter, which the type-ahead fetch from the server skips
        assertEquals("6 Receipt;6 Rent;", suggestions(EvernoteContract.ContextSearchFilter.TAG_URI, "todo", "r"));
    }

    @Test
    public void aNotebooksContextListsItsNotes() {
        // Here the typed text "r" comes first and the notebook guid second. Only "Receipt" is
        // listed, although the inactive note-2 is in nb-1 as well.
        assertEquals("6 Receipt;", suggestions(EvernoteContract.ContextSearchFilter.NOTEBOOK_URI, "r", "nb-1"));
    }

    @Test
    public void aSuggestionForTextWithAPercentSignMatchesItAsTyped() throws Exception {
        // Both titles begin with "50", so a % taken as the LIKE wildcard would match "500 apples"
        // too.
        addNote("note-3", "50% off", 2000L);
        addNote("note-4", "500 apples", 2000L);
        // what the search screen's suggestion list asks for typed text (SearchListFragment.query)
        Cursor cursor = account.getQueryHelper().query(EvernoteContract.SearchSuggestions.CONTENT_URI.buildUpon()
                .appendPath("50%").appendPath("XYZ").appendPath("XYZ").build(), null, null, null, null);
        try {
            StringBuilder found = new StringBuilder();
            while (cursor.moveToNext()) {
                found.append(cursor.getString(cursor.getColumnIndex("name"))).append(';');
            }
            // Only the title containing a literal "50%" may be listed.
            assertEquals("50% off;", found.toString());
        } finally {
            cursor.close();
        }
    }

    @Test
    public void aLinkedNotebookSearchLeavesTheSharedFallbackHolderAlone() throws Exception {
        // a linked notebook with no cached search; other notebooks' searches, up to four at once, fall back to that holder
        SyncChunk chunk = new SyncChunk();
        // A linked notebook with usn 9, stored by chunk, for which no search has been cached yet.
        LinkedNotebook linked = new LinkedNotebook();
        linked.setGuid("ln-1");
        linked.setShareName("Bob's notebook");
        linked.setUpdateSequenceNum(9);
        chunk.addToLinkedNotebooks(linked);
        SyncService.applyChunk(account, null, null, chunk);
        // Runs the search for ln-1 on the writable database. It is bounded to five seconds and any
        // error is dropped, so only the holder's state afterwards counts.
        account.getSearchHelper().searchInLinkedNotebook(RuntimeEnvironment.getApplication(), "receipt", new String[]{"guid"},
                null, null, null, null, null, "ln-1", account.getDatabaseHelper().getWritableDatabase())
                .timeout(5, TimeUnit.SECONDS).onErrorComplete().blockingGet(); // its server search may not end here
        // DEFAULT must still read usn -1. If ln-1's usn 9 had been stored into the shared holder,
        // it would show here.
        assertEquals(-1, SearchHelper.LinkedSearchValueHolder.DEFAULT.mLinkedNotebookUsn);
    }

    @Test
    public void cancellingTheIndexingStopsItForEveryAccount() throws Exception {
        // two signed-in accounts, which the keyword thread indexes one after the other, and free space for the index
        Global.accountManager().addAccountInternal(account, Global.accountManager().createAccountComponent(account));
        Global.accountManager().setActiveUser(account);
        AppAccount second = Global.accountManager().createAccount(4712);
        Global.accountManager().addAccountInternal(second, Global.accountManager().createAccountComponent(second));
        Global.file().setEvernoteDataPath(true, second);
        // The root path reports 4<<20 = 4,194,304 blocks in total, with 2<<20 = 2,097,152 free and
        // available.
        ShadowStatFs.registerStats("/", 4 << 20, 2 << 20, 2 << 20);
        KeywordThread thread = new KeywordThread(RuntimeEnvironment.getApplication());
        // held at its first stop point, so that the stop (KeywordThreadManager.stopSearchIndexThread) comes as it runs
        thread.pause();
        thread.start();
        // Polls every 10 ms until the thread parks at that stop point or ends.
        while (thread.isAlive() && thread.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        // Interrupted while still paused, then released, so it resumes with the interrupt already
        // set.
        thread.interrupt();
        thread.unpause();
        // join waits for the thread to end before the state is read.
        thread.join();
        // The second account must not be marked indexed, so the stop reaches beyond the account
        // being indexed when it came.
        assertFalse(second.info().isSearchIndexed());
    }
}
