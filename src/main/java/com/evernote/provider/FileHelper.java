/*
 * Maps note and resource guids to files under a per-user notes folder and fetches missing note
 * content, resources and recognition data from the service on demand. FileHelper.create hands out
 * a FileHelperImpl bound to one valid AppAccount, or NO_OP, which only logs and then fails or
 * returns an empty result. Content-URI requests enter through getPath, which resolves a path with
 * getNoteFolder and its helpers, then calls a download method when the file is missing or its
 * database "cached" flag is clear. Downloads usually go to a temporary file that is flushed,
 * synced and moved into place while DraftManager holds the note's editing lock, and only then are
 * "cached" or "reco_cached" set. Offline search indexing is paused around some foreground fetches
 * and restarted once data lands.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.QueryBuilder;
import com.evernote.android.edam.AndroidDisplayAdapter;
import com.evernote.android.edam.AndroidENMLTagWriter;
import com.evernote.android.edam.AndroidResourceAdapter;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.room.types.note.RecognitionType;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreSyncConnection;
import com.evernote.client.SingleNoteShareClient;
import com.evernote.client.SingleSession;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.client.SyncServiceUtils;
import com.evernote.client.downloadmanager.DownloadManager;
import com.evernote.client.downloadmanager.IDownloadNotification;
import com.evernote.database.type.Resource;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.EnhancedNoteContent;
import com.evernote.edam.type.EnhancedNoteContentSpec;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.enml.Area;
import com.evernote.enml.DefaultENMLTagWriter;
import com.evernote.enml.ENMLTagWriter;
import com.evernote.enml.ENMLToHTML;
import com.evernote.ink.InxToPng;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.offlineSearch.KeywordThreadManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.ResourcesHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.util.FeatureUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.MemoryStatus;
import com.evernote.util.NotebookManager;
import com.evernote.util.NotificationUtil;
import com.evernote.util.SearchUtil;
import com.evernote.util.SystemService;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

import ext.android.content.ContextKt;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Base type that callers code against; the static factory decides whether they get the working
 * implementation or the no-op one, so the abstract methods define everything callers may rely on.
 */
public abstract class FileHelper {
    /**
     * Column positions in CONTENT_PROJECTION: guid 0, usn 1, cached 2, content_length 3, title 4,
     * task_date 5, task_due_date 6, task_complete_date 7. downloadContent reads its cursor by
     * these literal positions, so reordering that projection array silently feeds it the wrong
     * columns.
     */
    public static final int CONTENT_CACHED = 2;
    public static final int CONTENT_GUID = 0;
    public static final int CONTENT_LENGTH = 3;
    public static final int CONTENT_TASK_COMPLETE_DATE = 7;
    public static final int CONTENT_TASK_DATE = 5;
    public static final int CONTENT_TASK_DUE_DATE = 6;
    public static final int CONTENT_TITLE = 4;
    public static final int CONTENT_USN = 1;
    public static final boolean DEBUG = false;
    /**
     * Upper bound, in chars, for the BufferedWriter in getHTMLNote; also the fallback when the
     * computed size comes out as zero.
     */
    public static final int DEFAULT_BUFFER_SIZE = 65536;
    /**
     * Multiplier from ENML file length to HTML buffer size in getHTMLNote; a 10,000-byte ENML file
     * gives a 13,000-char buffer.
     */
    public static final float ENML_TO_HTML_EXPANSION_FACTOR = 1.3f;
    /**
     * Leading part of every rendered HTML file name; getHTMLNote appends the highlight-list hash,
     * an optional "scaled" and ".html".
     */
    public static final String HTML_PREFIX = "note-v5-8-0-";
    public static final Logger LOGGER = Logger.getLogger(FileHelper.class);
    /**
     * Inserted between the base folder and "/notes" or "/notethumbs" so linked-notebook files live
     * in a separate tree from personal ones.
     */
    public static final String LINKED_FOLDER = "/linked";
    /**
     * Positions of note_guid (2) and hash (3) in the two resource projections below;
     * getResourcePath and getResourcePathFromGuid read the cursor by these indexes.
     */
    public static final int LINKED_RESOURCE_CONTENT_HASH = 3;
    public static final int LINKED_RESOURCE_CONTENT_NOTE_GUID = 2;
    public static final String NOTES_FOLDER = "/notes";
    public static final int RESOURCE_CONTENT_HASH = 3;
    public static final int RESOURCE_CONTENT_NOTE_GUID = 2;
    public static final FileHelper NO_OP = new FileHelper() {
        @Override
        public void downloadContent(Cursor cursor, BaseSession session, String linkedNotebookGuid, String notebookLabel, int downloadEventId) throws Exception {
            FileHelper.LOGGER.warn("Called on no-op file helper");
        }

        @Override
        public boolean downloadLinkedNote(String noteGuid) {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            return false;
        }

        @Override
        public void downloadLinkedNoteContent(String noteGuid, boolean isActive, LinkedNotebook linkedNotebook) throws Exception {
            FileHelper.LOGGER.warn("Called on no-op file helper");
        }

        @Override
        public void downloadLinkedRecoData(String noteGuid, String hash, String fileName) throws Exception {
            FileHelper.LOGGER.warn("Called on no-op file helper");
        }

        @Override
        public Map<String, String> downloadLinkedSnippets(LinkedNotebook notebook, List<String> guids) throws Exception {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            throw new IOException("No-op called");
        }

        @Override
        public boolean downloadNote(String noteGuid, boolean includeResources) {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            return false;
        }

        @Override
        public void downloadNoteContent(String noteGuid, boolean isActive, BaseSession session) throws Exception {
            FileHelper.LOGGER.warn("Called on no-op file helper");
        }

        @Override
        public void downloadRecoData(Context ctx, String noteGuid, String hash, File destination) throws Exception {
            FileHelper.LOGGER.warn("Called on no-op file helper");
        }

        @Override
        public Map<String, String> downloadSnippets(List<String> guids) throws Exception {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            throw new IOException("No-op called");
        }

        @Override
        public String getNoteDraftFolder(String noteGuid, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        @NonNull
        public String getNoteFolder(String noteGuid, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        @NonNull
        public String getNoteContentPath(String noteGuid, boolean isLinked, boolean buildExists, boolean forOpening) throws FileNotFoundException {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getNoteYDocFolder(String noteGuid, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getPath(Uri uri, String mode) throws FileNotFoundException {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        @Nullable
        public String getRecoPath(String noteGuid, String hash, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getResourcePath(String noteGuid, String hash, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getResourcePathFromGuid(Context ctx, String resourceGuid, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getResourcePathNonDraft(String noteGuid, String hash, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public InputStream readNoteEnml(String noteGuid, boolean isLinked) throws IOException {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            throw new IOException("No-op called");
        }

        @Override
        public void setResourceIsCached(String noteGuid, String resourceGuid, String path, String mimeType) {
            FileHelper.LOGGER.warn("Called on no-op file helper");
        }

        @Override
        public void tryToFetchNote(Context ctx, String noteGuid, String linkedNotebookGuid, boolean isLinked) throws Exception {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            throw new IOException("No-op called");
        }

        @Override
        public String updateAndGetSnippet(String noteGuid, boolean isLinked) {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            return null;
        }

        @Override
        public String getResourcePath(String resourceGuid, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public InputStream readNoteYDoc(String noteGuid, boolean isLinked, boolean local) throws IOException {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            throw new IOException("No-op called");
        }

        @Override
        public String getResourceFileName(String hash) {
            FileHelper.LOGGER.warn("Called on no-op file helper");
            return null;
        }
    };
    /**
     * Image size cap handed to AndroidENMLTagWriter only when getHTMLNote renders the scaled
     * variant.
     */
    public static final Area ENML_TO_HTML_MAX_IMG_DIM = new Area(240, 240);
    /**
     * Both resource projections put note_guid at index 2 and hash at index 3; the hash is read as
     * a blob and turned into hex with EDAMUtil.bytesToHex.
     */
    public static final String[] RESOURCE_CONTENT_PROJECTION = {"guid", "mime", "note_guid", "hash"};
    public static final String[] LINKED_RESOURCE_CONTENT_PROJECTION = {"guid", "mime", "note_guid", "hash"};
    /**
     * Row layout downloadContent expects; see the CONTENT_* index constants.
     */
    public static final String[] CONTENT_PROJECTION = {"guid", "usn", "cached", "content_length", "title", "task_date", "task_due_date", "task_complete_date"};
    /**
     * Matches every rendered HTML note file whatever its prefix, highlight hash or scaling;
     * getHTMLNote uses it to clear old renders from a note folder before writing a new one.
     */
    public static final String HTML_NOTE_PATTERN = "^note-v.+html$";

    /**
     * In the implementation the cursor must already sit on a row laid out as CONTENT_PROJECTION;
     * an empty linkedNotebookGuid selects the personal-note path.
     */
    public abstract void downloadContent(Cursor cursor, BaseSession session, String linkedNotebookGuid, String notebookLabel, int downloadEventId) throws Exception;

    public abstract boolean downloadLinkedNote(String noteGuid);

    public abstract void downloadLinkedNoteContent(String noteGuid, boolean isActive, LinkedNotebook linkedNotebook) throws Exception;

    public abstract void downloadLinkedRecoData(String noteGuid, String hash, String fileName) throws Exception;

    public abstract Map<String, String> downloadLinkedSnippets(LinkedNotebook notebook, List<String> guids) throws Exception;

    public abstract boolean downloadNote(String noteGuid, boolean includeResources);

    public abstract void downloadNoteContent(String noteGuid, boolean isActive, BaseSession session) throws Exception;

    public abstract void downloadRecoData(Context context, String noteGuid, String hash, File destination) throws Exception;

    public abstract Map<String, String> downloadSnippets(List<String> guids) throws Exception;

    /**
     * forOpening lets the implementation drop a stale draft folder when the note is neither dirty
     * nor open for editing.
     */
    @NonNull
    public abstract String getNoteContentPath(String noteGuid, boolean isLinked, boolean buildExists, boolean forOpening) throws FileNotFoundException;

    public abstract String getNoteDraftFolder(String noteGuid, boolean isLinked, boolean buildExists) throws FileNotFoundException;

    @NonNull
    public abstract String getNoteFolder(String noteGuid, boolean isLinked, boolean buildExists) throws FileNotFoundException;

    public abstract String getNoteYDocFolder(String noteGuid, boolean isLinked, boolean buildExists) throws FileNotFoundException;

    /**
     * mode is a file-open mode string; a "w" in it creates folders, and only exactly "r" triggers
     * downloads in the implementation.
     */
    public abstract String getPath(Uri uri, String mode) throws FileNotFoundException;

    /**
     * Returns null when the resource row is missing or has no recognition data.
     */
    @Nullable
    public abstract String getRecoPath(String noteGuid, String hash, boolean isLinked, boolean buildExists) throws FileNotFoundException;

    public abstract String getResourceFileName(String hash);

    public abstract String getResourcePath(String noteGuid, String hash, boolean isLinked, boolean buildExists) throws FileNotFoundException;

    public abstract String getResourcePath(String resourceGuid, boolean isLinked, boolean buildExists) throws FileNotFoundException;

    public abstract String getResourcePathFromGuid(Context context, String resourceGuid, boolean isLinked, boolean buildExists) throws FileNotFoundException;

    public abstract String getResourcePathNonDraft(String noteGuid, String hash, boolean isLinked, boolean buildExists) throws FileNotFoundException;

    public abstract InputStream readNoteEnml(String noteGuid, boolean isLinked) throws IOException;

    public abstract InputStream readNoteYDoc(String noteGuid, boolean isLinked, boolean local) throws IOException;

    public abstract void setResourceIsCached(String noteGuid, String resourceGuid, String path, String mimeType);

    public abstract void tryToFetchNote(Context context, String noteGuid, String linkedNotebookGuid, boolean isLinked) throws Exception;

    public abstract String updateAndGetSnippet(String noteGuid, boolean isLinked);

    /**
     * Run before every write of downloaded bytes; delegates the free-space decision to
     * MemoryStatus with the application context.
     */
    public static void checkStorage() {
        MemoryStatus.enoughMemoryToContinue(Evernote.getEvernoteApplicationContext());
    }

    /**
     * A new FileHelperImpl is built on each call for a valid account; an invalid one gets the
     * shared NO_OP, so callers never have to null-check the result.
     */
    public static FileHelper create(@NonNull AppAccount account) {
        boolean isAvailable = account.isValid();
        return isAvailable ? new FileHelperImpl(account) : NO_OP;
    }

    /**
     * Thumbnails are not per user: the path is the app's internal path plus "/notethumbs", or
     * "/linked/notethumbs" for linked notes. With buildExists the directory is created when
     * missing, and the mkdirs result is not checked.
     */
    public static String getNoteThumbnailsPath(boolean isLinked, boolean buildExists) {
        String linked = isLinked ? LINKED_FOLDER : "";
        String path = Global.file().getEvernoteInternalPath() + linked + "/notethumbs";
        if (buildExists) {
            File dir = new File(path);
            if (!dir.isDirectory()) {
                LOGGER.info("Making thumbnails directory " + dir);
                dir.mkdirs();
            }
        }
        return path;
    }

    /**
     * Reco data sits next to the resource it describes, named by hash: "ab12" becomes
     * "ab12.recodata".
     */
    public static String getRecoFileName(String hash) {
        return hash + ".recodata";
    }

    /**
     * Working implementation bound to one account; the account and its info are captured once, and
     * the private constructor means only create builds it.
     */
    public static final class FileHelperImpl extends FileHelper {
        public final AppAccount mAccount;
        public final AppAccountInfo mAccountInfo;

        private FileHelperImpl(AppAccount account) {
            this.mAccount = account;
            this.mAccountInfo = account.info();
        }

        /**
         * Renders an ink resource stored at path into a PNG placed beside destination, named
         * destination's file name plus "ink.png". An existing readable PNG is reused without
         * re-rendering. The note's editing lock is held from the existence check through the write
         * so the note folder is not changed underneath.
         */
        public final File createInkFile(String noteGuid, @NonNull File destination, @NonNull String path) throws FileNotFoundException {
            try {
                DraftManager.getInstance().lockEditing(noteGuid);
                // For destination ".../abc.dat" the PNG is ".../abc.datink.png".
                File inkFile = new File(destination.getParent(), destination.getName() + "ink.png");
                if (inkFile.canRead() && inkFile.isFile()) {
                    return inkFile;
                }
                FileInputStream in = new FileInputStream(path);
                FileOutputStream out = new FileOutputStream(inkFile);
                try {
                    Display display = SystemService.windowManager(Evernote.getEvernoteApplicationContext()).getDefaultDisplay();
                    // Width is 95% of the longer display side, with a floor of 480: a 1920x1080
                    // screen gives 1824, while a 400x300 screen gives 380, raised to 480.
                    int width = Math.max((int) (Math.max(display.getWidth(), display.getHeight()) * 0.95), 480);
                    InxToPng.inxToPngStream(in, width, out);
                    LOGGER.info("Wrote ink file: " + inkFile);
                } catch (Throwable th) {
                    // A render failure deletes the partial PNG but the File is still returned, so
                    // the caller may get a path that does not exist.
                    LOGGER.info("Failed to render ink file:" + destination, th);
                    inkFile.delete();
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                    try {
                        // Syncing before close ensures the PNG bytes reach storage before another
                        // reader opens it; errors here are ignored.
                        out.getFD().sync();
                        out.close();
                    } catch (IOException e) {
                    }
                }
                return inkFile;
            } finally {
                try {
                    DraftManager.getInstance().unlockEditing(noteGuid);
                } catch (IOException e) {
                }
            }
        }

        /**
         * Convenience form with no notebook label and -1 as the download event id in the
         * ContentDone event.
         */
        public final void downloadContent(Cursor c, BaseSession session, String linkedNotebookGuid) throws Exception {
            downloadContent(c, session, linkedNotebookGuid, null, -1);
        }

        @Override
        public void downloadContent(Cursor c, BaseSession session, String linkedNotebookGuid, String notebookLabel, int downloadEventId) throws Exception {
            String noteGuid = c.getString(0);
            // An empty or null linked notebook guid means a personal note.
            boolean linked = !TextUtils.isEmpty(linkedNotebookGuid);
            String notebookGuid = null;
            try {
                String title = c.getString(4);
                int usn = c.getInt(1);
                int lengthBytes = c.getInt(3);
                EvernoteProvider.LOGGER.debug("Syncing " + (linked ? "linked " : "") + "note content: " + noteGuid + " of length: " + lengthBytes);
                boolean cached = c.getInt(2) == 1;
                boolean rteNote;
                // The content class decides whether the note is an RTE super note; if the lookup
                // throws, the note is handled as plain ENML so content is still fetched.
                try {
                    String contentClass = this.mAccount.notes().getContentClass(noteGuid, linked);
                    rteNote = TextUtils.equals(contentClass, ContentClass.RTE_SUPER_NOTE.value());
                } catch (Exception e) {
                    EvernoteProvider.LOGGER.debug("FileHelper::downloadContent() judge is rte note got an exception: " + e);
                    rteNote = false;
                }
                // saveContent skips the network when the row is cached and the target file exists,
                // and swallows its own errors.
                saveContent(noteGuid, session, linked, cached, rteNote);
                if (rteNote) {
                    boolean rteEnmlFileExist;
                    try {
                        // This resolves the working ENML path (the draft copy when the note is
                        // dirty or being edited); if resolving throws, the file is assumed present
                        // so no extra fetch is made.
                        String enmlPath = getNoteContentPath(noteGuid, linked, true, false, false, false);
                        File file = new File(enmlPath);
                        rteEnmlFileExist = file.exists();
                    } catch (Exception e2) {
                        EvernoteProvider.LOGGER.debug("FileHelper::downloadContent() judge enml file exist got an exception: " + e2);
                        rteEnmlFileExist = true;
                    }
                    if (!rteEnmlFileExist) {
                        saveContent(noteGuid, session, linked, cached, false);
                    }
                }
                // The editing lock is taken before the cached flag and snippet change so an editor
                // does not see half-updated state.
                DraftManager.getInstance().lockEditing(noteGuid);
                // Reminder is built from task_date, task_due_date and task_complete_date in cursor
                // columns 5 to 7.
                Reminder reminder = new Reminder(c.getLong(5), c.getLong(6), c.getLong(7));
                try {
                    // A non-null linked guid locks that linked notebook; otherwise the note's own
                    // notebook is looked up and locked. The lookup result is kept so only the
                    // notebook that was locked gets unlocked.
                    if (linkedNotebookGuid != null) {
                        NotebookManager.getInstance().lockEditing(linkedNotebookGuid);
                    } else {
                        notebookGuid = this.mAccount.notes().getNotebookGuidForNote(noteGuid, false);
                        NotebookManager.getInstance().lockEditing(notebookGuid);
                    }
                    ContentValues cv = new ContentValues();
                    // Only the cached flag changes; the row is matched by guid in the linked notes
                    // table or the active notes table.
                    cv.put("cached", (Boolean) true);
                    Uri u = linked ? EvernoteContract.LinkedNotes.CONTENT_URI : EvernoteContract.Notes.CONTENT_URI_ACTIVE;
                    this.mAccount.getWriteHelper().update(u, cv, "guid=?", new String[]{noteGuid});
                    // storeNoteSnippet writes the same Snippets table whatever its flag says, so
                    // passing false here works for linked notes too.
                    storeNoteSnippet(noteGuid, false, this.mAccount.notes().generateSnippet(noteGuid, linked));
                    // Progress comes from the cursor: on row 2 of a 5-row cursor this reports 3 of
                    // 5. The linked notebook guid is passed only for linked notes.
                    SyncEvent.ContentDone contentDone = new SyncEvent.ContentDone(this.mAccount, noteGuid, usn, c.getPosition() + 1, c.getCount(), title, notebookGuid, notebookLabel, linked ? linkedNotebookGuid : null, downloadEventId);
                    SyncService.sendSyncEvent(contentDone, true);
                } finally {
                    // Unlock mirrors the lock above; if the notebook lookup threw, notebookGuid is
                    // still null and nothing is unlocked.
                    if (linkedNotebookGuid != null) {
                        NotebookManager.getInstance().unlockEditing(linkedNotebookGuid);
                    } else if (notebookGuid != null) {
                        NotebookManager.getInstance().unlockEditing(notebookGuid);
                    }
                }
                // The reminder notification is refreshed only when the reminder carries a date,
                // using the due date read from the cursor.
                if (reminder.isSetWithDate()) {
                    NotificationUtil.updateReminderNotification(this.mAccount, noteGuid, null, reminder.dueDate);
                }
                KeywordThreadManager kwtm = KeywordThreadManager.INSTANCE;
                kwtm.startSearchIndex(true, true);
            } catch (Exception e3) {
                // A revoked share triggers a new sync so the notebook can be dropped; every
                // failure is logged and rethrown to the caller.
                if (linked) {
                    if (SyncService.isLinkedNotebookRevoked(e3)) {
                        EvernoteProvider.LOGGER.warn("Linked notebook, " + linkedNotebookGuid + " is no longer shared", e3);
                        SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "linked notebook revoked(2)," + FileHelper.class.getName());
                    } else {
                        EvernoteProvider.LOGGER.warn("Error reading linked note content", e3);
                    }
                } else {
                    EvernoteProvider.LOGGER.warn("Error reading note content", e3);
                }
                throw e3;
            } finally {
                // The note's editing lock is released on every exit, success or failure.
                DraftManager.getInstance().unlockEditing(noteGuid);
            }
        }

        /**
         * Fetches a resource by note guid and hash into path when no file is there yet. The
         * single-note-share session replaces the account session when the note is shared that way.
         * Errors are logged and the partial file deleted, but nothing is thrown, so callers cannot
         * tell success from failure except by checking the file. It writes straight to the final
         * path, not through a temp file.
         */
        public final void downloadHistoryResourceIfNeeded(String noteGuid, String resGuid, String resHash, String path) {
            Context context = Evernote.getEvernoteApplicationContext();
            File file = new File(path);
            if (file.exists()) {
                FileHelper.LOGGER.debug("##### downloadHistoryResourceIfNeededV2 exists --- " + file.getPath());
                return;
            }
            FileHelper.LOGGER.debug("##### downloadHistoryResourceIfNeededV2 not exists --- " + file.getPath());
            NoteStoreSyncConnection conn = null;
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                EvernoteSession s = EvernoteService.getSession(context, this.mAccountInfo);
                BaseSession session = s;
                // A non-null session here means the note came in through a single-note share and
                // must be read with that session's credentials.
                BaseSession singleSession = s.getSingleSessionWithNoteIfSingleNoteShare(noteGuid);
                if (singleSession != null) {
                    session = singleSession;
                }
                conn = session.getSyncConnection();
                FileHelper.LOGGER.debug("##### downloadHistoryResourceIfNeededV2  ---noteGuid: " + noteGuid + ",,,resHash: " + resHash);
                out.write(session.getResourceByHash(conn, noteGuid, resHash));
            } catch (Exception e) {
                EvernoteProvider.LOGGER.error("downloadRecoData()::error=", e);
                file.delete();
            } finally {
                if (conn != null) {
                    conn.close();
                }
                if (out != null) {
                    try {
                        // Sync then close, so a reader that opens the path next sees the full
                        // bytes; errors here are ignored.
                        out.getFD().sync();
                        out.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * Fetches a note's metadata from the service and inserts it locally, for a note that is
         * not yet in the database. Linked notes need their linked notebook found first and are
         * added with that notebook's restrictions; personal notes are added with offline indexing
         * paused. Failures are logged and rethrown, and the sync connection is closed in every
         * case.
         */
        @Override
        @WorkerThread
        public void tryToFetchNote(Context ctx, String noteGuid, String linkedNotebookGuid, boolean isLinked) throws Exception {
            NoteStoreSyncConnection conn = null;
            if (isLinked) {
                ENQueryBuilder.QH query = ENQueryBuilder.qh(EvernoteContract.LinkedNotebooks.CONTENT_URI).projection(SyncService.LNB_PROJECTION);
                // Without a notebook guid the linked notebook is found through the note's row in
                // linked_notes; with one it is selected by guid directly.
                if (linkedNotebookGuid == null) {
                    ((ENQueryBuilder.QH) query.selection("guid=(SELECT linked_notebook_guid FROM linked_notes WHERE guid=?)")).selectionArgs(noteGuid);
                } else {
                    query.select("guid", linkedNotebookGuid);
                }
                LinkedNotebook lnb = (LinkedNotebook) query.fetch(this.mAccount).toValue(SyncService.LINKED_NOTEBOOK).orNull();
                // No matching linked notebook row means the note cannot be fetched; the message is
                // the localized unknown-notebook string.
                if (lnb == null) {
                    throw new Exception(ctx.getString(R.string.unknown_notebook));
                }
                try {
                    EvernoteSession s = EvernoteService.getSession(ctx, this.mAccountInfo);
                    BaseSession session = s.getLinkedNotebookSession(ctx, lnb);
                    conn = session.getSyncConnection();
                    // All four include flags are false, so only metadata comes back; body and
                    // resources come later through the download methods.
                    Note note = session.getNote(conn, noteGuid, false, false, false, false);
                    // The notebook's restrictions are fetched synchronously so addLinkedNotes
                    // stores the right permissions with the note.
                    NotebookRestrictions restrictions = PermissionsHelper.getNotebookRestrictions(this.mAccount, lnb.getGuid()).blockingGet();
                    ArrayList<Note> noteArray = new ArrayList<>();
                    noteArray.add(note);
                    SyncServiceUtils.addLinkedNotes(this.mAccount, noteArray, lnb.getGuid(), session, restrictions, true);
                    FileHelper.LOGGER.debug("Downloaded linked note: " + noteGuid);
                } catch (Exception e) {
                    FileHelper.LOGGER.error("downloadLinkedNote::Failed to download linked note, guid: " + noteGuid, e);
                    throw e;
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }
            } else {
                // Records whether indexing was on so the finally block resumes it only if this
                // call paused it.
                boolean wasOn = false;
                try {
                    wasOn = SearchUtil.isOfflineSearchActivated();
                    if (wasOn) {
                        // Pause and resume are sent as intents carrying the account and queued
                        // through EvernoteService, so they run asynchronously to this fetch.
                        Intent pauseIntent = new Intent("com.obnevio.everconnection.action.PAUSE_SEARCH_INDEXING");
                        Global.accountManager().putAccount(pauseIntent, this.mAccount);
                        EvernoteService.enqueue(pauseIntent);
                    }
                    EvernoteSession session = EvernoteService.getSession(ctx, this.mAccount.info());
                    conn = session.getSyncConnection();
                    Note note = session.getNote(conn, noteGuid, false, false, false, false);
                    SyncServiceUtils.addNote(this.mAccount, note, false, false, session, conn);
                    FileHelper.LOGGER.debug("Downloaded note: " + noteGuid);
                } catch (Exception e2) {
                    FileHelper.LOGGER.error("Failed to download note, guid: " + noteGuid, e2);
                    throw e2;
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                    if (wasOn) {
                        Intent resumeIntent = new Intent("com.obnevio.everconnection.action.RESUME_SEARCH_INDEXING");
                        Global.accountManager().putAccount(resumeIntent, this.mAccount);
                        EvernoteService.enqueue(resumeIntent);
                    }
                }
            }
        }

        /**
         * Refreshes one personal note: fetches metadata, applies it only when the server copy is
         * newer, downloads the body and optionally every resource. Returns true on success and
         * false on any failure; failures are logged and, except for single-share sessions, the
         * note's existence is checked before auth handling and a SYNC_ERROR broadcast. Offline
         * indexing is paused for the duration when it was on.
         */
        @Override
        public boolean downloadNote(String guid, boolean includeResources) {
            Context evernoteApplicationContext = Evernote.getEvernoteApplicationContext();
            BaseSession session = null;
            NoteStoreSyncConnection saveConn = null;
            boolean wasOn = false;
            try {
                wasOn = SearchUtil.isOfflineSearchActivated();
                if (wasOn) {
                    Intent pauseIntent = new Intent("com.obnevio.everconnection.action.PAUSE_SEARCH_INDEXING");
                    Global.accountManager().putAccount(pauseIntent, this.mAccount);
                    EvernoteService.enqueue(pauseIntent);
                }
                // PermissionsHelper picks the session to read with; a SingleSession makes a
                // failure return quietly below.
                session = PermissionsHelper.getReadSession(guid, this.mAccount);
                saveConn = session.getSyncConnection();
                Note note = session.getNote(saveConn, guid, false, false, false, false);
                // Local metadata is replaced only when the server USN is higher: server 120
                // against local 118 updates, while 118 against 118 leaves the row as is and goes
                // straight to the content download.
                if (note.getUpdateSequenceNum() > this.mAccount.notes().getCurrentUsn(guid)) {
                    SyncServiceUtils.updateNote(evernoteApplicationContext, this.mAccount, guid, note, false, false, true, session, saveConn, 0, false);
                    EvernoteProvider.LOGGER.debug("Updated note: " + guid);
                }
                downloadNoteContent(guid, note.isActive(), session);
                if (includeResources) {
                    // An empty selection means every resource of the note is considered,
                    // downloaded asynchronously.
                    downloadNoteResources(guid, "", false);
                }
                return true;
            } catch (Exception e) {
                EvernoteProvider.LOGGER.error("Failed to download note, guid: " + guid, e);
                // Failures under a single-note-share session skip auth handling and the broadcast.
                if (session != null && session instanceof SingleSession) {
                    return false;
                }
                Cursor c = null;
                try {
                    // Auth handling and the error broadcast happen only when the note still exists
                    // in the active notes table; a failing lookup is just logged.
                    c = this.mAccount.getQueryHelper().query(EvernoteContract.Notes.CONTENT_URI_ACTIVE, null, "guid =? ", new String[]{guid}, null);
                    if (c != null && c.moveToFirst()) {
                        SyncService.handleAuthError(evernoteApplicationContext, this.mAccount, e);
                        Intent intent = new Intent("com.obnevio.everconnection.action.SYNC_ERROR");
                        intent.putExtra("type", e.getClass().getName());
                        intent.putExtra("message", e.getMessage());
                        ContextKt.sendOrderedEvernoteBroadcast(evernoteApplicationContext, intent);
                    }
                } catch (Exception e3) {
                    EvernoteProvider.LOGGER.error("couldn't double check note type on auth error", e3);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                return false;
            } finally {
                // The connection is closed and indexing resumed whether the call succeeded or not.
                if (saveConn != null) {
                    saveConn.close();
                }
                if (wasOn) {
                    Intent resumeIntent = new Intent("com.obnevio.everconnection.action.RESUME_SEARCH_INDEXING");
                    Global.accountManager().putAccount(resumeIntent, this.mAccount);
                    EvernoteService.enqueue(resumeIntent);
                }
            }
        }

        /**
         * Looks up the note in the trash or active notes URI (chosen by isActive) and, if a row is
         * found, runs downloadContent on it as a personal note. A null cursor or no row returns
         * without error. The note's editing lock is held for the whole call.
         */
        @Override
        public void downloadNoteContent(String noteGuid, boolean isActive, BaseSession session) throws Exception {
            try {
                DraftManager.getInstance().lockEditing(noteGuid);
                Cursor c = this.mAccount.getQueryHelper().query(Uri.withAppendedPath(EvernoteContract.getBaseNoteUri(!isActive, false), noteGuid), CONTENT_PROJECTION, "guid=?", new String[]{noteGuid}, null);
                if (c == null) {
                    return;
                }
                try {
                    if (c.moveToFirst()) {
                        downloadContent(c, session, null);
                    }
                } finally {
                    c.close();
                }
            } finally {
                DraftManager.getInstance().unlockEditing(noteGuid);
            }
        }

        /**
         * Same flow as downloadNote for a linked note: metadata applied only when the server USN
         * is higher, then the body downloaded through the linked notebook's session. Returns false
         * when the note has no linked notebook or any step fails; a revoked share starts a sync,
         * other failures broadcast SYNC_ERROR.
         */
        @Override
        public boolean downloadLinkedNote(String guid) {
            Context evernoteApplicationContext = Evernote.getEvernoteApplicationContext();
            NoteStoreSyncConnection saveConn = null;
            LinkedNotebook linkedNotebook = null;
            try {
                EvernoteSession s = EvernoteService.getSession(evernoteApplicationContext, this.mAccountInfo);
                linkedNotebook = this.mAccount.getQueryHelper().loadLinkedNotebookByNoteGuid(guid);
                if (linkedNotebook == null) {
                    EvernoteProvider.LOGGER.debug("Null linked notebook for note: " + guid);
                    return false;
                }
                BaseSession linkedNotebookSession = s.getLinkedNotebookSession(evernoteApplicationContext, linkedNotebook);
                saveConn = linkedNotebookSession.getSyncConnection();
                Note note = linkedNotebookSession.getNote(saveConn, guid, false, false, false, false);
                // Restrictions are fetched before the USN check and passed into updateLinkedNote
                // with the note.
                NotebookRestrictions restrictions = PermissionsHelper.getNotebookRestrictions(this.mAccount, linkedNotebook.getGuid()).blockingGet();
                if (note.getUpdateSequenceNum() > this.mAccount.notes().getCurrentUsn(guid, true)) {
                    SyncServiceUtils.updateLinkedNote(evernoteApplicationContext, this.mAccount, guid, note, false, false, linkedNotebook.getGuid(), linkedNotebookSession, restrictions, 0, false);
                }
                EvernoteProvider.LOGGER.debug("Updated linked note: " + guid);
                downloadLinkedNoteContent(guid, note.isActive(), linkedNotebook);
                return true;
            } catch (Exception e) {
                Logger logger = EvernoteProvider.LOGGER;
                logger.error("downloadLinkedNote::Failed to download linked note, guid: " + guid, e);
                logger.info("Linked notebook, " + (linkedNotebook != null ? linkedNotebook.getGuid() : null) + " is no longer shared.", e);
                if (SyncService.isLinkedNotebookRevoked(e)) {
                    SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "linked notebook revoked," + EvernoteProvider.class.getName());
                } else {
                    Intent intent = new Intent("com.obnevio.everconnection.action.SYNC_ERROR");
                    intent.putExtra("type", e.getClass().getName());
                    intent.putExtra("message", e.getMessage());
                    ContextKt.sendOrderedEvernoteBroadcast(evernoteApplicationContext, intent);
                }
                return false;
            } finally {
                if (saveConn != null) {
                    saveConn.close();
                }
            }
        }

        /**
         * Reads the note row from the linked trash or linked active URI and runs downloadContent
         * with a session for the given notebook; no editing lock is taken here, downloadContent
         * takes its own.
         */
        @Override
        public void downloadLinkedNoteContent(String noteGuid, boolean isActive, LinkedNotebook linkedNotebook) throws Exception {
            Cursor c = this.mAccount.getQueryHelper().query(EvernoteContract.getBaseNoteUri(!isActive, true), CONTENT_PROJECTION, "guid=?", new String[]{noteGuid}, null);
            if (c == null) {
                return;
            }
            try {
                if (c.moveToFirst()) {
                    downloadContent(c, EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), this.mAccountInfo).getLinkedNotebookSession(Evernote.getEvernoteApplicationContext(), linkedNotebook), linkedNotebook.getGuid());
                }
            } finally {
                c.close();
            }
        }

        /**
         * Downloads the resources of a linked note whose file is missing or whose cached flag is
         * clear, one after another, on the calling thread. An extra selection is ANDed in front of
         * the note filter: "mime LIKE 'image/%'" becomes "mime LIKE 'image/%' AND note_guid=?".
         */
        public final void downloadLinkedNoteResources(String noteGuid, String selection) throws Exception {
            if (!TextUtils.isEmpty(selection)) {
                selection = selection + " AND ";
            } else {
                selection = "";
            }
            String selection2 = selection + "note_guid=?";
            Cursor c = this.mAccount.getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI, new String[]{"cached", "guid", "mime", "note_guid", "linked_notebook_guid"}, selection2, new String[]{noteGuid}, null);
            if (c == null) {
                return;
            }
            try {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        String guid = c.getString(1);
                        // Cursor columns here are cached 0, guid 1, mime 2, note_guid 3, matching
                        // the projection above.
                        boolean cached = c.getInt(0) > 0;
                        // A null path means the resource row was not found, and that resource is
                        // skipped.
                        String path = getResourcePath(guid, true, false);
                        if (path != null && (!new File(path).exists() || !cached)) {
                            downloadLinkedResource(c.getString(3), guid, c.getString(2), path);
                        }
                        c.moveToNext();
                    }
                }
            } finally {
                c.close();
            }
        }

        /**
         * Personal-note version of the linked loop above; updateResAtOnce chooses between a
         * blocking download that marks the row cached before returning and a queued download that
         * marks it cached when it completes.
         */
        public final void downloadNoteResources(String noteGuid, String selection, boolean updateResAtOnce) throws Exception {
            boolean cached;
            if (!TextUtils.isEmpty(selection)) {
                selection = selection + " AND ";
            } else {
                selection = "";
            }
            String selection2 = selection + "note_guid=?";
            Cursor c = this.mAccount.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, new String[]{"cached", "guid", "mime"}, selection2, new String[]{noteGuid}, null);
            if (c == null) {
                return;
            }
            try {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        String guid = c.getString(1);
                        int cValue = c.getInt(0);
                        if (cValue > 0) {
                            cached = true;
                        } else {
                            cached = false;
                        }
                        String path = getResourcePath(guid, false, false);
                        if (path != null && (!new File(path).exists() || !cached)) {
                            downloadResource(guid, path, c.getString(2), updateResAtOnce, noteGuid);
                        }
                        c.moveToNext();
                    }
                }
            } finally {
                c.close();
            }
        }

        /**
         * Downloads, in the caller's order, resources of a note picked by hex hash. Only rows that
         * are neither dirty nor cached and whose file is absent from both the draft and main
         * folder are fetched, asynchronously. The hashes must be lowercase hex to match the SQL
         * filter. The caller's list is cleared on every exit.
         */
        public final void downloadNoteResources(String noteGuid, ArrayList<String> resHashList) throws Exception {
            boolean cached;
            HashMap<String, Resourceinfo> resList = new HashMap<>();
            String selection = getParamString(resHashList);
            // For three hashes this becomes "note_guid=? AND lower(hex(hash) ) IN (?,?,?)" with
            // four arguments: the note guid then the hashes.
            String selection2 = "note_guid=? AND lower(hex(hash) ) IN " + selection;
            String[] args = new String[resHashList.size() + 1];
            args[0] = noteGuid;
            for (int i = 0; i < resHashList.size(); i++) {
                args[i + 1] = resHashList.get(i);
            }
            Cursor c = this.mAccount.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, new String[]{"cached", "hash", "guid", "dirty", "mime"}, selection2, args, null);
            if (c == null) {
                return;
            }
            try {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        String resHash = EDAMUtil.bytesToHex(c.getBlob(1));
                        if (c.getInt(0) > 0) {
                            cached = true;
                        } else {
                            cached = false;
                        }
                        String guid = c.getString(2);
                        boolean dirty = c.getInt(3) != 0;
                        // Dirty rows are local edits and cached rows are already on disk, so
                        // neither is fetched here even if the file is missing.
                        if (!dirty && !cached) {
                            String sFileFolder = getNoteFolder(noteGuid, false, false);
                            String filename = getResourceFileName(resHash);
                            String path;
                            // The draft copy takes precedence: if it exists that path is checked,
                            // otherwise the main folder path.
                            if (new File(sFileFolder + "/draft/" + filename).exists()) {
                                path = sFileFolder + "/draft/" + filename;
                            } else {
                                path = sFileFolder + "/" + filename;
                            }
                            if (!new File(path).exists()) {
                                resList.put(resHash, new Resourceinfo(guid, path, c.getString(4)));
                            }
                        }
                        c.moveToNext();
                    }
                }
                // Walking resHashList rather than the map keeps the caller's order; hashes with no
                // entry in the map need no download.
                for (String resHash2 : resHashList) {
                    Resourceinfo ri = resList.get(resHash2);
                    if (ri != null) {
                        downloadResource(ri.mGuid, ri.mPath, ri.mMimeType, false, noteGuid);
                    }
                }
            } finally {
                c.close();
                resHashList.clear();
            }
        }

        /**
         * Starts a download of one resource's data to path, using the session that can read the
         * note: a single-note-share session, else a public-note session, else the account session.
         * linkInfo carries the note guid and any share URL for the download manager. With
         * updateResAtOnce the download blocks, then the row is marked cached and indexing
         * restarts; otherwise it is queued and the callback does the same on completion.
         */
        public final void downloadResource(String resGuid, String path, String mimeType, boolean updateResAtOnce, String noteGuid) throws Exception {
            checkStorage();
            EvernoteSession s = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), this.mAccountInfo);
            BaseSession session = s;
            HashMap<String, Object> linkInfo = new HashMap<>();
            SingleNoteShareClient singleNoteShareClient = this.mAccount.singleNoteShareClient();
            // Single-note-share info wins over a public note URL; only one of the two goes into
            // linkInfo.
            NoteLinkHelper.NoteLinkInfo singleNoteInfo = singleNoteShareClient.getNoteLinkInfoIfSingleNoteShare(noteGuid);
            if (singleNoteInfo != null) {
                linkInfo.put("SINGLE_NOTE_STORE_URL", singleNoteInfo.noteStoreUrl);
                session = s.getSingleSession(singleNoteInfo.noteStoreUrl, singleNoteInfo.guid);
            } else {
                PublicNoteUrl publicNoteUrl = singleNoteShareClient.getPublicNoteUrl(noteGuid);
                if (publicNoteUrl != null) {
                    session = s.getSingleSessionForPublicNote(publicNoteUrl);
                    linkInfo.put("PUBLIC_NOTE_URL", publicNoteUrl.getUri().toString());
                }
            }
            linkInfo.put("note_guid", noteGuid);
            // The request URL comes from the chosen session so the download carries the right
            // credentials.
            String requestString = session.getNoteResourceURL(resGuid);
            long startTimeNs = System.nanoTime();
            if (updateResAtOnce) {
                this.mAccount.downloadManager().startDownload(Uri.parse(requestString), path, linkInfo);
                long elapsedTime = System.nanoTime() - startTimeNs;
                setResourceIsCached(noteGuid, resGuid, path, mimeType);
                KeywordThreadManager kwtm = KeywordThreadManager.INSTANCE;
                kwtm.startSearchIndex(true, true);
                return;
            }
            this.mAccount.downloadManager().startAsyncDownload(Uri.parse(requestString), path, new IDownloadNotification() {
                @Override
                public void notifyEvent(Uri requestUri, int result, Object cancelTag, long transferProgress, Object[] extraInfo) {
                    long elapsedTime = System.nanoTime() - startTimeNs;
                    // In the async path only DOWNLOAD_COMPLETE marks the resource cached. Any other
                    // result leaves the row untouched, so a later request retries.
                    if (result == DownloadManager.DOWNLOAD_COMPLETE) {
                        try {
                            FileHelperImpl.this.setResourceIsCached(noteGuid, resGuid, path, mimeType);
                            KeywordThreadManager.INSTANCE.startSearchIndex(true, true);
                        } catch (Exception e) {
                            EvernoteProvider.LOGGER.error("async download exception:", e);
                        }
                    }
                }
            }, null, linkInfo);
        }

        /**
         * Streams a linked resource into a temp file under a wake lock, marks the linked row
         * cached (adding any ink signature computed from the temp file), then moves the file into
         * place under the note's editing lock. A missing linked notebook fails before any I/O. On
         * a stream or database failure the temp file is removed and the exception rethrown, with a
         * sync started if the share was revoked.
         */
        public final void downloadLinkedResource(String noteGuid, String resGuid, String mimeType, String path) throws Exception {
            Context context = Evernote.getEvernoteApplicationContext();
            EvernoteSession s = EvernoteService.getSession(context, this.mAccountInfo);
            LinkedNotebook linkedNotebook = this.mAccount.getQueryHelper().loadLinkedNotebookByNoteGuid(noteGuid);
            if (linkedNotebook == null) {
                throw new IOException("Cannot find linked notebook for note, guid: " + noteGuid);
            }
            checkStorage();
            File temp = Utils.createTempFile();
            boolean failed = false;
            FileOutputStream fos = null;
            BufferedOutputStream resOut = null;
            PowerManager.WakeLock wl = null;
            try {
                BaseSession session = s.getLinkedNotebookSession(context, linkedNotebook);
                fos = new FileOutputStream(temp);
                resOut = new BufferedOutputStream(fos);
                PowerManager pm = (PowerManager) context.getSystemService("power");
                wl = pm.newWakeLock(1, "Evernote:SyncService");
                wl.acquire();
                session.readResourceData(resGuid, resOut);
                ContentValues values = new ContentValues();
                values.put("cached", (Boolean) true);
                // Flush, sync and close come before the database update so the ink-signature check
                // reads complete bytes; fos is cleared so the finally block does not close it
                // again.
                resOut.flush();
                fos.getFD().sync();
                fos.close();
                fos = null;
                ProviderUtils.addInkSignatureIfApplicable(values, noteGuid, temp.getAbsolutePath(), mimeType, true);
                this.mAccount.getWriteHelper().update(EvernoteContract.LinkedResources.CONTENT_URI, values, "guid=?", new String[]{resGuid});
            } catch (Exception e) {
                FileHelper.LOGGER.info("Linked notebook, " + linkedNotebook.getGuid() + " is no longer shared.", e);
                if (SyncService.isLinkedNotebookRevoked(e)) {
                    SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "linked notebook revoked(3)," + FileHelperImpl.class.getName());
                }
                failed = true;
                throw e;
            } finally {
                // The finally block closes the stream only when the try did not already, and the
                // wake lock is released in a nested finally so a close error cannot keep it held.
                try {
                    if (fos != null) {
                        if (resOut != null) {
                            resOut.flush();
                        }
                        fos.getFD().sync();
                        fos.close();
                        if (failed) {
                            FileUtils.deleteFileAfterRenaming(temp);
                        }
                    }
                } finally {
                    if (wl != null) {
                        wl.release();
                    }
                }
            }
            // A failed move deletes the destination and is swallowed, so the row can read cached
            // while no file exists.
            try {
                DraftManager.getInstance().lockEditing(noteGuid);
                FileUtils.moveFile(temp, new File(path));
            } catch (Exception e) {
                FileUtils.deleteFileAfterRenaming(new File(path));
            } finally {
                DraftManager.getInstance().unlockEditing(noteGuid);
            }
            FileHelper.LOGGER.debug("Wrote resource file: " + path);
        }

        /**
         * Downloads a personal resource by guid, blocking, when its file is missing or its row is
         * not cached. Dirty rows are left alone because the local file holds unsynced edits. The
         * note folder is created first and offline indexing is paused around the download when it
         * was on. An unknown guid is only logged.
         */
        public final void downloadResourceIfNeeded(Context context, String guid, String path) throws Exception {
            Cursor c = null;
            try {
                Uri u = EvernoteContract.Resources.CONTENT_URI;
                String[] projection = {"cached", "guid", "note_guid", "has_recognition", "reco_cached", "dirty", "mime"};
                String selection = "guid=?";
                String[] args = {guid};
                c = this.mAccount.getQueryHelper().query(u, projection, selection, args, null);
                if (c != null && c.moveToFirst()) {
                    if (c.getInt(5) > 0) {
                        FileHelper.LOGGER.debug("downloadResourceIfNeeded() resource is dirty-use local");
                    } else {
                        // The column is found by name here, unlike the other reads in this method,
                        // which use fixed positions.
                        boolean cached = c.getInt(c.getColumnIndex("cached")) > 0;
                        File f = new File(path);
                        if (!f.exists() || !cached) {
                            FileHelper.LOGGER.debug("Syncing resource: " + guid + "...");
                            getNoteFolder(c.getString(2), false, true);
                            boolean wasOn = SearchUtil.isOfflineSearchActivated();
                            if (wasOn) {
                                Intent pauseIntent = new Intent("com.obnevio.everconnection.action.PAUSE_SEARCH_INDEXING");
                                Global.accountManager().putAccount(pauseIntent, this.mAccount);
                                EvernoteService.enqueue(pauseIntent);
                            }
                            try {
                                downloadResource(c.getString(1), path, c.getString(6), true, c.getString(2));
                            } finally {
                                if (wasOn) {
                                    Intent resumeIntent = new Intent("com.obnevio.everconnection.action.RESUME_SEARCH_INDEXING");
                                    Global.accountManager().putAccount(resumeIntent, this.mAccount);
                                    EvernoteService.enqueue(resumeIntent);
                                }
                            }
                        }
                    }
                } else {
                    FileHelper.LOGGER.error("Couldn't find resource with guid=" + guid + " in DB");
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        /**
         * Hash-based form for personal resources: same dirty and cached rules, blocking download,
         * but indexing is not paused. The hash must be lowercase hex to match lower(hex(hash)).
         */
        public final void downloadResourceIfNeeded(String noteGuid, String hash, String path) throws Exception {
            Cursor c = null;
            try {
                c = this.mAccount.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, new String[]{"cached", "guid", "dirty", "mime"}, "note_guid=? AND lower(hex(hash)) =?", new String[]{noteGuid, hash}, null);
                if (c != null && c.moveToFirst()) {
                    if (c.getInt(2) > 0) {
                        FileHelper.LOGGER.debug("downloadResourceIfNeeded() resource is dirty-use local");
                    } else {
                        boolean cached = c.getInt(0) > 0;
                        if (!new File(path).exists() || !cached) {
                            FileHelper.LOGGER.debug("Syncing resource, noteguid: " + noteGuid + ", hash: " + hash + "...");
                            getNoteFolder(noteGuid, false, true);
                            downloadResource(c.getString(1), path, c.getString(3), true, noteGuid);
                        }
                    }
                } else {
                    FileHelper.LOGGER.error("Couldn't find resource with note guid=" + noteGuid + " hash=" + hash + " in DB");
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        /**
         * Linked form by resource guid: dirty rows are left alone; otherwise the note folder is
         * created and downloadLinkedResource runs when the file is missing or not cached. Column 0
         * supplies the note guid for both.
         */
        public final void downloadLinkedResourceIfNeeded(String guid, String path) throws Exception {
            Cursor c = null;
            try {
                Uri u = EvernoteContract.LinkedResources.CONTENT_URI;
                String[] projection = {"note_guid", "cached", "dirty", "mime"};
                String selection = "guid=?";
                String[] args = {guid};
                c = this.mAccount.getQueryHelper().query(u, projection, selection, args, null);
                if (c != null && c.moveToFirst()) {
                    if (c.getInt(2) > 0) {
                        FileHelper.LOGGER.debug("downloadResourceIfNeeded() resource is dirty-use local");
                    } else {
                        boolean cached = c.getInt(1) > 0;
                        File f = new File(path);
                        if (!f.exists() || !cached) {
                            FileHelper.LOGGER.debug("Syncing resource: " + guid + "...");
                            getNoteFolder(c.getString(0), true, true);
                            downloadLinkedResource(c.getString(0), guid, c.getString(3), path);
                        }
                    }
                } else {
                    FileHelper.LOGGER.error("Couldn't find resource with guid=" + guid + " in DB");
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        /**
         * Linked form by note guid and lowercase hex hash, with the same dirty and cached rules;
         * the resource guid comes from the matching row.
         */
        public final void downloadLinkedResourceIfNeeded(String noteGuid, String hash, String path) throws Exception {
            Cursor c = null;
            try {
                QueryHelper queryHelper = this.mAccount.getQueryHelper();
                Uri u = EvernoteContract.LinkedResources.CONTENT_URI;
                String[] projection = {"cached", "guid", "dirty", "mime"};
                String[] args = {noteGuid, hash};
                c = queryHelper.query(u, projection, "note_guid=? AND lower(hex(hash)) =?", args, null);
                if (c != null && c.moveToFirst()) {
                    if (c.getInt(2) > 0) {
                        FileHelper.LOGGER.debug("downloadResourceIfNeeded() resource is dirty-use local");
                    } else {
                        boolean cached = c.getInt(0) > 0;
                        if (!new File(path).exists() || !cached) {
                            FileHelper.LOGGER.debug("Syncing linked resource, noteguid: " + noteGuid + ", hash: " + hash + "...");
                            getNoteFolder(noteGuid, true, true);
                            downloadLinkedResource(noteGuid, c.getString(1), c.getString(3), path);
                        }
                    }
                } else {
                    FileHelper.LOGGER.error("Couldn't find resource with note guid=" + noteGuid + " hash=" + hash + " in DB");
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        /**
         * Fetches snippets for the given note guids in one service call with 200 as the length
         * argument, closes the connection, then stores each snippet locally and returns the
         * service's map.
         */
        @Override
        public Map<String, String> downloadSnippets(List<String> guids) throws Exception {
            EvernoteSession session = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), this.mAccountInfo);
            NoteStoreSyncConnection conn = session.getSyncConnection();
            Map<String, String> map;
            try {
                map = ((NoteStore.Client) conn.getClient()).getNoteSnippets(session.getAuthenticationToken(), guids, 200);
            } finally {
                conn.close();
            }
            storeNoteSnippetMap(map, false);
            return map;
        }

        /**
         * Linked-notebook version of downloadSnippets using that notebook's session.
         */
        @Override
        public Map<String, String> downloadLinkedSnippets(LinkedNotebook notebook, List<String> guids) throws Exception {
            Context context = Evernote.getEvernoteApplicationContext();
            BaseSession session = EvernoteService.getSession(context, this.mAccountInfo).getLinkedNotebookSession(context, notebook);
            NoteStoreSyncConnection conn = session.getSyncConnection();
            Map<String, String> map;
            try {
                map = ((NoteStore.Client) conn.getClient()).getNoteSnippets(session.getAuthenticationToken(), guids, 200);
            } finally {
                conn.close();
            }
            storeNoteSnippetMap(map, true);
            return map;
        }

        /**
         * Builds a snippet from the locally stored note and writes it to the Snippets table; a
         * null snippet is returned without writing.
         */
        @Override
        public String updateAndGetSnippet(String guid, boolean isLinked) {
            String snippet = this.mAccount.notes().generateSnippet(guid, isLinked);
            if (snippet != null) {
                storeNoteSnippet(guid, isLinked, snippet);
            }
            return snippet;
        }

        /**
         * A null map is a no-op; a null snippet value is stored as an empty string so the row
         * still exists and the note is not treated as lacking a snippet row.
         */
        public final void storeNoteSnippetMap(@Nullable Map<String, String> responseMap, boolean isLinkedNotes) {
            if (responseMap == null) {
                return;
            }
            for (Map.Entry<String, String> entry : responseMap.entrySet()) {
                String snippet = entry.getValue() == null ? "" : entry.getValue();
                storeNoteSnippet(entry.getKey(), isLinkedNotes, snippet);
                FileHelper.LOGGER.debug("Downloaded snippets for " + (isLinkedNotes ? "linked " : "") + "guid=" + entry.getKey());
            }
        }

        /**
         * Update-or-insert on the Snippets table keyed by note_guid: when the update touches no
         * row a new one is inserted with usn 0. isLinkedNote is not used, so linked and personal
         * snippets share the table. A null snippet changes nothing.
         */
        public final void storeNoteSnippet(String guid, boolean isLinkedNote, String cleanedSnippet) {
            if (cleanedSnippet == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("snippet", cleanedSnippet);
            int cnt = this.mAccount.getWriteHelper().update(EvernoteContract.Snippets.CONTENT_URI, values, "note_guid=?", new String[]{guid});
            if (cnt == 0) {
                values.put("note_guid", guid);
                values.put("usn", (Integer) 0);
                this.mAccount.getWriteHelper().insert(EvernoteContract.Snippets.CONTENT_URI, values);
            }
        }

        /**
         * Marks a personal resource row cached directly in the "resources" table, adding an ink
         * signature when it applies. Observers of the resources URI are notified only when a row
         * changed and this is the default account. A failure to open the database is logged and
         * the method returns with nothing changed.
         */
        @Override
        public void setResourceIsCached(String noteGuid, String resourceGuid, String path, String mimeType) {
            SQLiteDatabase db;
            try {
                db = this.mAccount.getDatabaseHelper().getWritableDatabase();
            } catch (IOException e) {
                FileHelper.LOGGER.error("failed to get database", e);
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("cached", (Boolean) true);
            ProviderUtils.addInkSignatureIfApplicable(cv, noteGuid, path, mimeType, false);
            int count = db.update("resources", cv, "guid=?", new String[]{resourceGuid});
            Context context = Evernote.getEvernoteApplicationContext();
            if (count > 0 && this.mAccount.equals(Global.accountManager().getDefaultAccount())) {
                context.getContentResolver().notifyChange(EvernoteContract.Resources.CONTENT_URI, null);
            }
            // The same fixed notification id is cancelled after every call, whether or not a row
            // was updated.
            NotificationUtil.cancelNotification(context, 6);
        }

        /**
         * Resolves a resource guid to its file: the row gives the note guid and hash, and the
         * draft copy is returned if that exact file exists, else the main-folder path. Returns
         * null when no row matches. This differs from the hash-based overload, which picks the
         * draft path when the draft folder exists even if the file does not.
         */
        @Override
        public String getResourcePath(String guid, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            String noteGuid = null;
            String hash = null;
            Cursor c = null;
            if (isLinked) {
                try {
                    Uri u = EvernoteContract.LinkedResources.CONTENT_URI;
                    Uri rUri = Uri.parse(u + "/" + guid);
                    c = this.mAccount.getQueryHelper().query(rUri, LINKED_RESOURCE_CONTENT_PROJECTION, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        noteGuid = c.getString(2);
                        hash = EDAMUtil.bytesToHex(c.getBlob(3));
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else {
                try {
                    Uri u2 = EvernoteContract.Resources.CONTENT_URI;
                    Uri rUri2 = Uri.parse(u2 + "/" + guid);
                    c = this.mAccount.getQueryHelper().query(rUri2, RESOURCE_CONTENT_PROJECTION, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        noteGuid = c.getString(2);
                        hash = EDAMUtil.bytesToHex(c.getBlob(3));
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
            if (noteGuid == null) {
                return null;
            }
            String resourceFolder = getNoteFolder(noteGuid, isLinked, createIfNeeded);
            String filename = getResourceFileName(hash);
            if (new File(resourceFolder + "/draft/" + filename).exists()) {
                return resourceFolder + "/draft/" + filename;
            }
            return resourceFolder + "/" + filename;
        }

        /**
         * Resource files are named by hex hash: "ab12" becomes "ab12.dat".
         */
        @Override
        public String getResourceFileName(String hash) {
            return hash + ".dat";
        }

        /**
         * Looks up note guid and hash for the resource guid, then defers to the hash-based
         * getResourcePath, so the draft choice rests on the draft folder existing. Returns null
         * for an unknown guid. ctx is not used.
         */
        @Override
        public String getResourcePathFromGuid(Context ctx, String resourceGuid, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            String hash;
            String noteGuid;
            if (isLinked) {
                Uri u = EvernoteContract.LinkedResources.CONTENT_URI;
                Uri rUri = Uri.parse(u + "/" + resourceGuid);
                Cursor c = null;
                try {
                    c = this.mAccount.getQueryHelper().query(rUri, LINKED_RESOURCE_CONTENT_PROJECTION, null, null, null);
                    if (c == null || !c.moveToFirst()) {
                        noteGuid = null;
                        hash = null;
                    } else {
                        noteGuid = c.getString(2);
                        hash = EDAMUtil.bytesToHex(c.getBlob(3));
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else {
                Uri u2 = EvernoteContract.Resources.CONTENT_URI;
                Uri rUri2 = Uri.parse(u2 + "/" + resourceGuid);
                Cursor c2 = null;
                try {
                    c2 = this.mAccount.getQueryHelper().query(rUri2, RESOURCE_CONTENT_PROJECTION, null, null, null);
                    if (c2 == null || !c2.moveToFirst()) {
                        noteGuid = null;
                        hash = null;
                    } else {
                        noteGuid = c2.getString(2);
                        hash = EDAMUtil.bytesToHex(c2.getBlob(3));
                    }
                } finally {
                    if (c2 != null) {
                        c2.close();
                    }
                }
            }
            if (noteGuid == null) {
                return null;
            }
            return getResourcePath(noteGuid, hash, isLinked, buildExists);
        }

        @Override
        public String getResourcePath(String noteGuid, String hash, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            String resourceFolder = getNoteFolder(noteGuid, isLinked, buildExists);
            String filename = getResourceFileName(hash);
            File draftFolder = new File(resourceFolder + "/draft");
            if (!draftFolder.exists() || !draftFolder.isDirectory()) {
                return resourceFolder + "/" + filename;
            }
            return resourceFolder + "/draft/" + filename;
        }

        @Override
        public String getResourcePathNonDraft(String noteGuid, String hash, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            // Always the main-folder path, whatever drafts exist, for callers that must read or
            // write the synced copy.
            return getNoteFolder(noteGuid, isLinked, buildExists) + "/" + getResourceFileName(hash);
        }

        /**
         * Reads the "cached" column straight from the notes or linked_notes table; a missing row
         * counts as not cached.
         */
        public final boolean isENMLCached(String guid, boolean isLinked) throws IOException {
            boolean cached = false;
            Cursor c = null;
            try {
                SQLiteOpenHelper dbHelper = this.mAccount.getDatabaseHelper();
                if (isLinked) {
                    c = QueryBuilder.db("linked_notes").projection("cached").selection("guid=?").selectionArgs(guid).query(dbHelper.getWritableDatabase());
                } else {
                    c = QueryBuilder.db("notes").projection("cached").selection("guid=?").selectionArgs(guid).query(dbHelper.getWritableDatabase());
                }
                if (c != null && c.moveToFirst()) {
                    cached = c.getInt(0) > 0;
                }
                return cached;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        /**
         * Resolves the ENML path, downloading the note first when needed, and opens it; the caller
         * must close the stream.
         */
        @Override
        public InputStream readNoteEnml(String noteGuid, boolean isLinked) throws IOException {
            String path = getEnmlPathOrDownload("r", noteGuid, isLinked);
            return new FileInputStream(path);
        }

        /**
         * local selects local_content.ydoc, which is never downloaded; remote_content.ydoc is
         * fetched when missing or uncached.
         */
        @Override
        public InputStream readNoteYDoc(String noteGuid, boolean isLinked, boolean local) throws IOException {
            String path = getEnmlPathOrDownload("r", noteGuid, isLinked, true, local);
            return new FileInputStream(path);
        }

        @NonNull
        public final String getEnmlPathOrDownload(String mode, String noteGuid, boolean isLinked) throws IOException {
            return getEnmlPathOrDownload(mode, noteGuid, isLinked, false, false);
        }

        /**
         * Returns the note content path, first downloading the note when mode is exactly "r" and
         * the file is missing or the cached flag is clear. A "w" in mode creates the folders, and
         * a local YDoc never triggers a download. A failed download throws FileNotFoundException;
         * a successful one returns the path without rechecking the file.
         */
        @NonNull
        public final String getEnmlPathOrDownload(String mode, String noteGuid, boolean isLinked, boolean isYDoc, boolean isLocalYDoc) throws IOException {
            Logger logger = FileHelper.LOGGER;
            logger.debug("Fetching the ENML path for " + noteGuid + ", mode = " + mode + " isLinked = " + isLinked + " isYDoc = " + isYDoc);
            String path = getNoteContentPath(noteGuid, isLinked, mode.contains("w"), false, isYDoc, isLocalYDoc);
            boolean isOnFileSystem = new File(path).exists();
            boolean isCached = isENMLCached(noteGuid, isLinked);
            logger.debug("fileExists ? " + isOnFileSystem + ", isEnmlCached? " + isCached);
            // With mode "r", file present but cached flag 0, the note is fetched again; with mode
            // "rw" nothing is fetched even when the file is missing.
            if (mode.equals("r") && (!isOnFileSystem || !isCached) && (!isYDoc || !isLocalYDoc)) {
                getNoteFolder(noteGuid, true, true);
                boolean failed = isLinked ? !downloadLinkedNote(noteGuid) : !downloadNote(noteGuid, false);
                if (failed) {
                    throw new FileNotFoundException("Failed to download ENML for note, guid: " + noteGuid + ", linked: " + isLinked);
                }
            }
            return path;
        }

        /**
         * Renders the note's ENML to an HTML file in the note folder and returns its absolute
         * path, reusing an existing file of the same name. The name depends on the highlight list
         * and the scaled flag, so each combination is cached separately, but producing a new one
         * deletes all older renders. Referenced resource hashes are appended to resourceHashes
         * when it is given. The note's editing lock is held throughout.
         */
        public final String getHTMLNote(String noteGuid, boolean isLinked, List<String> highlights, boolean scaled, boolean useContentClassStyle, ArrayList<String> resourceHashes) throws IOException {
            Context context = Evernote.getEvernoteApplicationContext();
            try {
                DraftManager.getInstance().lockEditing(noteGuid);
                List<String> highlightList = highlights == null ? new ArrayList<>() : highlights;
                // With no highlights the list prints as "[]", whose hashCode is 2914, giving
                // "note-v5-8-0-2914.html", or "note-v5-8-0-2914scaled.html" when scaled.
                String fileName = HTML_PREFIX + Integer.toString(highlightList.toString().hashCode()) + (scaled ? "scaled" : "") + ".html";
                String noteFolder = getNoteFolder(noteGuid, isLinked, false);
                File htmlFile = new File(noteFolder, fileName);
                if (!htmlFile.exists()) {
                    File folder = new File(noteFolder);
                    if (folder.exists()) {
                        // Every file matching the HTML note pattern is deleted, including other
                        // highlight or scaled variants of the current prefix, so the folder holds
                        // at most the file about to be written.
                        Pattern pattern = Pattern.compile(HTML_NOTE_PATTERN);
                        File[] oldFiles = folder.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return pattern.matcher(name).find();
                            }
                        });
                        if (oldFiles != null) {
                            for (File oldFile : oldFiles) {
                                if (oldFile != null) {
                                    FileHelper.LOGGER.debug("deleting old version file=" + oldFile.getName());
                                    oldFile.delete();
                                }
                            }
                        }
                    }
                    // forOpening is true here, so a stale draft folder may be removed while
                    // resolving the ENML path.
                    File enmlFile = new File(getNoteContentPath(noteGuid, isLinked, false, true));
                    if (!enmlFile.isFile() || !enmlFile.canRead()) {
                        throw new FileNotFoundException("ENML file at: " + enmlFile + " does not exist.");
                    }
                    // All resource rows for the note are loaded so the tag writer can resolve each
                    // embedded resource to a local file.
                    SQLiteOpenHelper dbHelper = this.mAccount.getDatabaseHelper();
                    ArrayList<Resource> resources = new ArrayList<>();
                    Cursor c;
                    if (isLinked) {
                        c = dbHelper.getWritableDatabase().query("linked_resources", null, "note_guid= ?", new String[]{noteGuid}, null, null, null);
                    } else {
                        c = dbHelper.getWritableDatabase().query("resources", null, "note_guid=?", new String[]{noteGuid}, null, null, null);
                    }
                    if (c != null) {
                        try {
                            if (c.moveToFirst()) {
                                while (!c.isAfterLast()) {
                                    resources.add(new Resource(c, isLinked));
                                    c.moveToNext();
                                }
                            }
                        } finally {
                            c.close();
                        }
                    }
                    Writer writer = null;
                    try {
                        ENMLToHTML converter = new ENMLToHTML();
                        ENMLTagWriter tagWriter;
                        // Scaled renders cap image size at ENML_TO_HTML_MAX_IMG_DIM; unscaled ones
                        // use the default writer with no cap.
                        if (scaled) {
                            tagWriter = new AndroidENMLTagWriter(new AndroidResourceAdapter(context, resources, isLinked, this.mAccount), new AndroidDisplayAdapter(context), ENML_TO_HTML_MAX_IMG_DIM);
                        } else {
                            tagWriter = new DefaultENMLTagWriter(new AndroidResourceAdapter(context, resources, isLinked, this.mAccount), new AndroidDisplayAdapter(context));
                        }
                        // buffer sized to the expected HTML length, capped at the default size
                        int bufferSize = (int) (enmlFile.length() * ENML_TO_HTML_EXPANSION_FACTOR);
                        // A 20,000-byte ENML file gives 26,000; 60,000 bytes gives 78,000, which
                        // is capped to 65,536; an empty file gives 0, which also becomes 65,536.
                        if (bufferSize >= DEFAULT_BUFFER_SIZE || bufferSize == 0) {
                            bufferSize = DEFAULT_BUFFER_SIZE;
                        }
                        writer = new BufferedWriter(new FileWriter(htmlFile), bufferSize);
                        // The stylesheet head is written first, then the converted body, then the
                        // closing tags appended below.
                        if (!useContentClassStyle) {
                            writer.append(SystemUtils.getRawAsString(context, R.raw.note_style));
                        } else {
                            writer.append(SystemUtils.getRawAsString(context, R.raw.note_style_content_class));
                        }
                        if (highlightList.size() > 0) {
                            converter.setHighlightRanges(enmlFile, highlightList);
                        }
                        converter.transformFile(enmlFile, tagWriter, writer);
                        if (resourceHashes != null) {
                            resourceHashes.addAll(tagWriter.getResourceHashList());
                        }
                        writer.append("</body></html>");
                        writer.flush();
                        writer.close();
                    } catch (Exception e) {
                        // Any conversion failure deletes the partial HTML so the next call does
                        // not reuse it, and surfaces as an IOException with no message.
                        FileHelper.LOGGER.error("getHTMLNote()::error in generating HTML file", e);
                        htmlFile.delete();
                        throw new IOException();
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                return htmlFile.getAbsolutePath();
            } finally {
                DraftManager.getInstance().unlockEditing(noteGuid);
            }
        }

        /**
         * Dispatches a content URI to a file path, fetching or rendering whatever the path needs
         * when opening for reading. A "w" in mode creates missing folders; most download branches
         * run only when mode is exactly "r". The result is never null: a missing path ends in
         * FileNotFoundException, and an unmatched URI throws IllegalArgumentException.
         */
        @Override
        public String getPath(Uri uri, String mode) throws FileNotFoundException {
            int match = Uris.URI_MATCHER.match(uri);
            Context context = Evernote.getEvernoteApplicationContext();
            boolean createIfNeeded = mode.contains("w");
            String resourcePath = null;
            try {
                switch (match) {
                    case Uris.NOTES_ID_CONTENT_ENML:
                    case Uris.LINKED_NOTES_ID_CONTENT_ENML:
                        // The ENML branch treats LINKED_NOTES_ID_CONTENT_ENML as a linked note and
                        // NOTES_ID_CONTENT_ENML as a personal one.
                        resourcePath = getEnmlPathOrDownload(mode, uri.getPathSegments().get(1), match == Uris.LINKED_NOTES_ID_CONTENT_ENML);
                        break;
                    case Uris.NOTES_ID_CONTENT_HTML:
                    case Uris.NOTES_ID_CONTENT_HTML_HIGHLIGHT:
                    case Uris.NOTES_ID_CONTENT_HTML_SCALE:
                    case Uris.NOTES_ID_CONTENT_HTML_SCALE_HIGHLIGHT:
                    case Uris.NOTES_ID_CONTENT_HTML_CONTENT_CLASS: {
                        // Segment 1 is the note guid; an optional fifth segment holds highlight
                        // terms separated by newlines, each URL-decoded, so "foo%20bar\nbaz" gives
                        // "foo bar" and "baz".
                        List<String> pathSegments = uri.getPathSegments();
                        String noteGuid = pathSegments.get(1);
                        ArrayList<String> highlights = null;
                        if (pathSegments.size() > 4) {
                            highlights = new ArrayList<>();
                            for (String term : pathSegments.get(4).split("\n")) {
                                highlights.add(URLDecoder.decode(term));
                            }
                        }
                        // Personal note: the ENML is fetched when missing or uncached before
                        // rendering.
                        File file = new File(getNoteContentPath(noteGuid, false, createIfNeeded, true));
                        if (mode.equals("r") && (!file.exists() || !isENMLCached(noteGuid, false))) {
                            getNoteFolder(noteGuid, false, true);
                            if (!downloadNote(noteGuid, false)) {
                                throw new FileNotFoundException("Failed to download ENML for note, guid: " + noteGuid);
                            }
                        }
                        // The two SCALE codes render with the image size cap; CONTENT_CLASS uses
                        // the content-class stylesheet.
                        boolean scaled = match == Uris.NOTES_ID_CONTENT_HTML_SCALE_HIGHLIGHT || match == Uris.NOTES_ID_CONTENT_HTML_SCALE;
                        boolean contentClassStyle = match == Uris.NOTES_ID_CONTENT_HTML_CONTENT_CLASS;
                        try {
                            // Image resources are fetched synchronously first so the HTML can
                            // point at real files; hashes collected during rendering are then
                            // queued for asynchronous download. Any failure is logged and leaves
                            // the path null.
                            downloadNoteResources(noteGuid, "mime LIKE 'image/%'", true);
                            ArrayList<String> resourceHashes = new ArrayList<>();
                            resourcePath = getHTMLNote(noteGuid, false, highlights, scaled, contentClassStyle, resourceHashes);
                            downloadNoteResources(noteGuid, resourceHashes);
                        } catch (Exception e) {
                            FileHelper.LOGGER.error(Integer.valueOf(1004), e);
                        }
                        break;
                    }
                    case Uris.NOTES_ID_RESOURCES_HASH: {
                        String noteGuid = uri.getPathSegments().get(1);
                        // Segment 3 is the hash and is checked so it cannot add or climb a
                        // directory level.
                        String hash = checkPathSegment(uri.getPathSegments().get(3));
                        String noteFolder = getNoteFolder(noteGuid, false, createIfNeeded);
                        String fileName = getResourceFileName(hash);
                        if (new File(noteFolder + "/draft/" + fileName).exists()) {
                            resourcePath = noteFolder + "/draft/" + fileName;
                            break;
                        }
                        resourcePath = noteFolder + "/" + fileName;
                        // Write modes get the path without any download.
                        if (!mode.equals("r")) {
                            break;
                        }
                        try {
                            // Auth failures raise the auth notification; every failure also
                            // broadcasts SYNC_ERROR and throws FileNotFoundException, which the
                            // catch at the end of this method receives.
                            downloadResourceIfNeeded(noteGuid, hash, resourcePath);
                        } catch (Exception e) {
                            FileHelper.LOGGER.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + hash, e);
                            if (e instanceof EDAMUserException && ((EDAMUserException) e).getErrorCode() == EDAMErrorCode.INVALID_AUTH) {
                                NotificationUtil.notifyAuthError(context, this.mAccount);
                            }
                            Intent intent = new Intent("com.obnevio.everconnection.action.SYNC_ERROR");
                            intent.putExtra("type", e.getClass().getName());
                            intent.putExtra("message", e.getMessage());
                            ContextKt.sendEvernoteBroadcast(context, intent);
                            throw new FileNotFoundException("File:" + resourcePath);
                        }
                        break;
                    }
                    case Uris.LINKED_NOTES_ID_CONTENT_HTML:
                    case Uris.LINKED_NOTES_ID_CONTENT_HTML_HIGHLIGHT:
                    case Uris.LINKED_NOTES_ID_CONTENT_HTML_SCALE:
                    case Uris.LINKED_NOTES_ID_CONTENT_HTML_SCALE_HIGHLIGHT:
                    case Uris.LINKED_NOTES_ID_CONTENT_HTML_CONTENT_CLASS: {
                        List<String> pathSegments = uri.getPathSegments();
                        String noteGuid = pathSegments.get(1);
                        ArrayList<String> highlights = null;
                        if (pathSegments.size() > 4) {
                            highlights = new ArrayList<>();
                            for (String term : pathSegments.get(4).split("\n")) {
                                highlights.add(URLDecoder.decode(term));
                            }
                        }
                        // Linked note: the ENML is fetched through downloadLinkedNote when missing
                        // or uncached.
                        File file = new File(getNoteContentPath(noteGuid, true, createIfNeeded, true));
                        if (mode.equals("r") && (!file.exists() || !isENMLCached(noteGuid, true))) {
                            getNoteFolder(noteGuid, true, true);
                            if (!downloadLinkedNote(noteGuid)) {
                                throw new FileNotFoundException("Failed to download ENML for linked note, guid: " + noteGuid);
                            }
                        }
                        // The two SCALE codes render scaled; CONTENT_CLASS uses the content-class
                        // stylesheet.
                        // No hash list is collected for linked notes, so only image resources are
                        // prefetched.
                        boolean scaled = match == Uris.LINKED_NOTES_ID_CONTENT_HTML_SCALE_HIGHLIGHT || match == Uris.LINKED_NOTES_ID_CONTENT_HTML_SCALE;
                        boolean contentClassStyle = match == Uris.LINKED_NOTES_ID_CONTENT_HTML_CONTENT_CLASS;
                        try {
                            downloadLinkedNoteResources(noteGuid, "mime LIKE 'image/%'");
                            resourcePath = getHTMLNote(noteGuid, true, highlights, scaled, contentClassStyle, null);
                        } catch (Exception e) {
                            FileHelper.LOGGER.error("LINKED_NOTES_ID_CONTENT_HTML", e);
                            resourcePath = null;
                        }
                        break;
                    }
                    case Uris.LINKED_NOTES_ID_RESOURCES_HASH: {
                        String noteGuid = uri.getPathSegments().get(1);
                        String hash = checkPathSegment(uri.getPathSegments().get(3));
                        String noteFolder = getNoteFolder(noteGuid, true, createIfNeeded);
                        String fileName = getResourceFileName(hash);
                        // Draft copy first, then the main folder, as in the personal hash branch.
                        resourcePath = new File(noteFolder + "/draft/" + fileName).exists() ? noteFolder + "/draft/" + fileName : noteFolder + "/" + fileName;
                        if (!mode.equals("r")) {
                            break;
                        }
                        try {
                            downloadLinkedResourceIfNeeded(noteGuid, hash, resourcePath);
                        } catch (Exception e) {
                            FileHelper.LOGGER.error("Failed to download linked resource, noteguid: " + noteGuid + ", hash: " + hash, e);
                            if (e instanceof EDAMUserException && ((EDAMUserException) e).getErrorCode() == EDAMErrorCode.INVALID_AUTH) {
                                NotificationUtil.notifyAuthError(context, this.mAccount);
                            }
                            Intent intent = new Intent("com.obnevio.everconnection.action.SYNC_ERROR");
                            intent.putExtra("type", e.getClass().getName());
                            intent.putExtra("message", e.getMessage());
                            ContextKt.sendEvernoteBroadcast(context, intent);
                            throw new FileNotFoundException("File:" + resourcePath);
                        }
                        break;
                    }
                    case Uris.NOTES_ID_RESOURCES_ID_HASH: {
                        String noteGuid = uri.getPathSegments().get(1);
                        String hash = checkPathSegment(uri.getPathSegments().get(3));
                        // Segment 5 names the folder the file is stored in, while segment 1 is the
                        // note used for the fetch. The folder is always created and the fetch runs
                        // whatever the mode.
                        String folderGuid = uri.getPathSegments().get(5);
                        FileHelper.LOGGER.debug("###### NOTES_ID_RESOURCES_ID_HASH ---noteGuid = " + noteGuid + ",,,resGuid = ,,,resHash = " + hash + ",,,createIfNeeded = " + createIfNeeded);
                        String noteFolder = getNoteFolder(folderGuid, false, true);
                        String fileName = getResourceFileName(hash);
                        if (new File(noteFolder + "/draft/" + fileName).exists()) {
                            resourcePath = noteFolder + "/draft/" + fileName;
                            break;
                        }
                        resourcePath = noteFolder + "/" + fileName;
                        try {
                            downloadHistoryResourceIfNeeded(noteGuid, "", hash, resourcePath);
                        } catch (Exception e) {
                            FileHelper.LOGGER.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + hash, e);
                            if (e instanceof EDAMUserException && ((EDAMUserException) e).getErrorCode() == EDAMErrorCode.INVALID_AUTH) {
                                NotificationUtil.notifyAuthError(context, this.mAccount);
                            }
                            Intent intent = new Intent("com.obnevio.everconnection.action.SYNC_ERROR");
                            intent.putExtra("type", e.getClass().getName());
                            intent.putExtra("message", e.getMessage());
                            ContextKt.sendEvernoteBroadcast(context, intent);
                            throw new FileNotFoundException("File:" + resourcePath);
                        }
                        break;
                    }
                    case Uris.RESOURCES_ID:
                    case Uris.RESOURCES_ID_DATA: {
                        String resGuid = uri.getPathSegments().get(1);
                        // A resource guid with no database row gives a null path and fails
                        // immediately.
                        resourcePath = getResourcePath(resGuid, false, createIfNeeded);
                        FileHelper.LOGGER.debug("####! RESOURCES_ID_DATA === " + resourcePath);
                        if (resourcePath == null) {
                            throw new FileNotFoundException("File is null");
                        }
                        if (!mode.equals("r")) {
                            break;
                        }
                        try {
                            downloadResourceIfNeeded(context, resGuid, resourcePath);
                        } catch (Exception e) {
                            FileHelper.LOGGER.error("Failed to download resource, guid: " + resGuid, e);
                            if (e instanceof EDAMUserException && ((EDAMUserException) e).getErrorCode() == EDAMErrorCode.INVALID_AUTH) {
                                NotificationUtil.notifyAuthError(context, this.mAccount);
                            }
                            Intent intent = new Intent("com.obnevio.everconnection.action.SYNC_ERROR");
                            intent.putExtra("type", e.getClass().getName());
                            intent.putExtra("message", e.getMessage());
                            ContextKt.sendEvernoteBroadcast(context, intent);
                            throw new FileNotFoundException("File:" + resourcePath);
                        }
                        break;
                    }
                    case Uris.RESOURCES_ID_RECODATA: {
                        String noteGuid = uri.getPathSegments().get(1);
                        String hash = checkPathSegment(uri.getPathSegments().get(3));
                        // Reco data lives in the main note folder, never in draft.
                        resourcePath = getNoteFolder(noteGuid, false, createIfNeeded) + "/" + getRecoFileName(hash);
                        if (!mode.equals("r")) {
                            break;
                        }
                        File file = new File(resourcePath);
                        try {
                            // An existing reco file is used without checking freshness.
                            if (!file.exists()) {
                                downloadRecoData(context, noteGuid, hash, file);
                            }
                        } catch (Exception e) {
                            FileHelper.LOGGER.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + hash, e);
                            // An INVALID_AUTH failure only raises the auth notification and falls
                            // through, so the path is returned even though no file may exist; any
                            // other failure throws.
                            if (!(e instanceof EDAMUserException) || ((EDAMUserException) e).getErrorCode() != EDAMErrorCode.INVALID_AUTH) {
                                throw new FileNotFoundException("File:" + resourcePath);
                            }
                            NotificationUtil.notifyAuthError(context, this.mAccount);
                        }
                        // Files of 10,485,760 bytes or more are only logged.
                        if (file.length() >= 10485760L) {
                            FileHelper.LOGGER.info("Length of file=" + file.length());
                            try {
                                throw new IOException("File too big:" + resourcePath);
                            } catch (IOException tooBig) {
                                // the oversized file is still returned
                            }
                        }
                        break;
                    }
                    case Uris.RESOURCES_ID_INK: {
                        String resGuid = uri.getPathSegments().get(1);
                        // The note guid is needed so createInkFile can lock that note while
                        // rendering.
                        String noteGuid = ResourcesHelper.getNoteGuid(this.mAccount, resGuid, false);
                        resourcePath = getResourcePath(resGuid, false, createIfNeeded);
                        if (mode.equals("r")) {
                            try {
                                downloadResourceIfNeeded(context, resGuid, resourcePath);
                            } catch (Exception e) {
                                FileHelper.LOGGER.error("Failed to download resource guid: " + resGuid, e);
                                if (e instanceof EDAMUserException && ((EDAMUserException) e).getErrorCode() == EDAMErrorCode.INVALID_AUTH) {
                                    NotificationUtil.notifyAuthError(context, this.mAccount);
                                }
                                Intent intent = new Intent("com.obnevio.everconnection.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                ContextKt.sendOrderedEvernoteBroadcast(context, intent);
                                throw new FileNotFoundException("File:" + resourcePath);
                            }
                        }
                        if (resourcePath != null) {
                            // The returned path is the rendered PNG, not the raw ink resource.
                            resourcePath = createInkFile(noteGuid, new File(resourcePath), resourcePath).getAbsolutePath();
                        }
                        break;
                    }
                    case Uris.LINKED_RESOURCES_ID:
                    case Uris.LINKED_RESOURCES_ID_DATA: {
                        String resGuid = uri.getPathSegments().get(1);
                        // Linked resource by guid; unlike the personal branch there is no auth
                        // notification on failure.
                        resourcePath = getResourcePath(resGuid, true, createIfNeeded);
                        if (resourcePath == null) {
                            throw new FileNotFoundException("File is null");
                        }
                        if (!mode.equals("r")) {
                            break;
                        }
                        try {
                            downloadLinkedResourceIfNeeded(resGuid, resourcePath);
                        } catch (Exception e) {
                            FileHelper.LOGGER.error("Failed to download linked resource, guid: " + resGuid, e);
                            Intent intent = new Intent("com.obnevio.everconnection.action.SYNC_ERROR");
                            intent.putExtra("type", e.getClass().getName());
                            intent.putExtra("message", e.getMessage());
                            ContextKt.sendEvernoteBroadcast(context, intent);
                            throw new FileNotFoundException("File:" + resourcePath);
                        }
                        break;
                    }
                    case Uris.LINKED_RESOURCES_ID_INK: {
                        String resGuid = uri.getPathSegments().get(1);
                        // Linked ink: same as the personal ink branch but with the linked lookup
                        // and download.
                        String noteGuid = ResourcesHelper.getNoteGuid(this.mAccount, resGuid, true);
                        resourcePath = getResourcePath(resGuid, true, createIfNeeded);
                        if (mode.equals("r")) {
                            try {
                                downloadLinkedResourceIfNeeded(resGuid, resourcePath);
                            } catch (Exception e) {
                                FileHelper.LOGGER.error("Failed to download resource guid: " + resGuid, e);
                                if (e instanceof EDAMUserException && ((EDAMUserException) e).getErrorCode() == EDAMErrorCode.INVALID_AUTH) {
                                    NotificationUtil.notifyAuthError(context, this.mAccount);
                                }
                                Intent intent = new Intent("com.obnevio.everconnection.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                ContextKt.sendOrderedEvernoteBroadcast(context, intent);
                                throw new FileNotFoundException("File:" + resourcePath);
                            }
                        }
                        if (resourcePath != null) {
                            resourcePath = createInkFile(noteGuid, new File(resourcePath), resourcePath).getAbsolutePath();
                        }
                        break;
                    }
                    case Uris.LINKED_RESOURCES_ID_RECODATA: {
                        String noteGuid = uri.getPathSegments().get(1);
                        String hash = checkPathSegment(uri.getPathSegments().get(3));
                        // Linked reco data path; the download writes straight to this path.
                        resourcePath = getNoteFolder(noteGuid, true, createIfNeeded) + "/" + getRecoFileName(hash);
                        if (!mode.equals("r")) {
                            break;
                        }
                        File file = new File(resourcePath);
                        try {
                            if (!file.exists()) {
                                downloadLinkedRecoData(noteGuid, hash, resourcePath);
                            }
                        } catch (Exception e) {
                            FileHelper.LOGGER.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + hash, e);
                            if (!(e instanceof EDAMUserException) || ((EDAMUserException) e).getErrorCode() != EDAMErrorCode.INVALID_AUTH) {
                                throw new FileNotFoundException("File:" + resourcePath);
                            }
                            NotificationUtil.notifyAuthError(context, this.mAccount);
                        }
                        if (file.length() >= 10485760L) {
                            FileHelper.LOGGER.info("Length of file=" + file.length());
                            try {
                                throw new IOException("File too big:" + resourcePath);
                            } catch (IOException tooBig) {
                                // the oversized file is still returned
                            }
                        }
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
            } catch (IOException e) {
                FileHelper.LOGGER.error("Error getting file path", e);
            }
            if (resourcePath == null) {
                throw new FileNotFoundException("File is null");
            }
            return resourcePath;
        }

        /**
         * Returns where the reco file would live, but only when the resource row has recognition
         * data; it does not check that the file exists. The hash must be lowercase hex to match.
         */
        @Override
        @Nullable
        public String getRecoPath(String noteGuid, String hash, boolean isLinked, boolean createIfNeeded) throws FileNotFoundException {
            boolean recognized = false;
            Cursor c = null;
            try {
                Uri u = isLinked ? EvernoteContract.LinkedResources.CONTENT_URI : EvernoteContract.Resources.CONTENT_URI;
                QueryHelper queryHelper = this.mAccount.getQueryHelper();
                String[] projection = {"has_recognition"};
                String[] args = {noteGuid, hash};
                c = queryHelper.query(u, projection, "note_guid=? AND lower(hex(hash)) =?", args, null);
                if (c != null && c.moveToFirst() && c.getInt(0) != 0) {
                    recognized = true;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (noteGuid != null && recognized) {
                return getNoteFolder(noteGuid, isLinked, createIfNeeded) + "/" + getRecoFileName(hash);
            }
            return null;
        }

        /**
         * Note folders are sharded by the first three characters of the guid: guid "abcd1234"
         * under the user's notes path gives ".../notes/abc/abcd1234", or
         * ".../linked/notes/abc/abcd1234" for linked notes. The guid is checked first so it cannot
         * escape the notes folder. A null or shorter-than-three guid throws from substring.
         * Directory creation failures are only logged.
         */
        @Override
        @NonNull
        public String getNoteFolder(String noteGuid, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            checkPathSegment(noteGuid);
            String notesPath = getNotesPath(this.mAccountInfo.getUserId(), isLinked, buildExists);
            String prefix = noteGuid.substring(0, 3);
            String path = notesPath + "/" + prefix + "/" + noteGuid;
            if (buildExists) {
                try {
                    File f = new File(path);
                    if (!f.isDirectory()) {
                        f.mkdirs();
                    }
                } catch (Exception e) {
                    Logger logger = FileHelper.LOGGER;
                    logger.info("getNotePath(): " + e.toString());
                }
            }
            return path;
        }

        @Override
        public String getNoteDraftFolder(String noteGuid, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            String folder = getNoteFolder(noteGuid, isLinked, buildExists);
            String path = folder + "/draft";
            if (buildExists) {
                File f = new File(path);
                if (!f.isDirectory()) {
                    f.mkdirs();
                }
            }
            return path;
        }

        /**
         * Per-user base for note folders: the user path with "/notes", or "/linked/notes" for
         * linked notes, created when missing and buildExists is set.
         */
        @NonNull
        public final String getNotesPath(int userId, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            String linked = isLinked ? FileHelper.LINKED_FOLDER : "";
            String path = Global.file().getUserPath(userId, false) + linked + "/notes";
            if (buildExists) {
                File dir = new File(path);
                if (!dir.isDirectory()) {
                    FileHelper.LOGGER.info("Making notes directory " + dir);
                    dir.mkdirs();
                }
            }
            return path;
        }

        @Override
        @NonNull
        public String getNoteContentPath(String noteGuid, boolean isLinked, boolean buildExists, boolean forOpening) throws FileNotFoundException {
            return getNoteContentPath(noteGuid, isLinked, buildExists, forOpening, false, false);
        }

        /**
         * YDoc requests get "<note folder>/ydoc/local_content.ydoc" or "remote_content.ydoc". For
         * ENML, the draft copy is returned only while the note is dirty or open for editing;
         * otherwise "content.enml" in the main folder, and with forOpening the stale draft folder
         * is deleted first. Errors during the draft check are logged and fall back to the main
         * path.
         */
        @NonNull
        public String getNoteContentPath(String noteGuid, boolean isLinked, boolean buildExists, boolean forOpening, boolean isYDoc, boolean isLocalYDoc) throws FileNotFoundException {
            String noteDir = getNoteFolder(noteGuid, isLinked, buildExists);
            if (isYDoc) {
                return noteDir + "/ydoc/" + (isLocalYDoc ? "local_content.ydoc" : "remote_content.ydoc");
            }
            File draftFile = new File(noteDir + "/draft/content.enml");
            if (draftFile.exists()) {
                try {
                    // The editing lock keeps the dirty and open-for-editing check consistent with
                    // the draft deletion that may follow.
                    DraftManager.getInstance().lockEditing(noteGuid);
                    boolean isDirty = this.mAccount.notes().isNoteDirty(noteGuid, isLinked);
                    boolean openForEditing = DraftManager.getInstance().isOpenForEditing(noteGuid);
                    if (isDirty || openForEditing) {
                        return noteDir + "/draft/content.enml";
                    }
                    if (forOpening) {
                        FileUtils.deleteDirectory(noteDir + "/draft");
                    }
                } catch (Throwable th) {
                    FileHelper.LOGGER.error(th);
                } finally {
                    try {
                        DraftManager.getInstance().unlockEditing(noteGuid);
                    } catch (Throwable th2) {
                        FileHelper.LOGGER.error(th2);
                    }
                }
            }
            return noteDir + "/content.enml";
        }

        /**
         * Main-folder ENML path, ignoring drafts; saveContent writes here so a fetch never
         * overwrites a draft.
         */
        public final String getNoteContentPathNonDraft(String noteGuid, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            String noteFolder = getNoteFolder(noteGuid, isLinked, buildExists);
            return noteFolder + "/content.enml";
        }

        /**
         * Path saveContent writes RTE content to; the ydoc folder is created when buildExists is
         * set.
         */
        public final String getNoteRemoteYDocContentPath(String noteGuid, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            String noteFolder = getNoteYDocFolder(noteGuid, isLinked, buildExists);
            return noteFolder + "/remote_content.ydoc";
        }

        @Override
        public String getNoteYDocFolder(String noteGuid, boolean isLinked, boolean buildExists) throws FileNotFoundException {
            String folder = getNoteFolder(noteGuid, isLinked, buildExists);
            String path = folder + "/ydoc";
            if (buildExists) {
                File f = new File(path);
                if (!f.isDirectory()) {
                    f.mkdirs();
                }
            }
            return path;
        }

        /**
         * Rejects segments containing '/', '\' or NUL, and "." or "..", by throwing
         * FileNotFoundException; anything else, including null, is returned unchanged. "abc"
         * passes, while "../x" and ".." are rejected.
         */
        private static String checkPathSegment(String segment) throws FileNotFoundException {
            if (segment != null && (segment.indexOf('/') >= 0 || segment.indexOf('\\') >= 0 || segment.indexOf('\0') >= 0 || segment.equals(".") || segment.equals(".."))) {
                throw new FileNotFoundException("Invalid path segment: " + segment);
            }
            return segment;
        }

        /**
         * Builds a SQL placeholder list for the IN clause: 0 hashes give "()", 1 gives "(?)", 3
         * give "(?,?,?)".
         */
        public final String getParamString(List<String> resHashList) {
            int size = resHashList.size();
            StringBuilder sb = new StringBuilder().append('(');
            if (size > 0) {
                sb.append('?');
            }
            for (int i = 1; i < size; i++) {
                sb.append(",?");
            }
            sb.append(')');
            return sb.toString();
        }

        /**
         * Writes a note's content to its non-draft location: base64 of the enhanced RTE content
         * into remote_content.ydoc, or the raw ENML into content.enml. A cached row whose file
         * exists is skipped; a cached row with a missing file is fetched again. Data goes to a
         * timestamped temp file, is synced, then renamed over the old file. Any failure is
         * swallowed after the temp file is removed, so the caller cannot tell whether content was
         * written.
         */
        public final void saveContent(String noteGuid, BaseSession session, boolean linked, boolean cached, boolean isRte) {
            FileOutputStream content = null;
            File temp = null;
            try {
                String path = isRte ? getNoteRemoteYDocContentPath(noteGuid, linked, true) : getNoteContentPathNonDraft(noteGuid, linked, true);
                File f = new File(path);
                if (cached) {
                    if (f.exists()) {
                        EvernoteProvider.LOGGER.debug("Content file is cached: " + noteGuid);
                        return;
                    }
                    EvernoteProvider.LOGGER.debug("Content marked as cached, but file missing: " + noteGuid);
                }
                checkStorage();
                // The millisecond timestamp keeps concurrent fetches from sharing a temp file
                // name.
                String tempPath = Global.file().getTempPath(this.mAccountInfo.getUserId()) + (isRte ? "tmp_ydoc_" : "/tmp_enml_") + System.currentTimeMillis();
                temp = new File(tempPath);
                FileOutputStream fos = new FileOutputStream(temp);
                content = fos;
                BufferedOutputStream content2 = new BufferedOutputStream(fos);
                if (isRte) {
                    EnhancedNoteContentSpec spec = new EnhancedNoteContentSpec();
                    spec.setGuid(noteGuid);
                    spec.setIncludeRteContent(true);
                    // The RTE fetch opens its own connection and closes it right after the call.
                    NoteStoreSyncConnection rteConn = session.getSyncConnection();
                    EnhancedNoteContent note;
                    try {
                        note = rteConn.getClient().getEnhancedNoteContent(session.getAuthenticationToken(), spec);
                    } finally {
                        rteConn.close();
                    }
                    if (note != null && note.getRteContent() != null) {
                        byte[] dataBytes = note.getRteContent();
                        // Flags 0 is Base64.DEFAULT. When the service returns no RTE content
                        // nothing is written, and the empty temp file still replaces the target
                        // below.
                        content2.write(Base64.encode(dataBytes, 0));
                    } else {
                        EvernoteProvider.LOGGER.info("Get rte content error.");
                    }
                } else {
                    session.readNoteContent(noteGuid, content2);
                }
                content2.flush();
                // Flush and sync before the rename so the final file is complete when it appears.
                fos.getFD().sync();
                fos.close();
                // The old file is deleted first so renameTo does not fail where it cannot
                // overwrite; a failed rename throws and is handled by the catch below.
                boolean deleted = f.delete();
                EvernoteProvider.LOGGER.info("Deleted old content:" + deleted);
                if (!temp.renameTo(f)) {
                    throw new IOException("Failed to rename temp to final file");
                }
                EvernoteProvider.LOGGER.debug("Download content: wrote content file: " + f.getPath());
            } catch (Exception e) {
                if (content != null) {
                    try {
                        content.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                if (temp != null) {
                    FileUtils.deleteFileAfterRenaming(temp);
                }
            }
        }

        /**
         * Fetches recognition data for a personal resource into destination, through a temp file
         * moved in under the note's editing lock, and sets reco_cached before the move. Resources
         * without recognition are skipped; alternate-data and document-search data are skipped
         * unless offline search is on, and document search also needs the DOCUMENT_PDF_SEARCH
         * feature. A lookup failure or unknown resource returns without error.
         */
        @Override
        public void downloadRecoData(Context context, String noteGuid, String hash, File destination) throws Exception {
            EvernoteProvider.LOGGER.debug("downloadRecoData()::noteGuid=" + noteGuid + "::destination=" + destination);
            checkStorage();
            String resGuid = null;
            RecognitionType recognition = RecognitionType.NONE;
            Cursor c = null;
            try {
                c = this.mAccount.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, new String[]{"guid", "mime", "has_recognition", "length"}, "note_guid=? AND lower(hex(hash)) =?", new String[]{noteGuid, hash}, null);
                if (c != null && c.moveToFirst()) {
                    resGuid = c.getString(0);
                    recognition = RecognitionType.Companion.findByValue(c.getInt(2));
                }
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (resGuid == null) {
                return;
            }
            // For example, DOCUMENT_SEARCH_STRING with offline search off returns here, before the
            // feature check.
            if (recognition == RecognitionType.NONE || ((recognition == RecognitionType.ALTERNATE_DATA || recognition == RecognitionType.DOCUMENT_SEARCH_STRING) && !SearchUtil.isOfflineSearchActivated())) {
                EvernoteProvider.LOGGER.debug("downloadRecoData()::skipping this res");
                return;
            }
            if (!Global.features().isFeatureAvailable(FeatureUtil.FeatureList.DOCUMENT_PDF_SEARCH, this.mAccount) && recognition == RecognitionType.DOCUMENT_SEARCH_STRING) {
                EvernoteProvider.LOGGER.debug("downloadRecoData()::free user, skipping document search");
                return;
            }
            File temp = Utils.createTempFile();
            FileOutputStream out = null;
            BufferedOutputStream resOut = null;
            NoteStoreSyncConnection conn = null;
            boolean failed = false;
            try {
                getNoteFolder(noteGuid, false, true);
                out = new FileOutputStream(temp);
                EvernoteSession s = EvernoteService.getSession(context, this.mAccountInfo);
                BaseSession session = s;
                // Single-note shares are read with their own session, as in the other by-hash
                // downloads.
                BaseSession singleSession = s.getSingleSessionWithNoteIfSingleNoteShare(noteGuid);
                if (singleSession != null) {
                    session = singleSession;
                }
                conn = session.getSyncConnection();
                // Image recognition and document search text come back as byte arrays; alternate
                // data is streamed through a buffer that the finally block flushes.
                switch (recognition) {
                    case IMAGE:
                        out.write(session.getResourceRecognition(conn, resGuid));
                        break;
                    case ALTERNATE_DATA:
                        resOut = new BufferedOutputStream(out);
                        session.readResourceAltData(resGuid, resOut);
                        break;
                    case DOCUMENT_SEARCH_STRING:
                        out.write(session.getResourceSearchText(conn, resGuid));
                        break;
                    default:
                        return;
                }
                ContentValues cv = new ContentValues();
                cv.put("reco_cached", (Boolean) true);
                // reco_cached is set before the file is moved, so a failed move can leave the flag
                // set while no file exists.
                this.mAccount.getWriteHelper().update(EvernoteContract.Resources.CONTENT_URI, cv, "guid =?", new String[]{resGuid});
                EvernoteProvider.LOGGER.info("downloadedRecoData()::" + destination);
            } catch (Exception e2) {
                EvernoteProvider.LOGGER.error("downloadRecoData()::error=", e2);
                failed = true;
                throw e2;
            } finally {
                if (conn != null) {
                    conn.close();
                }
                if (out != null) {
                    if (resOut != null) {
                        resOut.flush();
                    }
                    out.getFD().sync();
                    out.close();
                }
                // Only a failure in the fetch deletes the temp file; the exception has already
                // been rethrown to the caller.
                if (failed) {
                    FileUtils.deleteFileAfterRenaming(temp);
                }
            }
            try {
                DraftManager.getInstance().lockEditing(noteGuid);
                FileUtils.moveFile(temp, destination);
            } catch (Exception e) {
                FileUtils.deleteFileAfterRenaming(destination);
            } finally {
                DraftManager.getInstance().unlockEditing(noteGuid);
            }
        }

        /**
         * Fetches image recognition data for a linked resource straight into fileName, with no
         * temp file and no reco_cached update. An unknown resource returns quietly; a missing
         * linked notebook throws. Any fetch failure deletes the partial file and rethrows.
         */
        @Override
        public void downloadLinkedRecoData(String noteGuid, String hash, String fileName) throws Exception {
            String resGuid = null;
            FileHelper.LOGGER.debug("downloadLinkedRecoData()::noteGuid=" + noteGuid + "::file=" + fileName);
            Context context = Evernote.getEvernoteApplicationContext();
            checkStorage();
            Cursor c = null;
            try {
                c = this.mAccount.getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI, new String[]{"guid"}, "note_guid=? AND lower(hex(hash)) =?", new String[]{noteGuid, hash}, null);
                if (c != null && c.moveToFirst()) {
                    resGuid = c.getString(0);
                }
            } catch (Exception e) {
                resGuid = null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (resGuid == null) {
                return;
            }
            EvernoteSession s = EvernoteService.getSession(context, this.mAccountInfo);
            LinkedNotebook linkedNotebook = this.mAccount.getQueryHelper().loadLinkedNotebookByNoteGuid(noteGuid);
            if (linkedNotebook == null) {
                throw new IOException("Cannot find linked notebook for note, guid: " + noteGuid);
            }
            NoteStoreSyncConnection conn = null;
            FileOutputStream outputStream = null;
            try {
                getNoteFolder(noteGuid, true, true);
                outputStream = new FileOutputStream(fileName);
                BaseSession session = s.getLinkedNotebookSession(context, linkedNotebook);
                conn = session.getSyncConnection();
                byte[] recoBytes = session.getResourceRecognition(conn, resGuid);
                outputStream.write(recoBytes);
                FileHelper.LOGGER.info("downloadedLinkedRecoData()::" + fileName);
            } catch (Exception e2) {
                FileHelper.LOGGER.error("Linked notebook, " + linkedNotebook.getGuid() + " is no longer shared.", e2);
                new File(fileName).delete();
                throw e2;
            } finally {
                if (conn != null) {
                    conn.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }
    }

    /**
     * Holds the guid, target path and MIME type of one resource queued by the hash-list
     * downloadNoteResources until its ordered download pass.
     */
    public static class Resourceinfo {
        public final String mGuid;
        public final String mPath;
        public final String mMimeType;

        public Resourceinfo(String guid, String path, String mimeType) {
            this.mGuid = guid;
            this.mPath = path;
            this.mMimeType = mimeType;
        }
    }
}
