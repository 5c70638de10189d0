/*
 * Builds and refreshes the offline keyword search index on a background thread, one account at a
 * time. run() gives up early if memory is low, the thread should stop, or nobody is logged in.
 * Otherwise it calls runForAccount for each account, which works through seven stages in order:
 * re-keywording dirty index rows, adding missing active notes (cached, uncached, linked cached,
 * linked uncached), then adding recognized cached resources and linked resources. Before each
 * stage and each row, checkInterruption stops the pass on network loss or interrupt, and parks the
 * thread while paused through pauseLock and the unpaused condition. pause and unpause toggle that
 * flag and each account's in-progress flag, which handleThreadExit clears on every exit path of
 * runForAccount.
 */
package com.evernote.offlineSearch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Process;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.room.types.note.RecognitionType;
import com.evernote.client.AppAccount;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.Utils;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.MemoryStatus;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * As a Thread subclass, one instance can be started only once; pausing is done in-thread by
 * blocking at checkpoints, not by suspending the thread.
 */
public class KeywordThread extends Thread {

    public static final Logger LOGGER = Logger.getLogger(KeywordThread.class);

    /**
     * Columns read by name in the dirty-row stage of runForAccount.
     */
    public static final String[] PROJECTION_SEARCH_INDEX = {"note_guid", "content_id"};
    /**
     * Shared by both local-note stages; only title and guid are read from the rows.
     */
    public static final String[] PROJECTION_NOTE = {"guid", "title", "cached"};
    /**
     * Used by both linked-note stages; only title and guid are read from the rows.
     */
    public static final String[] PROJECTION_LINKED_NOTE = {"guid", "title", "cached"};
    /**
     * The resource loops read this projection by position: 0 guid becomes content_id, 1 note_guid,
     * 2 hash blob, 4 has_recognition. Reordering the columns breaks those reads.
     */
    public static final String[] PROJECTION_RES = {"guid", "note_guid", "hash", "filename", "has_recognition", "length", "mime"};
    public static final String[] PROJECTION_LINKED_RES = {"guid", "note_guid", "hash", "filename", "has_recognition", "length", "mime"};

    /**
     * Needed by the network check in checkInterruption and by every MemoryStatus check.
     */
    public Context mContext = null;

    /**
     * Every read and write of this flag in the class happens while holding pauseLock, so the
     * worker and the controlling thread see each other's updates.
     */
    public boolean isPaused = false; // Flag for pausing the worker thread
    public ReentrantLock pauseLock = new ReentrantLock(); // For pausing the worker thread
    public Condition unpaused = pauseLock.newCondition(); // For pausing the worker thread

    /**
     * Set to true after each successful index write in runForAccount and never reset here, so once
     * true it stays true for later accounts and later stages.
     */
    public boolean mbSearchIndexChanged = false;

    public KeywordThread(Context context) {
        this.mContext = context;
    }

    /**
     * Blocks the calling thread for as long as isPaused is set. await releases pauseLock while
     * waiting and takes it back before returning. The while loop re-checks the flag after every
     * wake-up, so a spurious wake or a new pause() sends the thread back to waiting. After each
     * wake, every account is marked in progress again, undoing what pause() cleared.
     */
    public void beforeExecute() {
        try {
            pauseLock.lock(); // must acquire this first
            while (isPaused) {
                unpaused.await(); // check if we're paused before doing work
                // set search_index in progress again after resuming
                for (AppAccount account : Global.accountManager().getAccounts()) {
                    account.info().setIsSearchIndexingInProgress(true);
                }
            }
        } catch (InterruptedException ie) {
            LOGGER.info("Interrupted while paused");
            // Catching InterruptedException clears the thread's interrupt status. Setting it again
            // lets the next isInterrupted() check in checkInterruption see the cancel and stop.
            interrupt(); // paused and then canceled
        } finally {
            // Unlocking in finally releases the lock even when await is interrupted; otherwise
            // pause and unpause would block forever.
            pauseLock.unlock();
        }
    }

    /**
     * Returns true when the caller must stop. The order matters: network, then an interrupt
     * request, then blocking while paused. Indexing therefore stops whenever the network is
     * unreachable. isInterrupted() leaves the flag set, so a cancel is reported by every later
     * call, for the remaining accounts too. A cancel that arrives during a pause is caught on the
     * following call.
     */
    public final boolean checkInterruption() {
        // interrupt if network becomes unreachable
        if (Utils.isNetworkUnreachable(mContext)) {
            LOGGER.debug("checkInterruption() -- network unreachable, stopping keyword thread");
            return true;
        }

        // interrupt if an outside caller requests it
        if (isInterrupted()) {
            LOGGER.debug("checkInterruption() -- thread interrupted, stopping keyword thread");
            return true;
        }

        beforeExecute(); // pause
        return false;
    }

    /**
     * Clears the in-progress flag on every account, not just the one being indexed. Every early
     * return in run and runForAccount calls it, and so does the normal end of runForAccount.
     */
    public final void handleThreadExit() {
        // set search_index isn't in progress anymore when thread exit.
        for (AppAccount account : Global.accountManager().getAccounts()) {
            if (account != null) {
                account.info().setIsSearchIndexingInProgress(false);
            }
        }
    }

    /**
     * Takes the lock so a caller on another thread reads the latest value written by pause or
     * unpause.
     */
    public boolean isPaused() {
        pauseLock.lock();
        try {
            return isPaused;
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * Only raises the flag; the worker keeps running until its next checkInterruption, and only
     * there does it block in beforeExecute.
     */
    public void pause() {
        pauseLock.lock();
        try {
            isPaused = true;
            // set search_index doesn't in progress when paused
            for (AppAccount account : Global.accountManager().getAccounts()) {
                account.info().setIsSearchIndexingInProgress(false);
            }
        } finally {
            pauseLock.unlock();
        }
    }

    @Override
    public void run() {
        // Lowers the OS priority so indexing competes less with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        LOGGER.info("run()+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        // Bails out before touching any account if memory is already short, still clearing the
        // in-progress flags.
        if (!MemoryStatus.enoughMemoryToContinue(mContext)) {
            handleThreadExit();
            return;
        }
        // If pause() came before this point, the call blocks here until unpause and then returns
        // false.
        if (checkInterruption()) {
            LOGGER.info("Interrupted at run()");
            handleThreadExit();
            return;
        }
        if (!Global.accountManager().isLoggedIn()) {
            LOGGER.debug("Keyword Search indexing stopping::Not logged in");
            handleThreadExit();
            return;
        }
        // Accounts are indexed one after another on this thread. A return inside runForAccount
        // ends only that account's pass, and the loop moves on to the next account; after a
        // cancel the interrupt stays set, so each later account stops at its first check.
        for (AppAccount account : Global.accountManager().getAccounts()) {
            runForAccount(account);
        }
    }

    /**
     * signalAll wakes every thread waiting in beforeExecute, and each re-checks isPaused under the
     * lock before continuing. Every account is marked in progress, not only the one being indexed.
     */
    public void unpause() {
        pauseLock.lock();
        try {
            isPaused = false;
            unpaused.signalAll(); // unpaused, signals to worker thread(s)
            // set search_index is in progress when unpaused
            for (AppAccount account : Global.accountManager().getAccounts()) {
                account.info().setIsSearchIndexingInProgress(true);
            }
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * Runs the seven stages for one account. Each stage has its own try/catch/finally, so a failed
     * query or loop is logged, its cursor is closed, and the next stage still runs. Only
     * checkInterruption, a memory shortage or the end of the method leave early, and each path
     * calls handleThreadExit. Reaching the end marks the account as search-indexed.
     */
    public final void runForAccount(AppAccount account) {
        long time = 0;
        // Holds the start timestamp until the end of the method, where it becomes the total
        // duration.
        long timeTotal = System.currentTimeMillis();// calculate search indexing time
        Cursor dirtySearchIndexCursor = null;
        Cursor cachedNotesCursor = null;
        Cursor uncachedNotesCursor = null;
        Cursor cachedLinkedNotesCursor = null;
        Cursor uncachedLinkedNotesCursor = null;
        Cursor cachedResCursor = null;
        Cursor cachedLinkedResCursor = null;
        // Needed because handleThreadExit from the previous account's pass cleared this flag on
        // all accounts.
        account.info().setIsSearchIndexingInProgress(true);
        // time is reused across stages: after a query it holds that query's duration, after a loop
        // the loop's duration, and each log is followed by a reset to the current time.
        time = System.currentTimeMillis();
        try {
            // sqlEscapeString wraps the value in single quotes, so the clause reads dirty MATCH
            // '1'.
            String selection = "dirty MATCH " + DatabaseUtils.sqlEscapeString(String.valueOf(1));
            dirtySearchIndexCursor = account.getQueryHelper().query(
                    EvernoteContract.SearchIndex.CONTENT_URI,
                    PROJECTION_SEARCH_INDEX,
                    selection,
                    null,
                    "note_guid");
            if (dirtySearchIndexCursor != null) {
                LOGGER.info("dirtySearchIndexCursor::count=" + dirtySearchIndexCursor.getCount());
            }
            time = System.currentTimeMillis() - time;
            LOGGER.debug("dirtySearchIndexCursor query done in=" + time + "ms");
            time = System.currentTimeMillis();
            // update search index
            if (dirtySearchIndexCursor != null && dirtySearchIndexCursor.moveToFirst()) {
                do {
                    // Checked per row, so a pause or cancel takes effect between rows rather than
                    // only between stages.
                    if (checkInterruption()) {
                        LOGGER.info("Interrupted at dirtySearchIndexCursor");
                        handleThreadExit();
                        return;
                    }
                    // The per-row try lets one failing entry be logged and skipped without ending
                    // the stage.
                    try {
                        String guid = dirtySearchIndexCursor
                                .getString(dirtySearchIndexCursor.getColumnIndex("note_guid"));
                        String contentId = dirtySearchIndexCursor
                                .getString(dirtySearchIndexCursor.getColumnIndex("content_id"));
                        String keywords = "";
                        // content_id picks the keyword source. "enml" and "meta" rows take
                        // keywords from the note and pass whether the note is linked. Any other
                        // value is treated as a resource guid.
                        if ("enml".equals(contentId)) {
                            // keywords from note content
                            keywords = OfflineSearchUtil.getKeywordsFromENML(account, guid, account.notes().isLinkedNote(guid)).toString();
                        } else if ("meta".equals(contentId)) {
                            // keywords from note metadata
                            keywords = OfflineSearchUtil.getKeywordsFromMeta(account, guid, account.notes().isLinkedNote(guid)).toString();
                        } else {
                            // search index on res
                            if (!MemoryStatus.enoughMemoryToContinue(mContext)) {
                                handleThreadExit();
                                return;
                            }
                            keywords = OfflineSearchUtil.getKeywordsFromResource(account, contentId).toString();
                        }
                        // Writing dirty = 0 keeps the row out of the next pass's dirty query. The
                        // update targets the single row matching both escaped note_guid and
                        // content_id.
                        ContentValues keywordValues = new ContentValues();
                        keywordValues.put("dirty", 0);
                        keywordValues.put("keywords", keywords);
                        OfflineSearchUtil.updateSearchIndex(account, guid, keywordValues, "note_guid = "
                                + DatabaseUtils.sqlEscapeString(guid) + " AND content_id = "
                                + DatabaseUtils.sqlEscapeString(contentId), null);
                        mbSearchIndexChanged = true;
                    } catch (OutOfMemoryError e) {
                        // skip this entry and go on with the next one
                    } catch (Exception e) {
                        LOGGER.error("dirtySearchIndexCursor" + e.toString(), e);
                    }
                } while (dirtySearchIndexCursor.moveToNext());
                time = System.currentTimeMillis() - time;
                LOGGER.debug("dirtySearchIndexCursor update done in=" + time + "ms");
                time = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOGGER.error("dirtySearchIndexCursor" + e.toString(), e);
        } finally {
            if (dirtySearchIndexCursor != null) {
                dirtySearchIndexCursor.close();
            }
        }
        // This checkpoint sits between stages, so a cancel during the last row is seen before the
        // next query runs.
        if (checkInterruption()) {
            LOGGER.info("Interrupted after dirtySearchIndexCursor");
            handleThreadExit();
            return;
        }

        // check cached notes
        try {
            // Selects active cached notes that have no search_index row under any content_id.
            String selection = "is_active = 1 AND cached = 1 AND guid NOT IN (SELECT note_guid FROM search_index)";
            cachedNotesCursor = account.getQueryHelper().query(EvernoteContract.Notes.CONTENT_URI_ACTIVE, PROJECTION_NOTE, selection, null, null);
            if (cachedNotesCursor != null) {
                LOGGER.info("notesCursor::count=" + cachedNotesCursor.getCount());
            }
            time = System.currentTimeMillis() - time;
            LOGGER.debug("notesCursor query done in=" + time + "ms");
            time = System.currentTimeMillis();
            // update search index
            if (cachedNotesCursor != null && cachedNotesCursor.moveToFirst()) {
                do {
                    if (checkInterruption()) {
                        LOGGER.info("notesCursor is interrupted");
                        handleThreadExit();
                        return;
                    }
                    // Across the four note stages, the fourth argument is true exactly in the
                    // cached stages and the fifth exactly in the linked stages.
                    OfflineSearchUtil.createNoteSearchIndex(
                            account,
                            cachedNotesCursor.getString(cachedNotesCursor.getColumnIndex("title")),
                            cachedNotesCursor.getString(cachedNotesCursor.getColumnIndex("guid")),
                            true,
                            false);
                    mbSearchIndexChanged = true;
                } while (cachedNotesCursor.moveToNext());
                time = System.currentTimeMillis() - time;
                LOGGER.debug("notesCursor update done in=" + time + "ms");
                time = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOGGER.error("notesCursor" + e.toString(), e);
        } finally {
            if (cachedNotesCursor != null) {
                cachedNotesCursor.close();
            }
        }
        if (checkInterruption()) {
            LOGGER.info("Interrupted before uncached notes");
            handleThreadExit();
            return;
        }

        // check uncached notes
        try {
            // Differs from the cached selection only by dropping cached = 1, so it covers every
            // active note still missing from search_index when this query runs.
            String selection = "is_active = 1 AND guid NOT IN (SELECT note_guid FROM search_index)";
            uncachedNotesCursor = account.getQueryHelper().query(EvernoteContract.Notes.CONTENT_URI_ACTIVE, PROJECTION_NOTE, selection, null, null);
            if (uncachedNotesCursor != null) {
                LOGGER.info("uncachedNotesCursor::count=" + uncachedNotesCursor.getCount());
            }
            time = System.currentTimeMillis() - time;
            LOGGER.debug("uncachedNotesCursor query done in=" + time + "ms");
            time = System.currentTimeMillis();
            // update search index
            if (uncachedNotesCursor != null && uncachedNotesCursor.moveToFirst()) {
                do {
                    if (checkInterruption()) {
                        LOGGER.info("uncachedNotesCursor is interrupted");
                        handleThreadExit();
                        return;
                    }
                    // Passes false, false: this is the uncached, local-note stage.
                    OfflineSearchUtil.createNoteSearchIndex(
                            account,
                            uncachedNotesCursor.getString(uncachedNotesCursor.getColumnIndex("title")),
                            uncachedNotesCursor.getString(uncachedNotesCursor.getColumnIndex("guid")),
                            false,
                            false);
                    mbSearchIndexChanged = true;
                } while (uncachedNotesCursor.moveToNext());
                time = System.currentTimeMillis() - time;
                LOGGER.debug("uncachedNotesCursor update done in=" + time + "ms");
                time = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOGGER.error("uncachedNotesCursor" + e.toString(), e);
        } finally {
            if (uncachedNotesCursor != null) {
                uncachedNotesCursor.close();
            }
        }
        if (checkInterruption()) {
            LOGGER.info("Interrupted before cached linked notes");
            handleThreadExit();
            return;
        }

        // check cached linked notes
        try {
            // Same filter as the local cached stage, applied to the linked-notes table.
            String selection = "is_active = 1 AND cached = 1 AND guid NOT IN (SELECT note_guid FROM search_index)";
            cachedLinkedNotesCursor =
                    account.getQueryHelper().query(EvernoteContract.LinkedNotes.CONTENT_URI, PROJECTION_LINKED_NOTE, selection, null, null);
            if (cachedLinkedNotesCursor != null) {
                LOGGER.info("linkedNotesCursor::count=" + cachedLinkedNotesCursor.getCount());
            }
            time = System.currentTimeMillis() - time;
            LOGGER.debug("linkedNotesCursor query done in=" + time + "ms");
            time = System.currentTimeMillis();
            // update search index
            if (cachedLinkedNotesCursor != null && cachedLinkedNotesCursor.moveToFirst()) {
                do {
                    if (checkInterruption()) {
                        LOGGER.info("linkedNotesCursor is interrupted");
                        handleThreadExit();
                        return;
                    }
                    // Passes true, true: this is the cached linked-note stage.
                    OfflineSearchUtil.createNoteSearchIndex(
                            account,
                            cachedLinkedNotesCursor.getString(cachedLinkedNotesCursor.getColumnIndex("title")),
                            cachedLinkedNotesCursor.getString(cachedLinkedNotesCursor.getColumnIndex("guid")),
                            true,
                            true);
                    mbSearchIndexChanged = true;
                } while (cachedLinkedNotesCursor.moveToNext());
                time = System.currentTimeMillis() - time;
                LOGGER.debug("linkedNotesCursor update done in=" + time + "ms");
                time = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOGGER.error("linkedNotesCursor" + e.toString(), e);
        } finally {
            if (cachedLinkedNotesCursor != null) {
                cachedLinkedNotesCursor.close();
            }
        }
        if (checkInterruption()) {
            LOGGER.info("Interrupted before uncached linked notes");
            handleThreadExit();
            return;
        }

        // check uncached linked notes
        try {
            // Same filter as the local uncached stage, applied to the linked-notes table.
            String selection = "is_active = 1 AND guid NOT IN (SELECT note_guid FROM search_index)";
            uncachedLinkedNotesCursor =
                    account.getQueryHelper().query(EvernoteContract.LinkedNotes.CONTENT_URI, PROJECTION_LINKED_NOTE, selection, null, null);
            if (uncachedLinkedNotesCursor != null) {
                LOGGER.info("uncachedLinkedNotesCursor::count=" + uncachedLinkedNotesCursor.getCount());
            }
            time = System.currentTimeMillis() - time;
            LOGGER.debug("uncachedLinkedNotesCursor query done in=" + time + "ms");
            time = System.currentTimeMillis();
            // update search index
            if (uncachedLinkedNotesCursor != null && uncachedLinkedNotesCursor.moveToFirst()) {
                do {
                    if (checkInterruption()) {
                        LOGGER.info("uncachedLinkedNotesCursor is interrupted");
                        handleThreadExit();
                        return;
                    }
                    // Passes false, true: this is the uncached linked-note stage.
                    OfflineSearchUtil.createNoteSearchIndex(
                            account,
                            uncachedLinkedNotesCursor.getString(uncachedLinkedNotesCursor.getColumnIndex("title")),
                            uncachedLinkedNotesCursor.getString(uncachedLinkedNotesCursor.getColumnIndex("guid")),
                            false,
                            true);
                    mbSearchIndexChanged = true;
                } while (uncachedLinkedNotesCursor.moveToNext());
                time = System.currentTimeMillis() - time;
                LOGGER.debug("uncachedLinkedNotesCursor update done in=" + time + "ms");
                time = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOGGER.error("uncachedLinkedNotesCursor" + e.toString(), e);
        } finally {
            if (uncachedLinkedNotesCursor != null) {
                uncachedLinkedNotesCursor.close();
            }
        }
        if (checkInterruption()) {
            LOGGER.info("Interrupted before reading resources");
            handleThreadExit();
            return;
        }

        // check cached resources
        try {
            // Builds the comma-separated list for the SQL IN clause from the recognition type
            // values. It has two entries, or three when the account has the document PDF search
            // feature.
            String imageString = RecognitionType.IMAGE.getValue() + " , " + RecognitionType.ALTERNATE_DATA.getValue();
            if (Global.features().isFeatureAvailable(FeatureUtil.FeatureList.DOCUMENT_PDF_SEARCH, account)) {
                imageString += " , " + RecognitionType.DOCUMENT_SEARCH_STRING.getValue();
            }
            // Picks cached, non-dirty resources with a listed recognition type whose guid is not
            // yet a resource content_id in search_index. Rows with content_id 'enml' or 'meta' are
            // excluded from that subquery.
            String selection =
                    "cached = 1 AND has_recognition IN (" + imageString
                            + " ) AND dirty = 0 AND guid NOT IN(SELECT content_id FROM search_index WHERE "
                            + "content_id <> 'enml' AND content_id <> 'meta')";
            LOGGER.debug("Keyword Search indexing::res::where=" + selection);
            cachedResCursor = account.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, PROJECTION_RES, selection, null, null);
            if (cachedResCursor != null) {
                LOGGER.info("cachedResCursor::count=" + cachedResCursor.getCount());
            }
            time = System.currentTimeMillis() - time;
            LOGGER.debug("cachedResCursor query done in=" + time + "ms");
            time = System.currentTimeMillis();
            // update search index
            if (cachedResCursor != null && cachedResCursor.moveToFirst()) {
                // The first EDAMSystemException ends this stage after the current row, through the
                // loop condition. Other exceptions and OutOfMemoryError only skip the row.
                boolean bSystemException = false;
                do {
                    if (checkInterruption()) {
                        LOGGER.info("cachedResCursor is interrupted");
                        handleThreadExit();
                        return;
                    }
                    try {
                        // Checked before each resource because keyword extraction for resources is
                        // the memory-heavy path; a shortage ends the whole account pass.
                        if (!MemoryStatus.enoughMemoryToContinue(mContext)) {
                            handleThreadExit();
                            return;
                        }
                        // Reads by position in PROJECTION_RES: the hash blob is turned into hex,
                        // column 1 gives the note guid, and column 4 gives the recognition value.
                        String resHash = EDAMUtil.bytesToHex(cachedResCursor.getBlob(2));
                        String guid = cachedResCursor.getString(1);
                        // A recognition value with no matching enum falls back to NONE rather than
                        // passing null on.
                        RecognitionType type = RecognitionType.Companion.findByValue(cachedResCursor.getInt(4));
                        if (type == null) {
                            type = RecognitionType.NONE;
                        }
                        StringBuilder keywords =
                                OfflineSearchUtil.getKeywordsFromResource(account, guid, false, resHash, type);
                        // When no keywords come back, nothing is inserted, so the resource stays
                        // missing and is selected again on the next pass.
                        if (keywords != null) {
                            ContentValues keywordValues = new ContentValues();
                            // note_guid is the owning note and content_id is the resource guid,
                            // the column the NOT IN subquery compares against. That keeps this
                            // resource out of the next pass.
                            keywordValues.put("note_guid", guid);
                            keywordValues.put("content_id", cachedResCursor.getString(0));
                            keywordValues.put("dirty", 0);
                            keywordValues.put("keywords", keywords.toString());
                            OfflineSearchUtil.insertSearchIndex(account, guid, keywordValues);
                            mbSearchIndexChanged = true;
                        }
                    } catch (EDAMSystemException e) {
                        bSystemException = true;
                    } catch (OutOfMemoryError e) {
                        LOGGER.error("cachedResCursor" + e.toString(), e);
                    } catch (Exception e) {
                        LOGGER.error("cachedResCursor" + e.toString(), e);
                    }
                } while (cachedResCursor.moveToNext() && !bSystemException);
                time = System.currentTimeMillis() - time;
                LOGGER.debug("cachedResCursor=" + mbSearchIndexChanged + "::cachedResCursor update done in=" + time + "ms");
                time = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOGGER.error("cachedResCursor" + e.toString(), e);
        } finally {
            if (cachedResCursor != null) {
                cachedResCursor.close();
            }
        }
        // Checkpoint before the linked-resource stage, which repeats the resource logic against
        // the linked table.
        if (checkInterruption()) {
            LOGGER.info("Interrupted before reading linked resources");
            handleThreadExit();
            return;
        }

        // check cached linked resources
        try {
            // Rebuilt per stage; the feature check is again made for this account.
            String imageString = RecognitionType.IMAGE.getValue() + " , " + RecognitionType.ALTERNATE_DATA.getValue();
            if (Global.features().isFeatureAvailable(FeatureUtil.FeatureList.DOCUMENT_PDF_SEARCH, account)) {
                imageString += " , " + RecognitionType.DOCUMENT_SEARCH_STRING.getValue();
            }
            String selection =
                    "cached = 1 AND has_recognition IN (" + imageString
                            + " ) AND dirty = 0 AND guid NOT IN(SELECT content_id FROM search_index WHERE "
                            + "content_id <> 'enml' AND content_id <> 'meta')";
            LOGGER.debug("Keyword Search indexing::res::where=" + selection);
            // Queried with PROJECTION_RES, so the positional reads below use the same column order
            // as the local resource stage.
            cachedLinkedResCursor =
                    account.getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI, PROJECTION_RES, selection, null, null);
            if (cachedLinkedResCursor != null) {
                LOGGER.info("cachedLinkedResCursor::count=" + cachedLinkedResCursor.getCount());
            }
            time = System.currentTimeMillis() - time;
            LOGGER.debug("cachedLinkedResCursor query done in=" + time + "ms");
            time = System.currentTimeMillis();
            // update search index
            if (cachedLinkedResCursor != null && cachedLinkedResCursor.moveToFirst()) {
                // As in the local resource stage, an EDAMSystemException stops this loop after the
                // current row.
                boolean bSystemException = false;
                do {
                    if (checkInterruption()) {
                        LOGGER.info("cachedLinkedResCursor is interrupted");
                        handleThreadExit();
                        return;
                    }
                    try {
                        if (!MemoryStatus.enoughMemoryToContinue(mContext)) {
                            handleThreadExit();
                            return;
                        }
                        String resHash = EDAMUtil.bytesToHex(cachedLinkedResCursor.getBlob(2));
                        String guid = cachedLinkedResCursor.getString(1);
                        RecognitionType type = RecognitionType.Companion.findByValue(cachedLinkedResCursor.getInt(4));
                        if (type == null) {
                            type = RecognitionType.NONE;
                        }
                        // The third argument is true here and false in the local resource stage,
                        // marking the resource as linked.
                        StringBuilder keywords = OfflineSearchUtil.getKeywordsFromResource(account, guid, true, resHash, type);
                        if (keywords != null) {
                            ContentValues keywordValues = new ContentValues();
                            keywordValues.put("note_guid", guid);
                            keywordValues.put("content_id", cachedLinkedResCursor.getString(0));
                            keywordValues.put("dirty", 0);
                            keywordValues.put("keywords", keywords.toString());
                            OfflineSearchUtil.insertSearchIndex(account, guid, keywordValues);
                            mbSearchIndexChanged = true;
                        }
                    } catch (EDAMSystemException e) {
                        bSystemException = true;
                    } catch (OutOfMemoryError e) {
                        LOGGER.error("cachedLinkedResCursor" + e.toString(), e);
                    } catch (Exception e) {
                        LOGGER.error("cachedLinkedResCursor" + e.toString(), e);
                    }
                } while (cachedLinkedResCursor.moveToNext() && !bSystemException);
                time = System.currentTimeMillis() - time;
                LOGGER.debug("SearchIndexChanged=" + mbSearchIndexChanged + "::cachedResCursor update done in=" + time + "ms");
            }
        } catch (Exception e) {
            LOGGER.error("cachedLinkedResCursor" + e.toString(), e);
        } finally {
            if (cachedLinkedResCursor != null) {
                cachedLinkedResCursor.close();
            }
        }
        // Converts the start timestamp into the elapsed time for this account's pass.
        timeTotal = System.currentTimeMillis() - timeTotal;
        LOGGER.debug("Total time=" + timeTotal + "ms");
        LOGGER.info("run()End++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        // Clears the in-progress flag on all accounts; the next account's runForAccount sets its
        // own flag again before indexing.
        handleThreadExit();
        // Reached even if some stages logged exceptions, because those are caught; only the early
        // returns above skip marking the account as indexed.
        if (!account.info().isSearchIndexed()) {
            account.info().setIsSearchIndexed(true);
        }
    }
}
