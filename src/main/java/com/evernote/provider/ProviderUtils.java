/*
 * Static helpers that free local storage for notes and shared notebooks, and that manage the
 * per-user thumbnail key-value store. The clearing paths share one pattern. A provider query
 * selects note guids, and clearCachedNotes walks them, holding the DraftManager edit lock per note
 * and skipping dirty notes. For each note it resets "cached" flags through the write helper and
 * then deletes files chosen by a ClearType filter. Deleted directories are usually renamed into a
 * trash folder first and removed later, often on a plain background thread. revokeLinkedNotebook
 * tears down every local row and file of shared notebooks and then reports the change by
 * broadcast.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.asynctask.MoveNotesAsyncTask;
import com.evernote.client.AppAccount;
import com.evernote.client.DuplicateRemoteNotebookManager;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookLinkInfo;
import com.evernote.client.SyncService;
import com.evernote.client.sync.ManageRevokeResult;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.NotebookRecipientSettings;
import com.evernote.edam.type.RecipientStatus;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.eninkcontrol.store.PenkitUtils;
import com.evernote.eninkcontrol.util.InkPageSignature;
import com.evernote.market.imagecache.IKeyValueStore;
import com.evernote.market.imagecache.MemoryMappedFileKeyStore;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.offlineSearch.KeywordThreadManager;
import com.evernote.publicinterface.EvernoteContract.LinkedNoteAttributesData;
import com.evernote.publicinterface.EvernoteContract.LinkedNoteTags;
import com.evernote.publicinterface.EvernoteContract.LinkedNotebooks;
import com.evernote.publicinterface.EvernoteContract.LinkedNotes;
import com.evernote.publicinterface.EvernoteContract.LinkedResourceAppData;
import com.evernote.publicinterface.EvernoteContract.LinkedResources;
import com.evernote.publicinterface.EvernoteContract.LinkedTags;
import com.evernote.publicinterface.EvernoteContract.Notes;
import com.evernote.publicinterface.EvernoteContract.Preference;
import com.evernote.publicinterface.EvernoteContract.Shortcuts;
import com.evernote.publicinterface.EvernoteContract.Snippets;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.bitmapcache.BitmapCache;
import com.evernote.util.FileUtils;
import com.evernote.util.FileUtils.InterruptOP;
import com.evernote.util.FileUtils.InterruptedOPException;
import com.evernote.util.Global;
import com.evernote.util.MemoryStatus;
import com.evernote.util.SystemUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import lombok.SneakyThrows;

import static com.evernote.publicinterface.EvernoteContract.AUTHORITY_URI;
import static ext.android.content.ContextKt.sendEvernoteBroadcast;

/**
 * Holds only static members and is never instantiated by the code here. Every clearing method
 * resolves its paths and helpers through the AppAccount it is given.
 */
public class ProviderUtils {
    public static final Logger LOGGER = Logger.getLogger("ProviderUtils");
    /**
     * Set after a failed thumbnail-store open has been reported once, so later failures return
     * null silently. getThumbnailDataStore resets it to false after running a corruption cleanup.
     */
    public static boolean sLoggedOnce = false;
    public static final boolean DEBUG = false;

    /**
     * Both values fit in an int before widening: a day is 86,400,000 ms, and 7 days is 604,800,000
     * ms, which is below Integer.MAX_VALUE of 2,147,483,647.
     */
    public static final long CLEAR_TEMP_SHARE_DIRECTORY_DELAY = 24 * 60 * 60 * 1000; //a day in ms
    public static final long CLEAR_UNSAVED_NOTES_DELAY = 7 * 24 * 60 * 60 * 1000; //7 days in ms

    /**
     * Selects notes whose content is not marked cached and that have no unsynced changes. The
     * personal and linked variants are the same text but are passed to different URIs.
     */
    public static final String NONCACHED_NONDIRTY_NOTES_SELECT = "cached=0 AND dirty=0";
    public static final String LINKED_NONCACHED_NONDIRTY_NOTES_SELECT = "cached=0 AND dirty=0";
    /**
     * Cached, clean personal notes, excluding notes whose notebook is flagged offline in the
     * notebooks table. Notes kept for offline use survive a cache clear.
     */
    public static final String PERSONAL_CACHED_NOTES_SELECT = "cached=1 AND dirty=0 AND notebook_guid NOT IN " +
            "(" + "SELECT guid FROM notebooks WHERE offline=1" + ")";

    /**
     * Linked counterpart: excludes notes whose notebook_guid belongs to a remote_notebooks row
     * synced with SyncMode.ALL. The mode's numeric value is built into the string once, when the
     * class loads.
     */
    public static final String LINKED_CACHED_NOTES_SELECT = "cached=1 AND dirty=0 AND notebook_guid NOT IN " +
            "(" + "SELECT notebook_guid FROM remote_notebooks WHERE sync_mode=" + SyncMode.ALL.getValue() + ")";


    /**
     * Chooses both the file filter from getFileFilterForType and the branch taken per note in
     * clearCachedNotes. ALL, ALL_BUT_THUMBS and CONTENT get a null filter, which means every file.
     */
    public enum ClearType {
        CLEAR_TYPE_ALL,             //all cached data encrypt and enml
        CLEAR_TYPE_ALL_BUT_THUMBS,  //all cached data except snippet, text content, and thumbnails
        CLEAR_TYPE_NOTE_DATA,       //just encrypted note data
        CLEAR_TYPE_NOTE_ENML,       //note content if its enml
        CLEAR_TYPE_NOTE_HTML,        //cached html for the note
        /**
         * Marks the main note uncached and deletes only its content file, through
         * clearCachedNoteContent.
         */
        CLEAR_TYPE_CONTENT
    }

    /**
     * Stores the ink page signature in the given values, unless the note is a pen kit or Huawei ink note
     * and pen kit is not available.
     */
    public static void addInkSignatureIfApplicable(ContentValues values, String noteGuid, String signatureSource, String signatureContent, boolean isLinked) {
        // The signature is added only if extractInkPageSignature returns non-null. Any exception,
        // including one from the account lookup or from toJSON, is logged and leaves values
        // without an "ink_signature" entry.
        try {
            InkPageSignature signature = InkPageSignature.extractInkPageSignature(Evernote.getEvernoteApplicationContext(),
                    signatureSource, signatureContent);
            if (signature != null) {
                String contentClass = Global.accountManager().getAccount().notes().getContentClass(noteGuid, isLinked);
                boolean isPenKitNote = contentClass != null && contentClass.equals(ContentClass.PEN_KIT_NOTE.value());
                // Stored when the note is neither in the pen kit content class nor carries a
                // signature with its flag set. It is also stored whenever pen kit is available,
                // whatever the class or flag.
                if (!(isPenKitNote || signature.isHuaweiSignature) || PenkitUtils.isPenKitAvailable()) {
                    values.put("ink_signature", signature.toJSON().toString());
                }
            }
        } catch (Exception e) {
            LOGGER.error("addInkSignatureIfApplicable", e);
        }
    }

    /**
     * Clear the cached html of all cached notes.
     *
     * @param accountInfo account
     */
    public static void clearAllHtml(AppAccount accountInfo) {
        try {
            // No InterruptOP is passed, so an InterruptedOPException cannot arise here. The catch
            // absorbs it and any other failure from the queries.
            clearAllHtml(accountInfo, null, null, null, "ProviderUtils.clearAllHtml");
        } catch (Exception e) {
            //cant cancel this request
        }
    }

    /**
     * Clear the cached html of all cached notes.
     *
     * @param context     context to access provider
     * @param accountInfo account
     * @param values      turn provided values into a new content value object for updating provider. if nothing passed a new one
     *                    is instantiated per call.
     * @param iop         interrupt op
     * @param caller      tag for throws which caller was cancelled who issued the request
     * @throws InterruptedOPException if iop provided this will throw an interrupted exception
     */
    public static void clearAllHtml(AppAccount accountInfo, Context context, ContentValues values, InterruptOP iop, String caller) throws InterruptedOPException {
        // Uses "cached=1" with no dirty condition, but clearCachedNotes still skips dirty notes
        // one by one. CLEAR_TYPE_NOTE_HTML deletes only ".html" files in each note folder, leaving
        // database flags untouched. Personal notes are cleared first; a cancellation seen there
        // stops the call before the linked pass.
        clearCachedNotes(Notes.CONTENT_URI_ACTIVE, "cached=1", false, ClearType.CLEAR_TYPE_NOTE_HTML, values, accountInfo, iop, "ProviderUtils.clearAllHtml");

        //clear the linked notes too
        clearCachedNotes(LinkedNotes.CONTENT_URI, "cached=1", true, ClearType.CLEAR_TYPE_NOTE_HTML, values, accountInfo, iop, "ProviderUtils.clearAllHtml");
    }

    /**
     * Clear the cache for the user.
     *
     * @param removeThumbnails if you want to remove the thumbnails, this could take longer to execute
     */
    public static void clearCache(final Context context, final AppAccount account, boolean removeThumbnails) {
        try {
            clearCache(context, account, removeThumbnails, null);
        } catch (Exception e) {
            //cant cancel request
        }
    }

    /**
     * Clear the cache for the user and provide an interrupted op thread.
     *
     * @param context          used to broadcast intents
     * @param account          account being used
     * @param removeThumbnails if you want to remove the thumbnails, this could take longer to execute
     * @param iop              provides an interruptible operation
     * @throws InterruptedOPException thrown if the operation is cancelled
     */
    public static void clearCache(final Context context, final AppAccount account, boolean removeThumbnails, InterruptOP iop) throws InterruptedOPException {
        // The same memory figures are broadcast again at the end, so receivers get the free and
        // total sizes from before and after the clear.
        Intent intent = new Intent("com.obnevio.everconnection.action.LOG_IN");
        intent.putExtra("free_mem", MemoryStatus.getAvailableEvernoteDataMemorySize());
        intent.putExtra("total_mem", MemoryStatus.getTotalEvernoteDataMemorySize());
        sendEvernoteBroadcast(context, intent);

        //clear internal trash
        try {
            // Each trash folder is removed under its own try, so a failure on internal storage
            // does not stop the external one.
            FileUtils.removeDir(new File(Global.file().getInternalTrashPath(false)));
        } catch (Exception e) {
            LOGGER.error("clearCache::", e);
        }

        // Cancellation points sit between the steps; a cancel raised here leaves later steps unrun
        // but keeps what is already deleted.
        InterruptOP.checkAndThrow(iop, "ProviderUtils.clearCache");

        //clear external trash
        try {
            FileUtils.removeDir(new File(Global.file().getExternalTrashPath(false)));
        } catch (Exception e) {
            LOGGER.error("clearCache::", e);
        }

        InterruptOP.checkAndThrow(iop, "ProviderUtils.clearCache");

        // One ContentValues is shared by all the clearCachedNotes calls below; each helper clears
        // it before filling it, so no keys leak from one note's update into the next.
        ContentValues values = new ContentValues();

        //clear all cached data
        clearCachedNotes(Uri.withAppendedPath(AUTHORITY_URI, "allnotes"), PERSONAL_CACHED_NOTES_SELECT, false, ClearType.CLEAR_TYPE_NOTE_DATA, values, account, iop, "ProviderUtils.clearCache");

        //clear all cached linked
        clearCachedNotes(Uri.withAppendedPath(AUTHORITY_URI, "alllinkednotes"), LINKED_CACHED_NOTES_SELECT, true, ClearType.CLEAR_TYPE_NOTE_DATA, values, account, iop, "ProviderUtils.clearCache");

        //clear cached html files
        clearAllHtml(account);

        // The clearAllHtml call just above uses the overload without iop, so it runs to completion
        // even if a cancel is pending; this check is where that cancel surfaces.
        InterruptOP.checkAndThrow(iop, "ProviderUtils.clearCache");

        //clears uncached and non-dirty files
        clearCachedNotes(Notes.CONTENT_URI_ACTIVE, NONCACHED_NONDIRTY_NOTES_SELECT, false, ClearType.CLEAR_TYPE_CONTENT, values, account, iop, "ProviderUtils.clearCache");
        // Together with the previous line, removes the content file of notes that are neither
        // cached nor dirty, for personal and then linked notes.
        clearCachedNotes(LinkedNotes.CONTENT_URI, LINKED_NONCACHED_NONDIRTY_NOTES_SELECT, true, ClearType.CLEAR_TYPE_CONTENT, values, account, iop, "ProviderUtils.clearCache");

        //delete trash notes
        clearCachedNotes(Uri.withAppendedPath(Notes.CONTENT_URI_ACTIVE, "inactive"), null, false, ClearType.CLEAR_TYPE_ALL, values, account, iop, "ProviderUtils.clearCache");
        // The "inactive" URIs with a null where select every trashed note. CLEAR_TYPE_ALL also
        // deletes the snippet row and the thumbnail, unlike ALL_BUT_THUMBS.
        clearCachedNotes(Uri.withAppendedPath(LinkedNotes.CONTENT_URI, "inactive"), null, true, ClearType.CLEAR_TYPE_ALL, values, account, iop, "ProviderUtils.clearCache");

        // delete any krati files
        if (iop == null) {
            // The work below runs only when no InterruptOP is supplied, since it spawns threads
            // whose progress the caller could not cancel. With iop set, these steps are skipped,
            // but the search DB clean and the final broadcast still run.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LOGGER.debug("clearing krati if it exits");
                    clearKratiDB(account.getUserId());
                }
            }).start();

            // Emptied on the calling thread so that no stale in-memory bitmap remains once the
            // stores below are closed or compacted.
            BitmapCache.getInstance().evictAll();

            if (removeThumbnails) {
                try {
                    LOGGER.debug("removing thumbnails");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<File> files = new ArrayList<File>();
                            try {
                                // The class lock covers closing the stores and renaming them to
                                // trash, so no other code locking on ThumbnailDataStore.class
                                // opens a store midway. The slow recursive delete of the renamed
                                // files runs after the lock is released.
                                synchronized (ThumbnailDataStore.class) {
                                    LOGGER.debug("closing thumbnail cache");
                                    ThumbnailDataStore.closeDataStores(account);
                                    LOGGER.debug("deleting thumbnail store, rename to trash");
                                    moveAllThumbnailsToTrash(account, files);
                                }

                                LOGGER.debug("deleting thumbnail directory");
                            } catch (Throwable throwable) {
                                LOGGER.error("clearache:d", throwable);
                            }

                            //DO HEAVY ASYNC IO OUT OF SYNC LOCK
                            try {
                                // files now holds the trash paths filled in by
                                // moveAllThumbnailsToTrash; deleting them here keeps the heavy IO
                                // off both the caller and the lock.
                                removeFiles(files);
                            } catch (Throwable throwable) {
                                LOGGER.error("clearache:delete thumb dir", throwable);
                            }
                        }
                    }).start();
                } catch (Throwable t) {
                    LOGGER.error("clearache:clearing thumbcache", t);
                }

                // Runs on the calling thread right after the thread starts, so the preference and
                // the failure count reset before the files are actually gone.
                Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).edit().remove("THUMBNAIL_DB_CORRUPTED").commit();
                LOGGER.debug("removed thumbnail corrupted pref if exists");

                SyncService.clearThumbnailFailureCount();
            } else {
                //compact
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LOGGER.debug("not removing thumbnails, but compacting");
                            // When thumbnails are kept, the store is compacted instead on its own
                            // thread; any failure, even an Error, is only logged.
                            ThumbnailDataStore.compactDataStore(account);
                        } catch (Throwable t) {
                            LOGGER.error("clearCache:compaction", t);
                        }
                    }
                }).start();
            }
        }

        // Runs on every path, whether or not iop is set.
        KeywordThreadManager.INSTANCE.cleanSearchDB(account);

        // A fresh Intent is built rather than reusing the first, whose extras already went out
        // with the earlier broadcast.
        intent = new Intent("com.obnevio.everconnection.action.LOG_IN");
        intent.putExtra("free_mem", MemoryStatus.getAvailableEvernoteDataMemorySize());
        intent.putExtra("total_mem", MemoryStatus.getTotalEvernoteDataMemorySize());
        sendEvernoteBroadcast(context, intent);

    }

    public static void clearKratiDB(int uid) {
        // Both "thumbdb" directories, under the user path and under its "linked" folder, are
        // renamed into trash, collected in files and then deleted on this thread. Each step has
        // its own catch, so a failure on one path does not skip the other or the final delete.
        List<File> files = new ArrayList<File>();

        File krati;
        try {
            krati = new File(Global.file().getUserPath(uid, false) + "/thumbdb");
            if (krati.exists()) {
                moveFileToTrash(krati, files);
            }
        } catch (Throwable t) {
            LOGGER.error("remove personal", t);
        }

        try {
            krati = new File(Global.file().getUserPath(uid, false) + "/linked/thumbdb");
            if (krati.exists()) {
                moveFileToTrash(krati, files);
            }
        } catch (Throwable t) {
            LOGGER.error("remove linked", t);
        }

        try {
            removeFiles(files);
        } catch (Throwable t) {
            LOGGER.error("remove tmp", t);
        }
    }

    public static void clearEnml(final AppAccount account, final String noteGuid, final boolean isLinked) {
        // Uses the ".enml" filter, so only ENML files in the note folder and its draft folder are
        // removed.
        clearEnml(account, noteGuid, isLinked, getFileFilterForType(ClearType.CLEAR_TYPE_NOTE_ENML));
    }

    public static void clearEnml(final AppAccount account, final String noteGuid, final boolean isLinked, final FileFilter filter) {
        try {
            // The edit lock is taken before the dirty check and released in finally. An
            // IOException from unlocking is ignored, and any other failure is only logged.
            DraftManager.getInstance().lockEditing(noteGuid);

            //make sure note isn't dirty or a newly opened note
            if (!isNoteDirty(account, noteGuid, isLinked)) {

                String path = account.getFileHelper().getNoteFolder(noteGuid, isLinked, false);
                removeFilesFromDir(new File(path), filter);

                //delete draft folder too
                removeFilesFromDir(new File(path + "/draft"), filter);
            }
        } catch (Exception e) {
            LOGGER.error("clearEnml::", e);
        } finally {
            try {
                DraftManager.getInstance().unlockEditing(noteGuid);
            } catch (IOException e) {
            }
        }
    }

    public static void clearHtml(final AppAccount account, final String noteGuid, final boolean isLinked) {
        // Unlike clearEnml, this deletes ".html" files without checking whether the note is dirty.
        // It holds the same edit lock around the two folder scans.
        try {
            DraftManager.getInstance().lockEditing(noteGuid);

            FileFilter filter = getFileFilterForType(ClearType.CLEAR_TYPE_NOTE_HTML);
            String path = account.getFileHelper().getNoteFolder(noteGuid, isLinked, false);
            removeFilesFromDir(new File(path), filter);

            //delete draft folder too
            removeFilesFromDir(new File(path + "/draft"), filter);
        } catch (Exception e) {
            LOGGER.error("clearHtml::", e);
        } finally {
            try {
                DraftManager.getInstance().unlockEditing(noteGuid);
            } catch (IOException e) {
            }
        }
    }

    public static void clearEvernoteSDcardDir(AppAccount account) {
        try {
            // Returns early when the user's folder does not exist, so none of the trash handling
            // below runs for a user with no local data.
            File path = new File(Global.file().getUserPath(account.getUserId(), false));
            if (!path.exists()) {
                return;
            }

            // Renames are fast, so the user object file, the user folder and the thumbnail stores
            // leave their paths at once. Passing a null queue means they are not collected
            // individually, because the whole trash is removed below.
            moveFileToTrash(EvernoteSession.getUserObjectFile(account.getUserId()), null);

            moveFileToTrash(path, null);

            moveAllThumbnailsToTrash(account, null);

            //remove temp files
            try {
                moveFileToTrash(new File(Global.file().getExternalTempPath(0)), null);
            } catch (Exception e) {
                LOGGER.error("clearEvernoteSDcardDir()::", e);
            }

            //clean the local trash
            cleanTrashes(true);

            //delete the trashes
            List<File> trash = new ArrayList<File>();

            //add internal
            try {
                // cleanTrashes(true) has already emptied both trash folders synchronously. These
                // entries remove the trash folders themselves, including anything renamed into
                // them by the calls above, on a background thread.
                trash.add(new File(Global.file().getInternalTrashPath(false)));
            } catch (Exception e) {
                LOGGER.error("clearEvernoteSDcardDir()::", e);
            }

            try {
                trash.add(new File(Global.file().getExternalTrashPath(false)));
            } catch (Exception e) {
                LOGGER.error("clearEvernoteSDcardDir()::", e);
            }
            // Returns before the directories are gone, since removeFilesOnBackground starts a new
            // thread and does not join it.
            removeFilesOnBackground(trash);

        } catch (Exception e) {
            LOGGER.error("clearEvernoteSDcardDir::", e);
        }
    }

    public static FileFilter getFileFilterForType(final ClearType type) {
        // A null filter makes File.listFiles return every entry, so these three types delete
        // everything in the note folder.
        if (type == ClearType.CLEAR_TYPE_ALL || type == ClearType.CLEAR_TYPE_ALL_BUT_THUMBS || type == ClearType.CLEAR_TYPE_CONTENT) {
            return null;
        }

        // Tested by file name suffix only. NOTE_DATA accepts ".dat" and ".recodata", NOTE_ENML
        // accepts ".enml" and NOTE_HTML accepts ".html"; a null file or any other name is
        // rejected.
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file == null) {
                    return false;
                }

                String filename = file.getName();
                if (type == ClearType.CLEAR_TYPE_NOTE_DATA) {
                    return filename.endsWith(".dat") || filename.endsWith(".recodata");
                } else if (type == ClearType.CLEAR_TYPE_NOTE_ENML) {
                    return filename.endsWith(".enml");
                } else if (type == ClearType.CLEAR_TYPE_NOTE_HTML) {
                    return filename.endsWith(".html");
                }

                return false;
            }
        };
    }

    /**
     * Cleans the internal and external trashes.
     */
    public static void cleanTrashes(boolean wait) {
        // Collects the children of each trash folder, not the folders themselves. If a folder
        // exists but cannot be listed, Arrays.asList throws on the null array; that is logged and
        // the folder is skipped.
        List<File> files = new ArrayList<File>();

        //add internal
        try {
            File trash = new File(Global.file().getInternalTrashPath(false));
            if (trash != null && trash.exists()) {
                files.addAll(Arrays.asList(trash.listFiles()));
            }
        } catch (Exception e) {
            LOGGER.error("cleanTrashes()::", e);
        }

        try {
            File trash = new File(Global.file().getExternalTrashPath(false));
            if (trash != null && trash.exists()) {
                files.addAll(Arrays.asList(trash.listFiles()));
            }
        } catch (Exception e) {
            LOGGER.error("cleanTrashes()::", e);
        }

        // wait=true deletes on the caller's thread before returning; false hands the list to a new
        // background thread.
        if (wait) {
            removeFiles(files);
        } else {
            removeFilesOnBackground(files);
        }
    }

    /**
     * Removes old temp share files and old unsaved notes, unless a note is being edited.
     */
    public static void cleanOldTempFiles(AppAccount account) {
        try {
            // Open editing sessions may keep drafts in these folders, so nothing is removed until
            // every session is closed.
            if (DraftManager.getInstance().hasOpenEditingSessions()) {
                LOGGER.debug("don't wipe temp directory if there could be critical data");
                return;
            }

            if (account != null) {
                File tempShareDir = new File(Global.file().getTempSharePath(0, false));
                if (tempShareDir.exists()) {
                    // Removes entries older than one day from the temp share folder, and entries
                    // older than seven days from the unsaved notes folder. The share folder is
                    // handled only when an account is given; the unsaved notes folder is handled
                    // even with a null account.
                    FileUtils.removeFilesOlderThan(tempShareDir, CLEAR_TEMP_SHARE_DIRECTORY_DELAY, false);
                }
            }

            File unsavedNotesDir = new File(Global.file().getUnsavedNotesPath());
            if (unsavedNotesDir.exists()) {
                FileUtils.removeFilesOlderThan(unsavedNotesDir, CLEAR_UNSAVED_NOTES_DELAY, false);
            }
        } catch (Exception e) {
            LOGGER.error("cleanOldTempFiles failed: ", e);
        }
    }

    public static void clearCachedNotebook(Context context, final AppAccount account, List<String> notebookGuids) {
        // Quotes and joins the guids into an IN list: ["a","b"] yields notebook_guid IN ("a","b").
        // Only cached, clean notes match, and CLEAR_TYPE_NOTE_DATA removes their ".dat" and
        // ".recodata" files. Failures are swallowed.
        final String select = "cached=1 AND dirty=0 AND notebook_guid IN (\"" + TextUtils.join("\",\"", notebookGuids) + "\")";
        try {
            clearCachedNotes(Uri.withAppendedPath(AUTHORITY_URI, "allnotes"), select, false, ClearType.CLEAR_TYPE_NOTE_DATA, null, account, null, "ProviderUtils.clearCachedNotebook");
        } catch (Exception e) {
            //cant cancel this request
        }
    }

    public static void clearCachedLinkedNotebook(Context context, final AppAccount account, List<String> notebookGuids) {
        // Same selection as clearCachedNotebook but run against linked notes, so the files come
        // from the linked note folders.
        final String select = "cached=1 AND dirty=0 AND notebook_guid IN (\"" + TextUtils.join("\",\"", notebookGuids) + "\")";
        try {
            clearCachedNotes(Uri.withAppendedPath(AUTHORITY_URI, "alllinkednotes"), select, true, ClearType.CLEAR_TYPE_NOTE_DATA, null, account, null, "ProviderUtils.clearCachedNotebook");
        } catch (Exception e) {
            //cant cancel this request
        }
    }

    public static boolean clearAllViewedEarlierThanXDaysBeforeNow(int numDays, AppAccount accountInfo) {
        if (numDays > 0) {
            // The cast to long comes before the multiplication, so large day counts do not
            // overflow int: 30 days is 2,592,000,000 ms, above Integer.MAX_VALUE. For numDays=7
            // the cutoff is now minus 604,800,000 ms. Zero or negative days clear nothing and
            // return false.
            long xDaysAgo = System.currentTimeMillis() - ((long) numDays) * 24 * 3600 * 1000;
            return clearAllViewedEarlierThan(xDaysAgo, accountInfo);
        } else {
            return false;
        }
    }

    public static boolean clearAllViewedEarlierThan(long lastViewedTime_ms, AppAccount accountInfo) {
        try {
            // Any failure, including a cancel, is reported as false, just as if nothing had been
            // cleared.
            return clearAllViewedEarlierThan(lastViewedTime_ms, accountInfo, new ContentValues(), null, "ProviderUtils.clearAllViewedEarlierThan");
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean clearAllViewedEarlierThan(long lastViewedTime_ms, AppAccount account, ContentValues values, InterruptOP iop, String caller) throws InterruptedOPException {
        //clear all notes viewed more than X ms ago
        boolean clearedSomething = clearCachedNotes(Notes.CONTENT_URI_ACTIVE, PERSONAL_CACHED_NOTES_SELECT + " AND last_viewed>0 AND last_viewed<" + lastViewedTime_ms, false, ClearType.CLEAR_TYPE_ALL_BUT_THUMBS, values, account, iop, "ProviderUtils.clearCache");

        //clear all linked notes viewed more than X ms ago
        clearedSomething |= clearCachedNotes(LinkedNotes.CONTENT_URI, LINKED_CACHED_NOTES_SELECT + " AND last_viewed>0 AND last_viewed<" + lastViewedTime_ms, true, ClearType.CLEAR_TYPE_ALL_BUT_THUMBS, values, account, iop, "ProviderUtils.clearCache");

        // Notes with last_viewed=0 are cleared only when an older viewed note was also found. For
        // example, if no personal or linked note matches the cutoff, clearedSomething stays false
        // and never-viewed notes are kept. The result reflects only the first two queries.
        if (clearedSomething) {
            //clear all notes that have never been viewed
            clearCachedNotes(Notes.CONTENT_URI_ACTIVE, PERSONAL_CACHED_NOTES_SELECT + " AND last_viewed=0", false, ClearType.CLEAR_TYPE_ALL_BUT_THUMBS, values, account, iop, "ProviderUtils.clearCache");

            //clear all linked notes that have never been viewed
            clearCachedNotes(LinkedNotes.CONTENT_URI, LINKED_CACHED_NOTES_SELECT + " AND last_viewed=0", true, ClearType.CLEAR_TYPE_ALL_BUT_THUMBS, values, account, iop, "ProviderUtils.clearCache");
        }

        return clearedSomething;
    }

    public static boolean clearCachedNotes(Uri entries, String where, boolean isLinked, ClearType type, ContentValues values, AppAccount account, InterruptOP iop, String iopTag) throws InterruptedOPException {
        // Callers may pass null values to get a fresh ContentValues; otherwise the given object is
        // cleared and refilled for each note.
        if (values == null) {
            values = new ContentValues();
        }

        //clean up the files of the matching notes
        Cursor c = null;
        // true here means that the query returned at least one row, not that any file was deleted.
        // It becomes false when the query throws, returns null or is empty.
        boolean clearedSomething = true;
        FileFilter filter = getFileFilterForType(type);
        try {
            try {
                // Only the guid column is read, and the where string is used exactly as given,
                // with no selection arguments.
                c = account.getQueryHelper().query(entries, new String[]{"guid"}, where, null, null);
                if (c == null || !c.moveToFirst()) {
                    clearedSomething = false;
                }
            } catch (Exception e) {
                clearedSomething = false;
            }

            if (clearedSomething) {
                try {
                    // The edit lock for each guid is released in the inner finally even when
                    // clearing fails. Any Exception inside the loop, from a helper or from
                    // unlocking, stops the remaining notes, but the result stays true.
                    while (!c.isAfterLast()) {
                        String guid = c.getString(0);
                        try {
                            DraftManager.getInstance().lockEditing(guid);

                            //make sure note isn't dirty or a newly opened note
                            if (!isNoteDirty(account, guid, isLinked)) {
                                // ALL_BUT_THUMBS and ALL both wipe the note folder and flags; only
                                // ALL also deletes the snippet and thumbnail. CONTENT removes the
                                // content file, and NOTE_DATA updates resource flags and deletes
                                // data files.
                                if (type == ClearType.CLEAR_TYPE_ALL_BUT_THUMBS) {
                                    clearEntireNoteCache(guid, isLinked, false, values, account);
                                } else if (type == ClearType.CLEAR_TYPE_ALL) {
                                    clearEntireNoteCache(guid, isLinked, true, values, account);
                                } else if (type == ClearType.CLEAR_TYPE_CONTENT) {
                                    clearCachedNoteContent(guid, isLinked, values, account);
                                } else if (type == ClearType.CLEAR_TYPE_NOTE_DATA) {
                                    clearCachedNoteDataFiles(guid, isLinked, filter, values, account);
                                } else if (filter != null) {
                                    String path = account.getFileHelper().getNoteFolder(guid, isLinked, false);
                                    removeFilesFromDir(new File(path), filter);
                                }
                            }
                        } finally {
                            DraftManager.getInstance().unlockEditing(guid);
                        }

                        // Checked after each note, so a cancel stops the pass between notes rather
                        // than inside one.
                        InterruptOP.checkAndThrow(iop, "ProviderUtils.clearCache");

                        c.moveToNext();
                    }
                } catch (Exception e) {
                    // the first failure ends the pass
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Runs after the cursor is closed, so a pending cancel is raised under the caller's tag
        // with no cursor left open.
        InterruptOP.checkAndThrow(iop, iopTag);

        return clearedSomething;
    }

    public static void clearEntireNoteCache(final String noteGuid, final boolean isLinked, boolean removeSnippet, ContentValues values, AppAccount account) throws Exception {
        //update cached on main note
        values.clear();
        // The note row is marked uncached first, then all its resources get both cached and
        // reco_cached set to false through the note's "/resources" sub-URI.
        values.put("cached", Boolean.FALSE);
        account.getWriteHelper().update(Uri.withAppendedPath(isLinked ? LinkedNotes.CONTENT_URI : Notes.CONTENT_URI_ACTIVE, noteGuid), values, null, null);

        //update cached/recognicached on res
        values.clear();
        values.put("cached", Boolean.FALSE);
        values.put("reco_cached", Boolean.FALSE);
        // Uses the linked or personal notes URI according to isLinked, so linked resources are
        // updated under the same note guid path.
        account.getWriteHelper().update(Uri.withAppendedPath(isLinked ? LinkedNotes.CONTENT_URI : Notes.CONTENT_URI_ACTIVE, noteGuid + "/resources"), values, null, null);

        if (removeSnippet) {
            //delete the note snippet
            account.getDeleteHelper().delete(Snippets.CONTENT_URI, "note_guid=?", new String[]{noteGuid});
        }

        //delete all note files
        File noteDir = new File(account.getFileHelper().getNoteFolder(noteGuid, isLinked, false));
        // Deletes the whole note folder, whatever the ClearType filter would have matched.
        FileUtils.removeDir(noteDir);

        //delete the parent directory if empty
        File parent = noteDir.getParentFile();
        // The parent is removed only when list() returns an empty array; a null result from an
        // unreadable parent leaves it in place.
        if (parent != null) {
            String[] files = parent.list();
            if (files != null && files.length <= 0) {
                parent.delete();
            }
        }

        if (removeSnippet) {
            //delete note thumbnail if requested
            deleteThumbnail(noteGuid, isLinked, account);
        }
    }

    public static void clearCachedNoteDataFiles(String noteGuid, boolean isLinked, FileFilter filter, ContentValues values, AppAccount account) throws Exception {
        // A null filter falls back to the NOTE_DATA filter. An explicit null must not reach
        // removeFilesFromDir here, because that would delete every file in the folder.
        if (filter == null) {
            filter = getFileFilterForType(ClearType.CLEAR_TYPE_NOTE_DATA);
        }

        //clean up the note
        File noteDirectory = new File(account.getFileHelper().getNoteFolder(noteGuid, isLinked, false));
        values.clear();
        values.put("cached", Boolean.FALSE);
        values.put("reco_cached", Boolean.FALSE);

        //update resources
        account.getWriteHelper().update(Uri.withAppendedPath(isLinked ? LinkedNotes.CONTENT_URI : Notes.CONTENT_URI_ACTIVE, noteGuid + "/resources"), values, null, null);

        //delete the data files
        removeFilesFromDir(noteDirectory, filter);
    }

    public static void clearCachedNoteContent(String noteGuid, boolean isLinked, ContentValues values, AppAccount account) throws Exception {
        //mark the note content as not cached
        values.clear();
        // Only the main note row is marked uncached; resource flags, snippet and thumbnail are
        // left alone, and the content file is deleted if present.
        values.put("cached", Boolean.FALSE);

        //update main note
        account.getWriteHelper().update(Uri.withAppendedPath(Notes.CONTENT_URI_ACTIVE, noteGuid), values, null, null);

        //delete file
        File noteFile = new File(account.getFileHelper().getNoteContentPath(noteGuid, isLinked, false, false));
        // The path comes from getNoteContentPath, so only that single file is removed, not the
        // rest of the note folder.
        if (noteFile.exists()) {
            noteFile.delete();
        }
    }

    public static boolean isNoteDirty(AppAccount account, String noteGuid, boolean isLinked) throws Exception {
        Cursor cursor = null;
        try {
            // Passes "1" as the dirty argument, so the result is true only when a row with this
            // guid is dirty. A missing note yields false, while a query exception propagates to
            // the caller.
            cursor = isLinked ? account.getQueryHelper().query(LinkedNotes.CONTENT_URI, new String[]{"guid"}, "guid=? AND dirty=?", new String[]{noteGuid, "1"}, null)
                    : account.getQueryHelper().query(Notes.CONTENT_URI_ACTIVE, new String[]{"guid"}, "guid=? AND dirty=?", new String[]{noteGuid, "1"}, null);
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the thumbnail for the provide note.
     *
     * @param noteGuid   The guid of the note
     * @param isLinked   Is it a linked note or not
     * @param account    The account
     * @return true if and only if we actually deleted the thumbnail
     */
    public static boolean deleteThumbnail(final String noteGuid, final boolean isLinked, final AppAccount account) {
        // The isLinked flag is passed as the retry argument of getThumbnailDataStore. The store is
        // opened from the account's user id alone.
        final IKeyValueStore thumbDB = getThumbnailDataStore(isLinked, account);
        if (thumbDB == null) {
            LOGGER.error("ThumbnailDb is null!");
            return false;
        }

        boolean wasDeleted = false;

        try {
            // The key is the guid's bytes in the platform default charset, the same encoding the
            // put and get methods use. The BitmapCache entry is dropped only when the store
            // reports a deletion.
            wasDeleted = thumbDB.delete(noteGuid.getBytes());
            if (wasDeleted) {
                BitmapCache.getInstance().remove(noteGuid);
            }
        } catch (Throwable throwable) {
            LOGGER.error("Cannot delete thumbnail:" + noteGuid, throwable);
        }

        return wasDeleted;
    }

    public static void deleteNotebookThumbnails(Context context, final String notebookGuid, final boolean isLinked, final AppAccount account) {
        Cursor cursor = null;
        try {
            // Linked notes are matched on linked_notebook_guid and personal notes on
            // notebook_guid. Each thumbnail is deleted one by one, and a failure on any note stops
            // the loop and is logged.
            cursor = isLinked ? account.getQueryHelper().query(LinkedNotes.CONTENT_URI, new String[]{"guid"}, "linked_notebook_guid=?", new String[]{notebookGuid}, null)
                    : account.getQueryHelper().query(Notes.CONTENT_URI_ACTIVE, new String[]{"guid"}, "notebook_guid=?", new String[]{notebookGuid}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }

            while (!cursor.isAfterLast()) {
                deleteThumbnail(cursor.getString(0), isLinked, account);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            LOGGER.error("Cannot delete notebook thumbnails", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static Cursor getValueCursor(final int type, final int valueInt, final long valueLong, final String valueString) {
        // Builds a one-row cursor whose columns are named by Preference.PROJECTION. getInt returns
        // type for column 0 and valueInt for any other column. getLong always returns valueLong,
        // and getString always returns valueString.
        return new BaseCursor() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public void fillWindow(int position, @NonNull CursorWindow window) {
                // With getCount fixed at 1, only position 0 is filled; any other position leaves
                // the window untouched.
                if (position < 0 || position >= getCount()) {
                    return;
                }

                window.acquireReference();
                try {
                    // mPos is set one before the start so the first moveToNext lands on position,
                    // and it is restored afterwards so filling the window does not move the
                    // cursor.
                    int oldPos = mPos;
                    mPos = position - 1;
                    window.clear();
                    window.setStartPosition(position);
                    int columnNum = getColumnCount();
                    window.setNumColumns(columnNum);
                    while (moveToNext() && window.allocRow()) {
                        for (int i = 0; i < columnNum; i++) {
                            boolean stored;
                            // The type argument picks one storage kind for every column. For type
                            // 3 and valueLong 42, each cell holds 42; for type 1 or 2, column 0
                            // holds the type and the rest hold valueInt; any other type stores
                            // valueString.
                            switch (type) {
                                case 1:
                                case 2:
                                    stored = window.putLong(getInt(i), this.mPos, i);
                                    break;
                                case 3:
                                    stored = window.putLong(getLong(i), this.mPos, i);
                                    break;
                                default:
                                    stored = window.putString(getString(i), this.mPos, i);
                                    break;
                            }

                            // If a cell does not fit, the partly written row is freed and the
                            // column loop stops.
                            if (!stored) {
                                window.freeLastRow();
                                break;
                            }
                        }
                    }

                    mPos = oldPos;
                } catch (IllegalStateException e) {
                } finally {
                    window.releaseReference();
                }
            }

            @Override
            public int getInt(int column) {
                // Columns 0 and 1 are handled on their own, but the default branch returns
                // valueInt too, so only column 0 differs.
                switch (column) {
                    case 0:
                        return type;
                    case 1:
                        return valueInt;
                    default:
                        return valueInt;
                }
            }

            @Override
            public long getLong(int column) {
                return valueLong;
            }

            @Override
            public String getString(int column) {
                return valueString;
            }

            @Override
            public String[] getColumnNames() {
                return Preference.PROJECTION;
            }
        };
    }

    /**
     * Moves the given file or directory into the trash directory by renaming it
     *
     * @param file          The file or directory to be moved
     * @param removalQueue  Receives the moved file, if not null
     */
    public static boolean moveFileToTrash(File file, List<File> removalQueue) {
        // Returns false for a null or missing file, or when the rename fails, for example when the
        // trash is on another filesystem; the file is then left where it was.
        if (file == null || !file.exists()) {
            return false;
        }

        try {
            File newFile;
            // Files under the internal base path go to the internal trash and everything else to
            // the external one, so the rename stays on the same storage. Passing true to the trash
            // path getters differs from the false used elsewhere, and the nanoTime name keeps
            // repeated moves from colliding.
            if (file.getPath().startsWith(Global.file().getEvernoteInternalPath())) {
                newFile = new File(Global.file().getInternalTrashPath(true) + "/" + System.nanoTime());
            } else {
                newFile = new File(Global.file().getExternalTrashPath(true) + "/" + System.nanoTime());
            }

            // Only a successful rename adds the new trash path to removalQueue, so callers delete
            // just what was actually moved.
            if (file.renameTo(newFile)) {
                if (removalQueue != null) {
                    removalQueue.add(newFile);
                }

                return true;
            }
        } catch (Exception e) {
            LOGGER.error("moveFileToTrash::", e);
        }

        return false;
    }

    /**
     * Moves the thumbnail data stores to trash
     */
    public static boolean moveAllThumbnailsToTrash(AppAccount account, List<File> removalQueue) {
        // The result is always true, whatever ThumbnailDataStore did.
        ThumbnailDataStore.moveDataStoreToTrash(account.getUserId(), removalQueue);
        return true;
    }

    /**
     * Does a heavy disk intensive removal of files on a backgroud thread.
     */
    public static void removeFilesOnBackground(final List<File> files) {
        // Starts a new unpooled thread per call and does not wait for it; a null or empty list
        // starts nothing.
        if (files != null && !files.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    removeFiles(files);
                }
            }).start();
        }
    }

    /**
     * Takes in a set of files and directories and attempts to delete them.
     */
    public static void removeFiles(List<File> files) {
        if (files != null && !files.isEmpty()) {
            for (File file : files) {
                try {
                    // Each entry has its own try, so one failing delete is logged and the rest
                    // still proceed. Directories go through FileUtils.removeDir, files through
                    // File.delete.
                    if (file == null) {
                        continue;
                    }

                    if (file != null && file.exists()) {
                        if (file.isDirectory()) {
                            FileUtils.removeDir(file);
                        } else {
                            file.delete();
                        }
                    }
                } catch (Throwable t) {
                    LOGGER.error("", t);
                }
            }
        }
    }

    /**
     * Deletes the files of the given directory that pass the filter.
     */
    public static boolean removeFilesFromDir(File dir, FileFilter filter) {
        // Returns false only when dir is null or not a directory. It returns true even if some
        // deletes fail, because File.delete results are ignored.
        if (dir == null || !dir.isDirectory()) {
            return false;
        }

        // File.delete cannot remove a non-empty subdirectory, so with a null filter, subfolders
        // that still hold files stay in place.
        File[] files = dir.listFiles(filter);
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }

        return true;
    }

    public static void leaveLinkedNotebook(AppAccount account, EvernoteSession session, Context context, String linkedNotebookGuid) throws Exception {
        // The right to leave is decided first. A revoked notebook may always be left; otherwise
        // the isNoSetInMyList restriction must be unset, read from local notebook info when
        // present or from the server.
        if (account == null) {
            throw new IllegalStateException("Not logged in");
        }

        boolean canLeave;
        if (account.notebooks().isRevoked(linkedNotebookGuid)) {
            canLeave = true;
        } else if (account.notebooks().isNotebookInfoAvailable(linkedNotebookGuid)) {
            canLeave = !PermissionsHelper.getNotebookRestrictions(account, linkedNotebookGuid).blockingGet().isNoSetInMyList();
        } else {
            // Network failures (TException) propagate, and so does any other EDAM error. Not
            // found, a system error whose message is "shareKey", and a user error whose message is
            // "authenticationToken" all mean the link is unusable, so leaving is allowed.
            try {
                canLeave = !session.getLinkedNotebookSession(linkedNotebookGuid).getLinkInfo(new LinkedNotebook()).ownerNotebook
                        .getRestrictions().isNoSetInMyList();
            } catch (TException e) {
                throw e;
            } catch (EDAMNotFoundException e) {
                LOGGER.warn("No longer have access to this Notebook.");
                canLeave = true;
            } catch (EDAMSystemException e) {
                if (!e.getMessage().equals("shareKey")) {
                    throw e;
                }
                LOGGER.warn("Bad LinkedNotebook, allow removal");
                canLeave = true;
            } catch (EDAMUserException e) {
                if (!e.getMessage().equals("authenticationToken")) {
                    throw e;
                }
                LOGGER.warn("Can't get notebook with this LinkedNotebook, allow removal");
                canLeave = true;
            }
        }

        if (!canLeave) {
            LOGGER.warn("Ignoring call to leave -- user has no permission to do so.");
            return;
        }

        // collect the linked notebook and its duplicates
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        HashSet<String> guids = new HashSet<>();
        Cursor cursor = null;
        try {
            // The LEFT JOIN returns the notebook's own guid on every row and a duplicate's guid,
            // or null, in the second column. The HashSet keeps each guid once, so a notebook with
            // two duplicates gives three guids.
            cursor = db.rawQuery("SELECT l.guid, d.guid FROM remote_notebooks l LEFT JOIN duplicate_remote_notebooks d ON l.notebook_guid=d.notebook_guid WHERE l.guid=?",
                    new String[]{linkedNotebookGuid});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String guid = cursor.getString(0);
                    String duplicateGuid = cursor.getString(1);
                    if (guid != null) {
                        guids.add(guid);
                    }
                    if (duplicateGuid != null) {
                        guids.add(duplicateGuid);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Passes true, so the linked notebook rows are unlinked or deleted, not just emptied
        // locally.
        revokeLinkedNotebook(account, session, context, new ArrayList<>(guids), true);
    }

    @SneakyThrows
    public static List<String> revokeLinkedNotebook(@NonNull AppAccount account, EvernoteSession session, Context context, List<String> rawIds, boolean deleteLinkedNotebook) throws FileNotFoundException {
        // When a revoked notebook is the business default, the default is reset to the user
        // notebook before anything is deleted.
        if (account.info().getServiceLevel() == ServiceLevel.BUSINESS) {
            String defaultNotebookGuid = account.info().getDefaultBusinessNotebook();
            for (String notebookGuid : rawIds) {
                if (notebookGuid.equals(defaultNotebookGuid)) {
                    account.info().setDefaultBusinessNotebook(account.info().getUserNotebook());
                    break;
                }
            }
        }


        // Falls back to rawIds and an empty notInLists if manageRevokes throws, so the revoke
        // still runs on the ids as given.
        List<String> idsToRevoke = rawIds;
        List<String> notInLists = Collections.emptyList();

        try {
            // Sometimes we have duplicate pieces of LinkedNotebooks and sometimes Linked Notes belong to the duplicate notebook
            // In some situations, if we destroy the duplicate linked notebook and not the parent linked notebook, we end up with notes
            // that reference non existent linked notebooks
            ManageRevokeResult mrr = DuplicateRemoteNotebookManager.manageRevokes(
                    account, idsToRevoke);
            // Only the remote notebooks returned here have their notes and rows wiped below. The
            // unlink loop further down still walks rawIds.
            idsToRevoke = mrr.getRemoteNbsToWipe();
            notInLists = mrr.getNonLinkedNotebooks();
        } catch (Exception e) {
            LOGGER.error("Failed to manage revokes ", e);
            SystemUtils.reportException(e);
        }

        // Returns at once when nothing is left to wipe, so the unlink loop, the sync_mode update
        // and the broadcast are skipped.
        if (idsToRevoke.isEmpty()) {
            return idsToRevoke;
        }

        for (String id : idsToRevoke) {
            try {
                // Each id is handled in its own try, so a failure while moving one notebook's
                // notes is logged and the next id still runs.
                String notebookGuid = account.notebooks().getOriginalNotebookGuid(id);

                // Clear out the workspace association.
                account.notebooks().updateWorkspaceAssociation(notebookGuid, null, false).blockingAwait();

                // Move notes that have not synced anything yet
                String nonUnmovedGuidSql = "linked_notebook_guid" + "='" + id + "'" +
                                           " AND (" + "usn" + "=0" + " OR " + "was_moved" + "=1)";

                // Picks notes with usn 0, which have never synced, or that are flagged was_moved.
                // They are moved out before the linked notes are deleted, so their local edits are
                // not lost.
                List<String> noteGuids = ENQueryBuilder.db("linked_notes")
                        .projection("guid")
                        .selection(nonUnmovedGuidSql)
                        .fetchStream(account, Converter.STRING)
                        .toList()
                        .blockingGet();

                if (noteGuids.isEmpty()) {
                    continue;
                }

                boolean isBusiness = account.notebooks().isBusiness(notebookGuid);
                String destNbGuid;
                boolean linked;
                String workspace;

                // Business notebooks send notes to the default business notebook, as linked and
                // under the business name. Personal ones go to the default personal notebook,
                // which counts as linked only if a linked notebook with that guid exists.
                if (isBusiness) {
                    destNbGuid = account.info().getDefaultBusinessNotebook();
                    linked = true;
                    workspace = account.info().getBusinessName();
                } else {
                    destNbGuid = account.info().getDefaultPersonalNotebook();
                    linked = account.notebooks().linkedNotebookExists(destNbGuid);
                    workspace = account.info().getName();
                }

                MoveNotesAsyncTask.moveNote(account, account, noteGuids, true, destNbGuid,
                        account.notebooks().getNotebookName(destNbGuid, linked), linked, workspace);

            } catch (Exception e) {
                LOGGER.error("Couldn't move unsynced notes in " + id, e);
            }
        }

        // Builds the shared IN clause, for example ["x","y"] gives IN ("x","y"). It is appended to
        // the column names in each delete and query below.
        String selection = "";
        selection += " IN (\"";
        selection += TextUtils.join("\",\"", idsToRevoke);
        selection += "\")";

        LOGGER.debug("revokeLinkedNotebook()::" + selection + "::unlink=" + deleteLinkedNotebook);

        // delete resources and attribute data
        DeleteHelper deleteHelper = account.getDeleteHelper();
        // Resource rows and their app data are deleted first, then tags, snippets and attribute
        // data, all keyed by linked_notebook_guid.
        deleteHelper.delete(LinkedResources.CONTENT_URI, "linked_notebook_guid" + selection, null);
        deleteHelper.delete(LinkedResourceAppData.CONTENT_URI, "linked_notebook_guid" + selection, null);

        // delete tags
        deleteHelper.delete(LinkedTags.CONTENT_URI, "linked_notebook_guid" + selection, null);
        deleteHelper.delete(LinkedNoteTags.CONTENT_URI, "linked_notebook_guid" + selection, null);

        // Delete any snippets/titles
        deleteHelper.delete(Snippets.NOTEBOOK_CONTENT_URI, "linked_notebook_guid" + selection, null);

        // Delete the attribute data
        deleteHelper.delete(LinkedNoteAttributesData.CONTENT_URI, "linked_notebook_guid" + selection, null);

        // Delete any shortcuts
        int deleted = deleteHelper.delete(Shortcuts.CONTENT_URI,
                "linked_notebook_guid" + selection, null);
        // Delete any shortcuts
        deleted += deleteHelper.delete(Shortcuts.CONTENT_URI,
                "identifier" + selection + " AND " + "shortcut_type" + "=?",
                new String[]{ShortcutType.NOTEBOOK.getValue()});
        // Two kinds of shortcut are counted: those inside the notebooks and those pointing at the
        // notebooks themselves. Only when at least one was deleted is the preferences timestamp
        // bumped, the shortcut cache reloaded and the update broadcast.
        if (deleted > 0) {
            account.info().setUserPreferencesLastUpdatedTime(System.currentTimeMillis());
            // Expire the shortcuts and reload them.
            account.shortcuts().initShortcutsCache(true);
            sendEvernoteBroadcast(context, new Intent("com.obnevio.everconnection.action.SHORTCUTS_UPDATED"));
        }

        // iterate through all the notes in the linked notebook and remove their files and thumbnails
        Cursor c = null;
        try {
            // CONTENT_URI_ALL_NOTES is used, so trashed linked notes also have their files
            // removed, matching the delete that follows the loop.
            c = account.getQueryHelper().query(LinkedNotes.CONTENT_URI_ALL_NOTES, new String[]{"guid"}, "linked_notebook_guid" + selection, null, null);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String guid = c.getString(0);
                    try {
                        // The edit lock is released in finally, and an IOException from unlocking
                        // is ignored. File removal is skipped when otherNotebooksLinked reports
                        // true for the guid.
                        DraftManager.getInstance().lockEditing(guid);

                        //check if the note is shared to any other notebooks, cant delete the file until all notebooks done
                        if (!otherNotebooksLinked(account, guid)) {
                            String path;
                            File noteDir;

                            // delete the note files
                            try {
                                path = account.getFileHelper().getNoteFolder(guid, true, false);
                                noteDir = new File(path);
                                if (noteDir != null && noteDir.exists() && noteDir.isDirectory()) {
                                    // delete the note's directory
                                    FileUtils.removeDir(noteDir);

                                    // try to delete the parent directory if its empty
                                    File parent = noteDir.getParentFile();
                                    if (parent != null) {
                                        String[] files = parent.list();
                                        if (files != null && files.length <= 0) {
                                            parent.delete();
                                        }
                                    }
                                }

                                // Passes true as isLinked, which getThumbnailDataStore receives as
                                // its retry flag.
                                deleteThumbnail(c.getString(0), true, account);
                            } catch (Exception e) {
                                LOGGER.error("revokeLinkedNotebook()::", e);
                            }
                        }
                    } finally {
                        try {
                            DraftManager.getInstance().unlockEditing(guid);
                        } catch (IOException e) {
                        }
                    }

                    c.moveToNext();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // remove the linked notes
        deleteHelper.delete(LinkedNotes.CONTENT_URI_ALL_NOTES, "linked_notebook_guid" + selection, null);

        // Walks rawIds, including any ids that manageRevokes dropped from idsToRevoke. A guid with
        // usn 0 is only removed locally. A guid in notInLists is marked not-in-my-list on the
        // server and then removed. Any other guid is unlinked on the server.
        if (deleteLinkedNotebook) {
            for (String guid : rawIds) {
                try {
                    int usn = account.notebooks().getUsn(guid, true);
                    if (usn == 0) {
                        // If it hasn't had any changes pushed to it, just remove the link.
                        deleteHelper.delete(LinkedNotebooks.CONTENT_URI, "guid=?", new String[]{guid});
                    } else if (notInLists.contains(guid)) {
                        setInMyListFalse(account, session, guid);
                        deleteHelper.delete(LinkedNotebooks.CONTENT_URI, "guid=?", new String[]{guid});
                    } else {
                        LinkedNotebookLinkInfo lnbInfo = account.notebooks().getLocalLinkedNotebookLinkInfo(guid);
                        // The business session is used only when the local link info names the
                        // user's own business; otherwise the personal session unlinks by guid.
                        if (lnbInfo != null && account.info().isUserBusinessId(lnbInfo.linkedNotebook.getBusinessId())) {
                            session.getBusinessSession(context).unlinkLinkedNotebook(lnbInfo.linkedNotebook);
                        } else {
                            session.unlinkLinkedNotebook(guid);
                        }
                    }
                } catch (EDAMNotFoundException e) {
                    // A not-found error on the identifier "LinkedNotebook.guid" means the server
                    // already lacks the link, so the local row is deleted and the loop goes on.
                    // Any other not-found error returns at once.
                    LOGGER.error("revokeLinkedNotebook()::error", e);

                    // this will usually be an LinkedNotebook not found: guid
                    if ("LinkedNotebook.guid".equals(e.getIdentifier())) {
                        deleteHelper.delete(LinkedNotebooks.CONTENT_URI, "guid=?", new String[]{guid});
                    } else {
                        return idsToRevoke;
                    }
                } catch (Exception e) {
                    LOGGER.error("revokeLinkedNotebook()::error", e);
                    // Returning here skips the sync_mode update and the broadcast for every id,
                    // even those already unlinked.
                    return idsToRevoke;
                }
            }
        }

        //update to revoked
        ContentValues cv = new ContentValues();
        // Marks every wiped remote notebook row as REVOKED; with deleteLinkedNotebook false this
        // and the broadcast are what record the revoke.
        cv.put("sync_mode", SyncMode.REVOKED.getValue());
        account.getWriteHelper().update(LinkedNotebooks.CONTENT_URI, cv, "guid" + selection, null);

        Intent theIntent = new Intent();
        theIntent.setAction("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_DELETED");
        theIntent.putExtra("is_linked_flag", true);
        // putStringArrayListExtra needs an ArrayList, so other List types are copied; the extra
        // lists idsToRevoke, not rawIds.
        if (idsToRevoke instanceof ArrayList) {
            theIntent.putStringArrayListExtra("notebook_guids", (ArrayList<String>) idsToRevoke);
        } else {
            theIntent.putStringArrayListExtra("notebook_guids", new ArrayList<String>(idsToRevoke));
        }
        sendEvernoteBroadcast(context, theIntent);
        return idsToRevoke;
    }


    /**
     * Sets the linked notebook to not be in my lists on the remote server.
     *
     * @param originalId The guid of the linked notebook.
     * @param session The evernote session
     * @throws TException if we fail
     */
    public static void setInMyListFalse(@NonNull AppAccount account, EvernoteSession session, String originalId) throws TException {
        // Nothing is sent when no original notebook guid is found locally.
        String originalGuid = account.notebooks().getOriginalNotebookGuid(originalId);

        if (originalGuid != null) {
            // The recipient status is sent through the linked notebook session using the account's
            // main authentication token. Network errors propagate to the caller, and any other
            // throwable is logged and swallowed.
            try {
                final NotebookRecipientSettings newSettings = new NotebookRecipientSettings();
                newSettings.setRecipientStatus(RecipientStatus.NOT_IN_MY_LIST);
                session.getLinkedNotebookSession(originalId)
                        .callNoteStore((ns, authToken) -> ns.setNotebookRecipientSettings(authToken, originalGuid, newSettings),
                                       session.getAuthenticationToken());
            } catch (TException e) {
                LOGGER.error("Network error, throwing ");
                throw e;
            } catch (Throwable th) {
                LOGGER.error("Failed to set in my list false", th);
            }
        }
    }

    /**
     * Returns true if and only if other linked notebooks point to the same notebook
     * as the linked notebook with the given guid.
     *
     * @param account The account
     * @param noteGuid The guid in question
     * @return true if and only if another linked notebook refers to the same notebook
     */
    public static boolean otherNotebooksLinked(AppAccount account, String noteGuid) {
        Cursor cursor = null;
        try {
            // Counts rows in the linked notebooks table whose notebook_guid matches that of the
            // remote_notebooks row with the given guid, excluding that row itself. A query failure
            // is logged and treated as false.
            cursor = account.getQueryHelper().query(LinkedNotebooks.CONTENT_URI, new String[]{"guid"},
                                               "notebook_guid=(SELECT notebook_guid FROM remote_notebooks WHERE guid=?) AND guid!=?",
                                               new String[]{noteGuid, noteGuid},
                                               null
            );

            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            LOGGER.error("Cannot complete query", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Retrieves a thumbnail from the thumbnail data store
     *
     * @return the thumbnail bitmap or null if one does not exist
     */
    public static Bitmap getThumbnail(final String noteGuid, final AppAccount accountInfo) {
        try {
            // Reads from the store opened with retry false. A missing store, missing key handling
            // inside the store, or any throwable gives null.
            IKeyValueStore kvstore = getThumbnailDataStore(accountInfo);
            if (kvstore == null) {
                LOGGER.debug("no thumbnail db");
                return null;
            }

            return kvstore.getBitmap(noteGuid.getBytes());
        } catch (Throwable throwable) {
            LOGGER.error("Cannot get thumbnail." + noteGuid, throwable);
            return null;
        }
    }

    public static IKeyValueStore getThumbnailDataStore(AppAccount account) {
        // Passes retry=false, so after one earlier corruption cleanup a failing open returns null
        // instead of cleaning up again.
        return getThumbnailDataStore(false, account);
    }

    public static IKeyValueStore getThumbnailDataStore(boolean retry, AppAccount account) {
        try {
            // A successful open returns directly; the rest of the method is recovery after a
            // failed open.
            return ThumbnailDataStore.getThumbnailDataStore(account.getUserId());
        } catch (Throwable e) {
            //nospace error dont report
            if (e instanceof MemoryMappedFileKeyStore.NotEnoughDiskspaceException) {
                // A disk-space failure is neither reported nor cleaned up; the caller just gets
                // null.
                handleNospaceAvailableError("getThumbnailDataStore");
                return null;
            }

            // try to delete and retry
            SharedPreferences prefs = Preferences.getPreferences(Evernote.getEvernoteApplicationContext());
            // THUMBNAIL_DB_CORRUPTED_DELETED records that a cleanup already ran, and the second
            // flag is read as it is named. Both flags are written together after each cleanup.
            boolean exists = prefs.getBoolean("THUMBNAIL_DB_CORRUPTED_DELETED", false);
            boolean external = prefs.getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);

            // With retry false and a past cleanup recorded, the failure is reported once per
            // sLoggedOnce cycle and null is returned without touching files.
            if (!retry && exists) {
                if (!sLoggedOnce) {
                    sLoggedOnce = true;
                    if (external) {
                        LOGGER.error("Thumbnail is on internal storage");
                    } else {
                        LOGGER.error("Thumbnail is on external storage");
                    }

                    SystemUtils.reportException(e);
                }

                return null;
            }

            // delete thumbnail, change thumbnail property, report and try again.
            catastrophicThumbnailCleanup(account);
            // commit() writes the flags synchronously before the second open, so a crash during
            // the retry still leaves the cleanup recorded.
            prefs.edit()
                    .putBoolean("THUMBNAIL_DB_CORRUPTED_DELETED", true)
                    .putBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", true)
                    .commit();

            if (external) {
                SystemUtils.reportException(new Exception("thumbnail corrupted delete once,already on internal storage"));
            } else {
                SystemUtils.reportException(new Exception("thumbnail corrupted delete once,moving to internal storage"));
            }

            //Now try again.
            sLoggedOnce = false;

            try {
                // Only one retry is made; if it fails too, the throwable is reported and the
                // method falls through to return null.
                return ThumbnailDataStore.getThumbnailDataStore(account.getUserId());
            } catch (Throwable t) {
                LOGGER.error("thumbnail:second create");
                SystemUtils.reportException(t);
            }
        }

        return null;
    }

    /**
     * tries to recover from a corrupted thumbnail db. just delete the thumbnail dir.
     */
    public static boolean catastrophicThumbnailCleanup(AppAccount account) {
        // The stores are renamed to trash at once and deleted on a background thread; the result
        // is always true.
        List<File> files = new ArrayList<File>();
        moveAllThumbnailsToTrash(account, files);
        removeFilesOnBackground(files);
        return true;
    }

    /**
     * Stores a thumbnail in the thumbnail data store
     *
     * @param noteGuid  The guid of the note to store the thumbnail for
     * @param bytes     The byte data of the bitmap to store
     * @param account   The account
     * @return          true if and only if the thumbnail was successfully added to the data store
     */
    public static boolean putThumbnail(final String noteGuid, final byte[] bytes, AppAccount account) throws Exception {
        // The bytes are stored as given through putCompressedBitmap, without decoding. A null
        // array returns false before the store is opened.
        if (bytes == null) {
            return false;
        }

        System.currentTimeMillis();

        final IKeyValueStore thumbDB = getThumbnailDataStore(account);
        if (thumbDB == null) {
            LOGGER.error("Cannot put thumbnail, db is null");
            return false;
        }

        try {
            thumbDB.putCompressedBitmap(noteGuid.getBytes(), bytes);
        } catch (Throwable throwable) {
            LOGGER.error("Unable to put bitmap into thumbnail data store", throwable);

            // Disk-space failures return false without a crash report. Every other throwable is
            // reported, with a failure of the report itself ignored.
            if (throwable instanceof MemoryMappedFileKeyStore.NotEnoughDiskspaceException) {
                handleNospaceAvailableError("putThumbnail");
                return false;
            }

            boolean outOfMemory = throwable instanceof OutOfMemoryError;
            try {
                SystemUtils.reportException(throwable);
            } catch (Exception exception) {
            }

            // An OutOfMemoryError is turned into a RuntimeException after reporting, so callers
            // see a failure instead of false.
            if (outOfMemory) {
                throw new RuntimeException("out of memory error");
            }

            return false;
        }

        // Evicts the guid from BitmapCache so the next read loads the new thumbnail from the
        // store.
        BitmapCache.getInstance().remove(noteGuid);

        return true;
    }

    public static boolean putThumbnail(String noteGuid, Bitmap bitmap, AppAccount account) throws Exception {
        // The bitmap is copied to RGB_565 as an immutable bitmap before storing; the caller's
        // bitmap is not changed. If the copy returns null, nothing is written.
        if (bitmap == null) {
            LOGGER.error("putThumbnailBitmap bitmap is null.");
            return false;
        }

        System.currentTimeMillis();

        // Thumbnails are stored as RGB_565.
        bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
        if (bitmap == null) {
            LOGGER.error("Unable to create RGB_565 bitmap from thumbnail data.");
            return false;
        }

        IKeyValueStore thumbDB = getThumbnailDataStore(account);
        if (thumbDB == null) {
            LOGGER.error("Cannot put thumbnail, db is null");
            return false;
        }

        try {
            // Failures follow the byte[] overload: disk space gives false, an OutOfMemoryError
            // becomes a RuntimeException after reporting, and anything else gives false.
            thumbDB.put(noteGuid.getBytes(), bitmap);
        } catch (Throwable throwable) {
            if (throwable instanceof MemoryMappedFileKeyStore.NotEnoughDiskspaceException) {
                handleNospaceAvailableError("putThumbnail");
                return false;
            }

            boolean outOfMemory = throwable instanceof OutOfMemoryError;
            try {
                SystemUtils.reportException(throwable);
            } catch (Exception exception) {
            }

            LOGGER.error("Unable to put bitmap into thumbnail data store", throwable);
            if (outOfMemory) {
                throw new RuntimeException("out of memory error");
            }

            return false;
        }

        return true;
    }

    public static void handleNospaceAvailableError(String caller) {
    }

    /**
     * Moves the thumbnail data for a note and stores it with a new guid.
     *
     * @param oldNoteGuid   The old note guid
     * @param newNoteGuid   The new note guid
     * @param linked        Is it a linked
     * @param accountInfo   The account you are moving for
     * @return              true if the old thumbnail was deleted and the new one stored.
     */
    public static boolean moveThumbnailData(String oldNoteGuid, String newNoteGuid, boolean linked, AppAccount accountInfo) {
        // Returns false when the guids are equal or when no thumbnail is found under the old guid.
        // The read goes through getThumbnail, which opens the store with retry false.
        if (oldNoteGuid.equals(newNoteGuid)) {
            return false;
        }

        // retrieve old data
        Bitmap thumbnail = getThumbnail(oldNoteGuid, accountInfo);
        if (thumbnail == null) {
            LOGGER.error("moveThumbnailData() bitmap is null");
            return false;
        }

        IKeyValueStore thumbDB = getThumbnailDataStore(linked, accountInfo);
        if (thumbDB == null) {
            LOGGER.error("moveThumbnailData(), db is null");
            return false;
        }

        // The old entry is deleted before the bitmap is written under the new guid. The result is
        // the deletion's outcome, and an exception from either step returns false.
        try {
            boolean wasDeleted = deleteThumbnail(oldNoteGuid, linked, accountInfo);
            thumbDB.put(newNoteGuid.getBytes(), thumbnail);
            return wasDeleted;
        } catch (Throwable throwable) {
            LOGGER.error("Cannot put thumbnail:" + newNoteGuid, throwable);
            return false;
        }
    }

}
