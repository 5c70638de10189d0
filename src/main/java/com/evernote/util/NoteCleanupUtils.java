/*
 * Runs a repair pass, once per stored cleanup version, that finds note content, resource and
 * recognition files that exist but are empty. It deletes each such file and clears the matching
 * cached or reco_cached flag through the account's content provider. performCleanup is the entry
 * point: it reads the stored version and failure count from preferences, skips new accounts and
 * finished or repeatedly failing runs, then scans personal and linked notes and resources. The
 * scan methods query rows marked cached, build file paths inside the note folder and call the
 * flag-clearing methods, which update one row by guid.
 */
package com.evernote.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncServiceState;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.publicinterface.EvernoteContract;

import java.io.File;

/**
 * This handles cleaning up of all notes
 * - resources
 * - reco data
 * - ENML files
 *
 */
public class NoteCleanupUtils {

    public static final Logger LOGGER = Logger.getLogger(NoteCleanupUtils.class);

    /**
     * Name of the note content file looked up in each note folder.
     */
    public static final String CONTENT_FILE = "content.enml";

    /**
     * Appended to a resource's hex hash to form its data file name, e.g. <hash>.dat; RECO forms
     * <hash>.recodata the same way.
     */
    public static final String DAT = ".dat";

    public static final String RECO = ".recodata";

    /**
     * Any time the cleanup branch is changed, the cleanup version should be incremented, so that
     * the cleanup code executes again
     */
    public static final int CLEANUP_VERSION = 1;

    /**
     * Failure count at which performCleanup gives up: on reaching it the counter is reset and the
     * current version recorded, so the scan is not retried.
     */
    public static final int MAX_FAILURES = 10;

    /**
     * Walks every note row with cached=1, from linked notes or active personal notes depending on
     * linked. Where content.enml exists with zero length, it clears the note's cached flag and
     * deletes the file. Any exception ends the whole scan and is logged, not rethrown, so the
     * caller sees no failure.
     */
    public static void deleteEmptyENMLFiles(final AppAccount account, final boolean linked) {
        LOGGER.debug("deleteAllEmptyENMLFiles() linked=" + linked);

        Cursor cursor = null;
        try {
            if (linked) {
                cursor = account.getQueryHelper().query(EvernoteContract.LinkedNotes.CONTENT_URI,
                        new String[] {"guid"}, "cached=1", null, null);
            } else {
                cursor = account.getQueryHelper().query(EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                        new String[] {"guid"}, "cached=1", null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final String noteGuid = cursor.getString(0);

                    try {
                        // The note's editing lock is held while the file is checked and deleted,
                        // and the finally block releases it even when the check throws.
                        DraftManager.getInstance().lockEditing(noteGuid);

                        final File noteFolder = new File(account.getFileHelper().getNoteFolder(noteGuid,
                                linked, false));

                        final File file = new File(noteFolder + "/" + CONTENT_FILE);
                        if (file.exists() && file.length() == 0) {
                            // Found empty enml file -- delete it and set cached to false
                            LOGGER.debug("Delete empty enml file for guid=" + noteGuid);
                            // The flag is cleared before the file is removed; its result is
                            // ignored, so the file is deleted even when no row was updated.
                            clearNoteCachedFlag(account, noteGuid, linked);
                            file.delete();
                        }
                    } finally {
                        DraftManager.getInstance().unlockEditing(noteGuid);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LOGGER.error("Exception while trying to delete empty enml files", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Walks resource rows whose data or recognition copy is marked cached and treats the two files
     * independently. A zero-length <hash>.dat clears cached and a zero-length <hash>.recodata
     * clears reco_cached, then each empty file is deleted. As in the ENML scan, an exception stops
     * the loop and is only logged.
     */
    public static void deleteEmptyResourceAndRecoFiles(final AppAccount account, final boolean linked) {
        LOGGER.debug("deleteEmptyResourceAndRecoFiles() linked=" + linked);

        Cursor cursor = null;
        try {
            if (linked) {
                cursor = account.getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI,
                        new String[] {
                                "guid", "hash", "note_guid", "cached",
                                "reco_cached", "length"},
                        "(cached=1 OR reco_cached=1)", null, null);
            } else {
                cursor = account.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI,
                        new String[] {
                                "guid", "hash", "note_guid", "cached",
                                "reco_cached", "length"},
                        "(cached=1 OR reco_cached=1)", null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final String resGuid = cursor.getString(0);
                    // The hash blob is converted to hex text because the file names are built from
                    // it, e.g. hash H maps to H.dat and H.recodata in the note folder.
                    final String resHash = EDAMUtil.bytesToHex(cursor.getBlob(1));
                    final String noteGuid = cursor.getString(2);

                    final boolean cached = cursor.getInt(3) == 1;
                    final boolean recoCached = cursor.getInt(4) == 1;
                    final int length = cursor.getInt(5);

                    // Rows with a length of zero or less are skipped; continue inside a do-while
                    // still jumps to the moveToNext condition, so the cursor advances.
                    if (length <= 0) {
                        continue;
                    }
                    final File noteFolder = new File(account.getFileHelper().getNoteFolder(noteGuid,
                            linked, false));

                    // check dat
                    if (cached) {
                        final File resFile = new File(noteFolder + "/" + resHash + DAT);
                        if (resFile.exists() && resFile.length() == 0) {
                            // Found empty resource file -- delete it and set cached to false
                            LOGGER.debug("Delete empty resource file for noteGuid=" + noteGuid + " hash=" + resHash);
                            clearResourceCachedFlag(account, resGuid, resHash, linked, false);
                            resFile.delete();
                        }
                    }

                    // check reco data
                    final File recoFile = new File(noteFolder + "/" + resHash + RECO);
                    // The recognition path is built for every row but is acted on only when
                    // reco_cached is set.
                    if (recoCached && recoFile.exists() && recoFile.length() == 0) {
                        // Found empty reco file -- delete it and set reco_cached to false
                        LOGGER.debug("Delete empty reco file for noteGuid=" + noteGuid + " hash=" + resHash);
                        clearResourceCachedFlag(account, resGuid, resHash, linked, true);
                        recoFile.delete();
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LOGGER.error("Exception while trying to delete empty enml files", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The thorough scan runs only when the stored NOTE_CLEANUP_VERSION is 0. Every path ends with
     * the version equal to CLEANUP_VERSION except two: a failed USN lookup and an exception thrown
     * inside the try block.
     */
    public static void performCleanup(Context ctx, AppAccount account) {
        final long startTime = System.currentTimeMillis();
        SharedPreferences prefs = Preferences.getPreferences(ctx);
        int cleanupVersion = prefs.getInt("NOTE_CLEANUP_VERSION", 0);
        int failCount = prefs.getInt("NOTE_CLEANUP_FAILURES", 0);

        int mUsn;
        try {
            // A USN lookup failure returns before any preference is written, so the next call
            // starts over.
            mUsn = SyncServiceState.getUsn(account);
        } catch (Exception e) {
            // Possibly null app account, so we cannot continue
            return;
        }

        // Skip in the case of a new account
        if (mUsn == 0) {
            // A zero USN is treated as a new account: the version is recorded without scanning, so
            // later calls return at the version check.
            LOGGER.debug("no need to perform cleanup, since USN is 0");
            // make sure for all new accounts, the version is set to 1
            prefs.edit().putInt("NOTE_CLEANUP_VERSION", CLEANUP_VERSION).apply();
            return;
        }

        // If we've already performed the cleanup, skip it
        if (cleanupVersion == CLEANUP_VERSION) {
            return;
        }

        // If the cleanup failed before and we've reached the max failure count, we skip here
        if (failCount >= MAX_FAILURES) {
            // Example: once failCount reaches 10, this branch resets the counter to 0 and records
            // the version, which stops further attempts for this version.
            LOGGER.debug("peformCleanup() too many failures, so won't cleanup");
            prefs.edit()
                 .putInt("NOTE_CLEANUP_FAILURES", 0)
                 .putInt("NOTE_CLEANUP_VERSION", CLEANUP_VERSION)
                 .apply();
            return;
        }

        LOGGER.debug("peformCleanup() -- Start" + (failCount == 0 ? "" : " failures=" + failCount));

        try {
            // If it is the first time this code has been called, do a thorough cleanup
            if (cleanupVersion == 0) {
                // Personal notes first, then linked notes, then personal and linked resources.
                // Each scan catches its own exceptions, so one failing scan does not stop the
                // next.
                deleteEmptyENMLFiles(account, false);
                deleteEmptyENMLFiles(account, true);
                deleteEmptyResourceAndRecoFiles(account, false);
                deleteEmptyResourceAndRecoFiles(account, true);
            }
            // Reset the number of failures since
            // we had a clean run at doing this
            prefs.edit()
                 .putInt("NOTE_CLEANUP_FAILURES", 0)
                 .apply();
            // update our cleanup version since it was successful
            prefs.edit()
                 .putInt("NOTE_CLEANUP_VERSION", CLEANUP_VERSION)
                 .apply();
        } catch (Exception e) {
            // Increase failure count
            prefs.edit()
                 .putInt("NOTE_CLEANUP_FAILURES", failCount + 1)
                 .apply();
            // The version is left unchanged, so the next call retries until the failure count
            // reaches MAX_FAILURES.
            LOGGER.error("Exception while performing note cleanup", e);
        }
        LOGGER.debug("peformCleanup -- End -- time taken=" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Sets either reco_cached or cached to false on the resource row addressed by appending
     * resGuid to the linked or personal resources URI; resHash appears only in the log line.
     * Returns true when the provider reports at least one updated row.
     */
    public static boolean clearResourceCachedFlag(final AppAccount account, final String resGuid,
                                                  final String resHash, final boolean linked,
                                                  final boolean reco) {
        final ContentValues values = new ContentValues();
        final int update;
        if (linked) {
            if (reco) {
                values.put("reco_cached", Boolean.FALSE);
            } else {
                values.put("cached", Boolean.FALSE);
            }
            update = account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.LinkedResources
                            .CONTENT_URI,
                    resGuid), values, null, null);
        } else {
            if (reco) {
                values.put("reco_cached", Boolean.FALSE);
            } else {
                values.put("cached", Boolean.FALSE);
            }
            update = account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.Resources.CONTENT_URI,
                    resGuid), values, null, null);
        }
        LOGGER.debug("clearResourceCachedFlag guid=" + resGuid + " hash=" + resHash + " reco=" + reco + " linked=" + linked + " success=" + (update > 0));
        return update > 0;
    }

    /**
     * Note counterpart of the resource method: cached is set to false on the linked-notes or
     * active-notes URI with noteGuid appended, and true is returned when at least one row changed.
     */
    public static boolean clearNoteCachedFlag(final AppAccount account, final String noteGuid, boolean linked) {
        final ContentValues values = new ContentValues();
        final int update;
        if (linked) {
            values.put("cached", Boolean.FALSE);
            update = account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.LinkedNotes.CONTENT_URI,
                    noteGuid), values, null, null);
        } else {
            values.put("cached", Boolean.FALSE);
            update = account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                    noteGuid), values, null, null);
        }
        LOGGER.debug("clearNoteCachedFlag guid=" + noteGuid + " linked=" + linked + " success=" + (update > 0));
        return update > 0;
    }

}
