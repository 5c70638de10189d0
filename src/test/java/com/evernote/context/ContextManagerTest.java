/*
 * Checks that a findRelatedContent call made while another request runs is queued. It must later
 * be answered through its own callback, not through the callback of the request that ran. Both
 * notes are null, so each request ends in errorFindingRelatedContent.
 */
package com.evernote.context;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import com.evernote.Evernote;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.edam.notestore.RelatedResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextManagerTest {

    /** Counts down when told of an error; a note without a GUID is answered with an error. */
    private static class Callback implements ContextManager.FindRelatedContentInterface {
        /**
         * One count: a single error report releases await.
         */
        final CountDownLatch errors = new CountDownLatch(1);
        @Override public void relatedContentFound(String noteGuid, RelatedResult relatedResult) {}
        @Override public void noRelatedContentFound(String noteGuid) {}
        @Override public void errorFindingRelatedContent(String noteGuid) { errors.countDown(); }
    }

    @Test
    public void queuedRequestAnswersItsOwnCallback() throws Exception {
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
        ContextManager manager = new ContextManager();
        // only checked for null, as the notes carry no GUID
        AppAccount account = new AppAccount(1, false, false) {
            @Override public SQLiteOpenHelper provideDatabaseHelper() { return null; }
            @Override public SharedPreferences sharedPreferences() { return null; }
            @Override public AppAccountInfo provideAccountInfo() { return null; }
        };
        Callback first = new Callback();
        Callback queued = new Callback();

        // a request is running, so this one waits in the queue
        manager.mIsFindingRelatedContent = true;
        manager.findRelatedContent(account, null, 0, false, queued);
        manager.mIsFindingRelatedContent = false;
        // The flag is cleared by hand, so this call runs at once and the queued one follows it.
        manager.findRelatedContent(account, null, 0, false, first);

        assertTrue(first.errors.await(10, TimeUnit.SECONDS));
        // If the queued request were answered through first's callback, this latch would never
        // count down and await would return false after 10 seconds.
        assertTrue(queued.errors.await(10, TimeUnit.SECONDS));
    }
}
