package com.evernote.ui.helper;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.client.AppAccount;
import com.evernote.database.type.Resource;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.type.NoteRestrictions;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.SharedNote;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;

import io.reactivex.Completable;
import io.reactivex.Single;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

public interface NoteUtil {

    public void deleteSingleSharedNotes(String guid) throws Exception;

    public void deleteSingleSharedNoteUsingRecipientId(String guid, int id) throws Exception;

    public void deleteSingleSharedNoteUsingUserId(String guid, int userId) throws Exception;

    public void expungeNote(String guid);

    public void expungeLinkedNote(String guid, String shardId);

    public boolean modifiedWhileUploading(String guid) throws IOException;

    public void setUsn(String guid, int usn) throws Exception;

    /**
     * Replace effectively a note that has a local GUID with one that has a server GUID. The "local note" MUST be a
     * previously added note and not yet synced with the service.
     *
     * @param localNextGuid
     *            Guid of local note to replace with this server note.
     * @param serverNoteGuid
     *            guid for server note to take on all attribues of localNoteGuid.
     */
    public void swapGuids(String localNextGuid, String serverNoteGuid) throws Exception;

    public NoteRestrictions getNoteRestrictions(String guid, boolean linked) throws Exception;

    public boolean isReadOnly(NoteRestrictions noteRestrictions, NotebookRestrictions nbook);

    public boolean canModifySingleNoteSharePermissions(String noteGuid) throws Exception;

    public boolean canStopSharingNoteWithRecipients(String noteGuid) throws Exception;

    public <T extends Resource> long computeNoteSize(long listSize, List<T> resources);

    /**
     * Should be only used for guid of local note which may exists in server.
     *
     * @param guid from local note
     * @return computed note size from db
     * @throws Exception
     */
    public long computeNoteSizeFromDb(String guid) throws Exception;

    public long computeNoteSizeFromDb(String guid, long startProcessingTime, SQLiteDatabase db);

    public int convertNoteToRteByGuid(String noteGuid, boolean linked);

    public String getNoteLink(String noteGuid, @Nullable String linkedNotebookGuid);

    public String getNoteLink(String noteGuid, @Nullable String linkedNotebookGuid, int forUserId, String authToken);

    public long getNoteSize(String guid);

    public void reCheckNoteSize();

    public void updateSharedNotesOfNote(String guid, List<SharedNote> sharedNotes);

    public void updateSingleSharedNotePrivilege(String guid, int id, int privilege) throws Exception;

    public long getTotalNoteSize(String notebookGuid, String linkedNotebookGuid);

    public List<String> getNoteTagGuids(String noteGuid, boolean linked);

    public String getMultiTagWhereClause(String tagGuids, boolean linked);

    public int restore(String noteGuid, Uri tagGuidsWhereClause, boolean isLinked, boolean forceRestore);

    public int delete(String noteGuid, Uri notebookGuidsWhereClause);

    public int delete(String noteGuid, Uri notebookGuidsWhereClause, boolean hasDeletePermission);

    public int delete(String noteGuid, Uri notebookGuidsWhereClause, boolean hasDeletePermission,
            boolean forDigestOnly);

    public List<String> getResGuids(String guid, boolean deleted);

    @NonNull
    public List<Long> getResSizes(String guid, boolean deleted);

    /**
     * Get a snippet for a given note. The snippet is the prefix of the note
     * content downloaded from the server if it is not yet in the database. To
     * force download the snippet from the web, use the method
     * {@link #downloadSnippet(String)}
     * 
     * @return The pre-filled header snippet of a note. If the snippet is not yet
     *         in the database, then the empty string is returned.
     */
    public String getSnippet(String guid);

    /**
     * Downloads only the header snippet from a given note, returns the download
     * snippet and saves it into the database.
     * 
     */
    public String downloadSnippet(String remoteGuid);

    public String generateSnippet(Uri contentUri, String guid, boolean linked);

    public String generateSnippet(String guid, boolean linked);

	public boolean isLinked(Uri noteUri);

    public ArrayList<Uri> getResourceHashUris(String guid, boolean deleted);

    public int getCurrentUsn(String guid);

    public int getCurrentUsn(String guid, boolean deleted);

    public boolean isNoteDirty(String guid, boolean deleted);

    public boolean isNoteActive(String guid, boolean linked);

    public boolean isNoteCached(String guid, boolean linked);

    public String getNoteTitle(String guid, boolean deleted);

    public long getNoteCreationDate(String guid, boolean deleted);

    public String getNotebookGuidForNote(String guid, boolean deleted);

    public String getLinkedNotebookGuidForNote(String guid);

    public String getLinkedNotebookGuidForNotebook(String guid);

    public @Nullable StringBuilder getTags(String noteGuid, boolean deleted);

    public @Nullable StringBuilder getTagsAsString(String noteGuid, String separatorString, boolean deleted);

    public Intent getViewNoteIntent(String guid, boolean deleted);

    /**
     * getViewNoteIntent which can use to open shared notes
     * @param guid of note
     * @param canEdit if this is a modifiable shared note
     * @param deleted if this is a deleted note
     * @return unique intent per each shared note
     */
    public Intent getViewNoteIntent(String guid, boolean deleted, boolean canEdit);

    public Intent getShareViaEmailIntent(Context ctx, String noteGuid, String noteTitle, boolean isDeleted, String tab);

    public Intent getShareViaEmailIntent(final Context ctx, final ArrayList<String> noteGuids,
                                         final ArrayList<String> individualEmails, final boolean isDeleted,
                                         final String mailBody);

    public Intent getLaunchMessageComposerIntent(Context ctx, String noteGuid, String noteTitle, boolean isDeleted,
            String smsUri);
    public int getDeletedNoteCount(boolean includeLinked);

    public List<String> getAllNoteGuidsExceedingQuota(boolean includeLinked);

    public int getUnSyncedNoteCount();

    public Map<String, String> getClassificationData(String guid, boolean deleted);

    public byte[] getContentHash(String guid, boolean deleted) throws Exception;

    public Map<String, String> getAppData(String guid, boolean deleted);

    public long getCreated(String guid, boolean deleted);

    public long getUpdated(String guid, boolean deleted);

    public long getNoteViewTime(String guid, boolean deleted);

    public Integer getNoteServiceLevelByGuid(String guid, boolean deleted);

    public String getNoteSourceByGuid(String guid, boolean deleted);

    public List<String> getNotesOfSource(String source, boolean linked, int limit);

    public int getNoteStateMask(String guid, boolean deleted);

    public int setNoteStateMask(String guid, boolean deleted, int flag);

    public int setNoteStateMask(String guid, boolean deleted, int flag, int flag2);

    public int setNoteStateMask(String guid, boolean deleted, int flag, int stateMask, boolean clear);

    public int getNotebookUsn(String notebookGuid, boolean linked) throws Exception;

    public boolean isNoteCorrupted(String noteGuid, boolean linked);

    public String getUserLinkedNotesClause(int userId);

    public String getNoteFilterPrintableString(NoteFilter filter);

    /**
     * This method tells you what sharetype this note has.
     */
    public Set<NotesHelper.ShareType> getNoteShareTypes(String localNoteGuid, boolean backwardsCompatible);

    public Set<NotesHelper.ShareType> getNoteShareTypes(String localNoteGuid, String email, boolean backwardsCompatible);

    public List<String> filterSharedNotes(List<String> noteGuids);

    @NonNull
    public GetRecipientsOfNoteResult getRecipientsOfNote(String localNoteGuid);

    public String getContentClass(String noteGuid, boolean deleted) throws Exception;

    public String getContentClassAppData(String noteGuid, boolean deleted) throws Exception;

    public void moveNote(Context ctx, String noteGuid, String newNotebookGuid,
            boolean newNotebookLinked, String newNotebookLinkedNotebookGuid, boolean isAlreadyInBackground,
            DialogHelper dialogHelper, String tag, String op, AppAccount appAccount);

    public List<NotesHelper.SingleNoteShareRecipient> getListOfRecipientsOfNote(String noteGuid);

    public void setIsUploading(String noteGuid, boolean isUploading) throws IOException;

    /**
     * @return true if provided note is uploading or set for uploading in near time, otherwise false.
     */
    public Single<Boolean> isUploading(String noteGuid);

    public Completable waitForUpload(String noteGuid);

    /**
     * Get a noteLink value for a note.
     *
     * @param localNoteGuid the note's local guid.
     * @return RxJava Single instance
     */
    public Single<String> getNoteLink(String localNoteGuid);

    @NonNull
    public NotesHelper.NoteType getNoteType(String localNoteGuid) throws Exception;

    public boolean isLinkedNote(String localNoteGuid) throws Exception;

    public boolean isPersonalNote(String localNoteGuid) throws Exception;

    public boolean isNoteFromSingleNoteShare(String localNoteGuid) throws Exception;

    public boolean isNoteFromSingleNoteShare(String localNoteGuid, String linkedNotebookGuid, boolean linked);

    public boolean staticIsNoteFromSingleNoteShare(String localNoteGuid, String linkedNotebookGuid, boolean linked);

    /**
     * Map the given note to the AppAccount that has the most permissions on it. NotesHelper block!! Consider to call
     * this within a IO thread.
     */
    public Single<AppAccount> emitAccountWithBestPermissions(@NonNull String localNoteGuid,
            @NonNull AppAccount appAccount);

    public long getLatestContentClassCreationDate(@NonNull ContentClass contentClass);

    public int getBusinessId(String noteGuid);

    @WorkerThread
    public Pair<Integer, String> getSpaceRoleInfoByNoteGuid(String noteGuid);

    @WorkerThread
    public boolean isNoteShared(String noteGuid, boolean linked);

    @WorkerThread
    public boolean isNoteOwner(String noteGuid, boolean linked);

    @WorkerThread
    public boolean isCoSpaceOwnerNote(String noteGuid);

    @WorkerThread
    public boolean isCoSpaceActiveNote(String noteGuid);

    public List<String> filterCoSpaceInTrashNotes(List<String> noteGuids);

    public String getConflictNoteGuid(String noteGuid, boolean isCoSpaceActiveNote);

    public void setConflictNoteGuid(String noteGuid, boolean isCoSpaceActiveNote, String conflictNoteGuid,
            boolean commit);

    public boolean isBusiness(String localNoteGuid);

    String getUserName(int userId);

    /**
     * A class nested in an interface is implicitly public and static, and final blocks
     * subclassing.
     */
    final class NoteUtilImpl implements NoteUtil {

        /**
         * Logs under the name of the NoteUtil interface, not under this class.
         */
        public static final Logger LOGGER = Logger.getLogger(NoteUtil.class);

        /**
         * This is a compile-time constant false, so javac drops any block guarded by if (DEBUG).
         */
        public static final boolean DEBUG = false;

        public static final Converter<SnippetQueryResult> SNIPPET_QUERY_RESULT_CONVERTER
                = new Converter<SnippetQueryResult>() {
            @Override
            @Nullable
            public SnippetQueryResult convert(@NonNull Cursor cursors) {
                // Only a stored value of exactly 1 counts as true for "cached" and "is_active"; 0,
                // 2 or any other number gives false. The cursor must already be on a row, because
                // nothing here moves it.
                SnippetQueryResult snippetQueryResult = new SnippetQueryResult(
                        cursors.getInt(cursors.getColumnIndex(
                        "cached")) == 1,
                        cursors.getLong(cursors.getColumnIndex(
                        "content_length")),
                        cursors.getInt(cursors.getColumnIndex(
                        "is_active")) == 1);

                return snippetQueryResult;
            }
        };

        /**
         * Reads the same three column names as the personal-note converter, so a query for linked
         * notes must also expose its columns as "cached", "content_length" and "is_active".
         */
        public static final Converter<SnippetQueryResult> SNIPPET_QUERY_RESULT_CONVERTER_LINKED
                = new Converter<SnippetQueryResult>() {
            @Override
            @Nullable
            public SnippetQueryResult convert(@NonNull Cursor cursors) {
                // Uses the same rule that only 1 is true. For example, cached=1,
                // content_length=2048 and is_active=0 give (true, 2048, false).
                SnippetQueryResult snippetQueryResult = new SnippetQueryResult(
                        cursors.getInt(cursors.getColumnIndex(
                                "cached")) == 1,
                        cursors.getLong(cursors.getColumnIndex(
                                "content_length")),
                        cursors.getInt(cursors.getColumnIndex(
                                "is_active")) == 1);

                return snippetQueryResult;
            }
        };

        /**
         * Immutable holder for one snippet row. Every field is final and is set once in the
         * constructor.
         */
        public static final class SnippetQueryResult{

            public final boolean mCached;
            /**
             * Read with getLong, so a content length above Integer.MAX_VALUE keeps its full value.
             */
            public final long mContentLength;
            public final boolean mActive;
            public SnippetQueryResult(boolean cached, long contentLength, boolean active) {
                super();
                mCached = cached;
                mContentLength = contentLength;
                mActive = active;
            }
        }

    }
}
