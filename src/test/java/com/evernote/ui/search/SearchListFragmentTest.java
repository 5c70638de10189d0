/*
 * Runs the search activity against an account database holding one saved search and brings the
 * screen back to its landing list. It then waits until the list's load has filled the list and
 * cleared the fragment's progress flag. The test checks that the progress bar is not visible and
 * that tapping the saved search does not open a note.
 */
package com.evernote.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.evernote.client.AppAccount;
import com.evernote.note.composer.NoteActivity;
import com.evernote.ui.SearchActivity;
import com.evernote.util.Global;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search screen's landing list of recent and saved searches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class SearchListFragmentTest {

    /**
     * A JUnit rule that runs around each test.
     */
    @Rule
    public final AppProcessRule app = new AppProcessRule();

    @Test
    public void theLandingSearchListsTheSavedSearchesAndStopsItsProgress() throws Exception {
        AppAccount account = Global.accountManager().createAccount(4711);
        Global.accountManager().addAccountInternal(account, Global.accountManager().createAccountComponent(account));
        // Creating, registering and activating the account makes it the one the search screen
        // reads.
        Global.accountManager().setActiveUser(account);
        // The data path must be set before the database is opened below.
        Global.file().setEvernoteDataPath(true, account);
        // A single saved search inserted with raw SQL, so the landing list should end with exactly
        // one row.
        account.getDatabaseHelper().getWritableDatabase().execSQL("INSERT INTO saved_searches (guid, name, query,"
                + " format, usn, dirty) VALUES ('6f0c1a2b-0000-4000-8000-000000000001', 'Receipts', 'receipt', 1, 1, 0)");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup()
                .windowFocusChanged(true).get();
        // the user clears the search and is back on the landing list
        activity.showDefaultState();
        // The fragment is read from the activity's field after showDefaultState.
        SearchListFragment fragment = activity.mSearchListFragment;
        // Polls up to 30 rounds, stopping early once the list has a row and progress is off. Each
        // round advances the main looper 100 ms (3 s at most in total) and sleeps 20 ms of real
        // time so that background work can post its results.
        for (int i = 0; i < 30 && (fragment.mListView.getCount() == 0 || fragment.mProgressActive); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(1, fragment.mListView.getCount());
        assertFalse(fragment.mProgressActive);
        // Once loading is done, the activity's own progress bar must not be VISIBLE.
        assertNotEquals(View.VISIBLE, activity.mCircleProgressBar.getVisibility());
        // tapping the saved search runs its query: its guid, here starting with 6, is no row type
        fragment.mListView.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A null intent also passes; the test fails only if a NoteActivity launch was started.
        assertNotEquals(NoteActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
