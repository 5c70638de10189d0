/*
 * Reads and updates single notes in one account's local SQLite store. It covers personal notes
 * (the notes, resources, tags, attribute and snippet tables) and notes held through linked
 * notebooks (the linked_notes family). Most methods take a boolean that picks between the two
 * table families. NoteUtilImpl runs every call against its fixed AppAccount, mixing raw
 * SQLiteDatabase calls, ENQueryBuilder queries and the account's query, write and delete helpers.
 * Factory.createNoteUtil hands out a NoteUtilImpl for a valid account and the shared NO_OP
 * fallback otherwise. Delete and restore both go through toggleDelete, which holds the note's
 * DraftManager editing lock until its finally block.
 */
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
import com.evernote.client.AppAccountInfo;
import java.util.Collections;
import android.content.ContentValues;
import com.evernote.Evernote;
import com.evernote.android.data.QueryBuilder;
import com.evernote.android.room.types.note.NoteAttributesMapType;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.FileUtils;
import com.evernote.util.MemoryStatus;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.data.SQLUtil;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import com.evernote.android.data.Optional;
import com.evernote.client.NoteRestrictionsUtil;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.publicinterface.DatabaseTables;
import com.evernote.util.StringUtils;
import java.util.concurrent.Callable;
import android.annotation.SuppressLint;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;
import com.evernote.ui.EmailActivity;
import com.evernote.util.SystemUtils;
import android.os.AsyncTask;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.asynctask.MoveNotePreCheckAsyncTask;
import com.evernote.provider.DBUpdater;
import com.evernote.util.ArraysUtil;
import ext.android.content.ContextKt;
import io.reactivex.functions.Function;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.provider.WriteHelper;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.Global;
import com.evernote.validation.GuidNotFoundException;
import com.evernote.asynctask.NoteLinkAsyncTask;
import com.evernote.client.LinkedNotebookLinkInfo;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.ui.ContentClassAppLaunchActivity;
import com.evernote.ui.notebook.NotebookQueryHelper;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.TextUtil;
import io.reactivex.Observable;
import io.reactivex.SingleSource;
import io.reactivex.functions.Predicate;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

/**
 * Contract for per-note database queries and updates bound to one account. In NoteUtilImpl, the
 * second boolean on getters such as getNoteTitle, getCreated, getCurrentUsn or getResGuids selects
 * the linked_notes table family, whatever name this declaration gives that parameter.
 */
public interface NoteUtil {

    /**
     * NoteUtilImpl deletes every shared_notes row whose note_guid equals the argument, whichever
     * recipient it names.
     */
    public void deleteSingleSharedNotes(String guid) throws Exception;

    /**
     * Removes one recipient's share row, matched on both note_guid and recipient_identity; other
     * recipients of the same note keep their rows.
     */
    public void deleteSingleSharedNoteUsingRecipientId(String guid, int id) throws Exception;

    /**
     * Removes the share rows of every identity that belongs to the given user id, not just a
     * single identity.
     */
    public void deleteSingleSharedNoteUsingUserId(String guid, int userId) throws Exception;

    public void expungeNote(String guid);

    /**
     * NoteUtilImpl uses the second argument as the linked notebook guid that scopes each delete,
     * so copies of the same note held through other linked notebooks stay in place.
     */
    public void expungeLinkedNote(String guid, String shardId);

    /**
     * True when the note's note_upload_state row has edited_during_upload set; a note with no such
     * row gives false.
     */
    public boolean modifiedWhileUploading(String guid) throws IOException;

    /**
     * NoteUtilImpl writes the usn to linked_notes when the guid has a linked notebook and to notes
     * otherwise, through DBUpdater.updateOrThrow.
     */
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

    /**
     * NoteUtilImpl returns null for a null guid and for a note row that cannot be found; the
     * boolean selects linked notes.
     */
    public NoteRestrictions getNoteRestrictions(String guid, boolean linked) throws Exception;

    /**
     * NoteUtilImpl treats a null restrictions object as imposing nothing; its implementation lists
     * which combinations count as read-only.
     */
    public boolean isReadOnly(NoteRestrictions noteRestrictions, NotebookRestrictions nbook);

    public boolean canModifySingleNoteSharePermissions(String noteGuid) throws Exception;

    public boolean canStopSharingNoteWithRecipients(String noteGuid) throws Exception;

    /**
     * NoteUtilImpl adds each resource length above zero to the first argument, and a null list
     * leaves that value unchanged.
     */
    public <T extends Resource> long computeNoteSize(long listSize, List<T> resources);

    /**
     * Should be only used for guid of local note which may exists in server.
     *
     * @param guid from local note
     * @return computed note size from db
     * @throws Exception
     */
    public long computeNoteSizeFromDb(String guid) throws Exception;

    /**
     * NoteUtilImpl starts from the second argument as the content length and adds the resource
     * lengths read through the given database handle.
     */
    public long computeNoteSizeFromDb(String guid, long startProcessingTime, SQLiteDatabase db);

    /**
     * Returns the number of rows updated, which is 0 when the guid is unknown or the update fails.
     */
    public int convertNoteToRteByGuid(String noteGuid, boolean linked);

    public String getNoteLink(String noteGuid, @Nullable String linkedNotebookGuid);

    public String getNoteLink(String noteGuid, @Nullable String linkedNotebookGuid, int forUserId, String authToken);

    /**
     * Returns -1 for an empty guid or a note that cannot be found, so callers must not treat the
     * result as a size without checking.
     */
    public long getNoteSize(String guid);

    public void reCheckNoteSize();

    public void updateSharedNotesOfNote(String guid, List<SharedNote> sharedNotes);

    public void updateSingleSharedNotePrivilege(String guid, int id, int privilege) throws Exception;

    public long getTotalNoteSize(String notebookGuid, String linkedNotebookGuid);

    /**
     * NoteUtilImpl returns null rather than an empty list when the note has no tags.
     */
    public List<String> getNoteTagGuids(String noteGuid, boolean linked);

    /**
     * Produces raw SQL text to be spliced into a larger query, not a bound selection.
     */
    public String getMultiTagWhereClause(String tagGuids, boolean linked);

    public int restore(String noteGuid, Uri tagGuidsWhereClause, boolean isLinked, boolean forceRestore);

    public int delete(String noteGuid, Uri notebookGuidsWhereClause);

    public int delete(String noteGuid, Uri notebookGuidsWhereClause, boolean hasDeletePermission);

    public int delete(String noteGuid, Uri notebookGuidsWhereClause, boolean hasDeletePermission,
            boolean forDigestOnly);

    /**
     * The boolean selects linked_resources in NoteUtilImpl.
     */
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

	/**
	 * Decided from the URI's first path segment alone.
	 */
	public boolean isLinked(Uri noteUri);

    public ArrayList<Uri> getResourceHashUris(String guid, boolean deleted);

    /**
     * Tries personal notes first, then linked notes; -1 when neither table has the guid.
     */
    public int getCurrentUsn(String guid);

    public int getCurrentUsn(String guid, boolean deleted);

    /**
     * NoteUtilImpl throws a RuntimeException when the guid is unknown instead of returning false.
     */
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

    /**
     * NoteUtilImpl returns active notes whose state_mask equals 8 exactly; NO_OP returns null
     * instead of a list.
     */
    public List<String> getAllNoteGuidsExceedingQuota(boolean includeLinked);

    /**
     * NoteUtilImpl counts a single table and never sums both; see its implementation.
     */
    public int getUnSyncedNoteCount();

    public Map<String, String> getClassificationData(String guid, boolean deleted);

    /**
     * NoteUtilImpl returns an empty array when the note row is missing.
     */
    public byte[] getContentHash(String guid, boolean deleted) throws Exception;

    /**
     * NoteUtilImpl returns null, not an empty map, when the note has no app data rows; NO_OP
     * returns an empty map.
     */
    public Map<String, String> getAppData(String guid, boolean deleted);

    public long getCreated(String guid, boolean deleted);

    public long getUpdated(String guid, boolean deleted);

    public long getNoteViewTime(String guid, boolean deleted);

    public Integer getNoteServiceLevelByGuid(String guid, boolean deleted);

    public String getNoteSourceByGuid(String guid, boolean deleted);

    public List<String> getNotesOfSource(String source, boolean linked, int limit);

    public int getNoteStateMask(String guid, boolean deleted);

    /**
     * The three-argument form overwrites state_mask with the given value and sends no broadcast.
     */
    public int setNoteStateMask(String guid, boolean deleted, int flag);

    /**
     * The four-argument form adds the bits of the third argument and removes those of the fourth,
     * then sends a save broadcast.
     */
    public int setNoteStateMask(String guid, boolean deleted, int flag, int flag2);

    /**
     * Adds and removes bits on the stored mask; the last flag decides whether a save broadcast is
     * sent. NoteUtilImpl returns 0 whatever the outcome.
     */
    public int setNoteStateMask(String guid, boolean deleted, int flag, int stateMask, boolean clear);

    /**
     * NoteUtilImpl throws IllegalStateException when the note row is missing instead of returning
     * a sentinel.
     */
    public int getNotebookUsn(String notebookGuid, boolean linked) throws Exception;

    public boolean isNoteCorrupted(String noteGuid, boolean linked);

    public String getUserLinkedNotesClause(int userId);

    public String getNoteFilterPrintableString(NoteFilter filter);

    /**
     * This method tells you what sharetype this note has.
     */
    public Set<NotesHelper.ShareType> getNoteShareTypes(String localNoteGuid, boolean backwardsCompatible);

    public Set<NotesHelper.ShareType> getNoteShareTypes(String localNoteGuid, String email, boolean backwardsCompatible);

    /**
     * NoteUtilImpl removes the matched guids from the list passed in, so the caller's list is
     * changed.
     */
    public List<String> filterSharedNotes(List<String> noteGuids);

    @NonNull
    public GetRecipientsOfNoteResult getRecipientsOfNote(String localNoteGuid);

    public String getContentClass(String noteGuid, boolean deleted) throws Exception;

    public String getContentClassAppData(String noteGuid, boolean deleted) throws Exception;

    public void moveNote(Context ctx, String noteGuid, String newNotebookGuid,
            boolean newNotebookLinked, String newNotebookLinkedNotebookGuid, boolean isAlreadyInBackground,
            DialogHelper dialogHelper, String tag, String op, AppAccount appAccount);

    public List<NotesHelper.SingleNoteShareRecipient> getListOfRecipientsOfNote(String noteGuid);

    /**
     * Passing true upserts a note_upload_state row with edited_during_upload false, and passing
     * false deletes that row.
     */
    public void setIsUploading(String noteGuid, boolean isUploading) throws IOException;

    /**
     * @return true if provided note is uploading or set for uploading in near time, otherwise false.
     */
    public Single<Boolean> isUploading(String noteGuid);

    /**
     * Completes once isUploading reports false; NoteUtilImpl polls with no timeout.
     */
    public Completable waitForUpload(String noteGuid);

    /**
     * Get a noteLink value for a note.
     *
     * @param localNoteGuid the note's local guid.
     * @return RxJava Single instance
     */
    public Single<String> getNoteLink(String localNoteGuid);

    /**
     * UNKNOWN when none of the checked tables knows the guid.
     */
    @NonNull
    public NotesHelper.NoteType getNoteType(String localNoteGuid) throws Exception;

    public boolean isLinkedNote(String localNoteGuid) throws Exception;

    public boolean isPersonalNote(String localNoteGuid) throws Exception;

    public boolean isNoteFromSingleNoteShare(String localNoteGuid) throws Exception;

    public boolean isNoteFromSingleNoteShare(String localNoteGuid, String linkedNotebookGuid, boolean linked);

    /**
     * Same test as the three-argument isNoteFromSingleNoteShare, which delegates to it in
     * NoteUtilImpl.
     */
    public boolean staticIsNoteFromSingleNoteShare(String localNoteGuid, String linkedNotebookGuid, boolean linked);

    /**
     * Map the given note to the AppAccount that has the most permissions on it. NotesHelper block!! Consider to call
     * this within a IO thread.
     */
    public Single<AppAccount> emitAccountWithBestPermissions(@NonNull String localNoteGuid,
            @NonNull AppAccount appAccount);

    public long getLatestContentClassCreationDate(@NonNull ContentClass contentClass);

    /**
     * NoteUtilImpl returns -1 for personal notes and on error.
     */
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

    /**
     * Modifies and returns the list passed in.
     */
    public List<String> filterCoSpaceInTrashNotes(List<String> noteGuids);

    /**
     * Null when no conflict guid is stored; the boolean selects linked_notes.
     */
    public String getConflictNoteGuid(String noteGuid, boolean isCoSpaceActiveNote);

    public void setConflictNoteGuid(String noteGuid, boolean isCoSpaceActiveNote, String conflictNoteGuid,
            boolean commit);

    /**
     * True only for a positive business id, which NoteUtilImpl only finds for linked notes.
     */
    public boolean isBusiness(String localNoteGuid);

    String getUserName(int userId);

    final class NoteUtilImpl implements NoteUtil {

        public static final Logger LOGGER = Logger.getLogger(NoteUtil.class);

        public static final boolean DEBUG = false;

        /**
         * Maps one cursor row into a SnippetQueryResult, turning the integer cached and is_active
         * columns into true only when they equal 1. Columns are looked up by name, so the query's
         * projection must include cached, content_length and is_active.
         */
        public static final Converter<SnippetQueryResult> SNIPPET_QUERY_RESULT_CONVERTER
                = new Converter<SnippetQueryResult>() {
            @Override
            @Nullable
            public SnippetQueryResult convert(@NonNull Cursor cursors) {
                // With the columns present, getColumnIndex makes the mapping independent of the
                // projection order.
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
         * Same mapping as SNIPPET_QUERY_RESULT_CONVERTER, applied by downloadSnippet to its
         * linked_notes fallback query.
         */
        public static final Converter<SnippetQueryResult> SNIPPET_QUERY_RESULT_CONVERTER_LINKED
                = new Converter<SnippetQueryResult>() {
            @Override
            @Nullable
            public SnippetQueryResult convert(@NonNull Cursor cursors) {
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
         * Immutable snapshot of a note row that downloadSnippet uses to choose between rebuilding
         * a cached snippet, downloading only the snippet, or downloading the whole note content.
         */
        public static final class SnippetQueryResult{

            public final boolean mCached;
            public final long mContentLength;
            public final boolean mActive;
            public SnippetQueryResult(boolean cached, long contentLength, boolean active) {
                super();
                mCached = cached;
                mContentLength = contentLength;
                mActive = active;
            }
        }
        /**
         * Account that every query, write, delete and file operation of this instance works on;
         * set once in the constructor.
         */
        public final AppAccount mAccount;
        /**
         * Taken from mAccount.info() in the constructor; supplies the user id, business id check,
         * web prefix URL and maximum note size.
         */
        public final AppAccountInfo mAccountInfo;
        /**
         * Shared fallback that Factory returns for an invalid account. Most methods log a warning
         * and return null, 0, false or an empty collection without touching any database. A few
         * differ: emitAccountWithBestPermissions emits the account passed in,
         * filterCoSpaceInTrashNotes returns its input, the Single form of getNoteLink fails with
         * IllegalStateException, and getAllNoteGuidsExceedingQuota returns null.
         */
        public static final NoteUtil NO_OP = new NoteUtil() {
            @Override
            public String getLinkedNotebookGuidForNote(@NonNull String mGuid) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public String getLinkedNotebookGuidForNotebook(@NonNull String guid) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public long computeNoteSizeFromDb(@NonNull String mGuid) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public long computeNoteSizeFromDb(@NonNull String mGuid, long mNotebookIdentifier, @NonNull SQLiteDatabase db) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public <T extends Resource> long computeNoteSize(long mNoteIdentifier, @NonNull List<T> resources) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public void expungeNote(@NonNull String mGuid) {
                LOGGER.warn("Called on no-op notes helper");

            }

            @Override
            public void expungeLinkedNote(@NonNull String mNoteGuid, String linkedNotebookGuid) {
                LOGGER.warn("Called on no-op notes helper");

            }

            @Override
            public String generateSnippet(@NonNull String mGuid, boolean forceRefresh) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public String getNoteTitle(@NonNull String mGuid, boolean forceRefresh) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public String getSnippet(@NonNull String mGuid) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            @Nullable
            public StringBuilder getTags(@NonNull String mGuid, boolean forceRefresh) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public String getMultiTagWhereClause(@NonNull String tagGuids, boolean bDoExcluding) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            @Nullable
            public StringBuilder getTagsAsString(@NonNull String noteGuid, @Nullable String tagNameSplitBy, boolean showLinkedNotebookTag) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public boolean isNoteCached(@NonNull String mGuid, boolean forceRefresh) {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            public String downloadSnippet(@NonNull String mNoteGuid) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public String generateSnippet(@NonNull Uri mUri, String mLinkedNoteBook, boolean forceRefresh) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public long getUpdated(@NonNull String mGuid, boolean forceRefresh) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public long getCreated(@NonNull String mGuid, boolean forceRefresh) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public long getNoteCreationDate(@NonNull String mGuid, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public long getNoteViewTime(@NonNull String mGuid, boolean forceRefresh) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public List<String> getNoteTagGuids(@NonNull String noteGuid, boolean fDisplayTags) {
                LOGGER.warn("Called on no-op notes helper");
                return Collections.emptyList();
            }

            @Override
            public String getUserName(int businessId) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public String getUserLinkedNotesClause(int businessId) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public int getBusinessId(@NonNull String mNoteGuid) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public String getConflictNoteGuid(@NonNull String mGuid, boolean linked) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public void setConflictNoteGuid(@NonNull String mGuid, boolean linked, String conflictGuid, boolean syncPersonal) {
                LOGGER.warn("Called on no-op notes helper");

            }

            @Override
            public int getCurrentUsn(@NonNull String mGuid, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public int getCurrentUsn(@NonNull String guid) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public void setUsn(String mNoteGuid, int usn) throws Exception {
                LOGGER.warn("Called on no-op notes helper");

            }

            @Override
            public boolean isCoSpaceOwnerNote(@NonNull String noteGuid) {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            public boolean isCoSpaceActiveNote(@NonNull String noteGuid) {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            public boolean isLinkedNote(@NonNull String mGuid) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            public boolean isPersonalNote(@NonNull String mGuid) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            public boolean isBusiness(@NonNull String noteGuid) {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            public Completable waitForUpload(@NonNull final String noteGuid) {
                LOGGER.warn("Called on no-op notes helper");
                // Completes at once, so a caller waiting for an upload is never blocked by the
                // fallback.
                return Completable.complete();
            }

            @Override
            public void setIsUploading(@NonNull final String noteGuid, final boolean uploadInProgress) {
                LOGGER.warn("Called on no-op notes helper");
            }

            @Override
            public boolean isNoteDirty(@NonNull String mGuid, boolean linked) {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            public boolean isNoteShared(@NonNull String noteGuid, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            public boolean isNoteActive(@NonNull String mGuid, boolean linked) {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            @Nullable
            public NoteRestrictions getNoteRestrictions(@NonNull String mGuid, boolean linked) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public Integer getNoteServiceLevelByGuid(@NonNull String noteGuid, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public int getNotebookUsn(@NonNull String mGuid, boolean linked) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public String getNotebookGuidForNote(String noteGuid, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public List<String> filterSharedNotes(List<String> noteGuids) {
                LOGGER.warn("Called on no-op notes helper");
                return Collections.emptyList();
            }

            @Override
            public List<String> filterCoSpaceInTrashNotes(List<String> noteGuids) {
                LOGGER.warn("Called on no-op notes helper");
                // Hands back the caller's list unchanged instead of an empty list.
                return noteGuids;
            }

            @Override
            @NonNull
            public NotesHelper.NoteType getNoteType(@NonNull String noteGuid) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
                return NotesHelper.NoteType.UNKNOWN;
            }

            @Override
            public int getUnSyncedNoteCount() {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public int getDeletedNoteCount(boolean forAllAccountsIfGuest) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public void reCheckNoteSize() {
                LOGGER.warn("Called on no-op notes helper");

            }

            @Override
            public int getNoteStateMask(@NonNull String guid, boolean linked) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public int setNoteStateMask(@NonNull String guid, boolean linked, int mask) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public int setNoteStateMask(@NonNull String guid, boolean linked, int mask, int operator) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public int setNoteStateMask(@NonNull String guid, boolean linked, int mask, int operator, boolean hasActivity) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public Pair<Integer, String> getSpaceRoleInfoByNoteGuid(String noteGuid) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public List<String> getAllNoteGuidsExceedingQuota(boolean skipSpaceNotes) {
                LOGGER.warn("Called on no-op notes helper");
                // Null, unlike the empty lists most other fallback methods return.
                return null;
            }

            @Override
            public String getContentClass(String guid, boolean isLinked) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public String getContentClassAppData(String guid, boolean isLinked) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public byte[] getContentHash(String guid, boolean isLinked) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public Map<String, String> getAppData(String guid, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return Collections.emptyMap();
            }

            @Override
            public Map<String, String> getClassificationData(String guid, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return Collections.emptyMap();
            }

            @Override
            public long getLatestContentClassCreationDate(@NonNull ContentClass contentClass) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public long getNoteSize(final String guid) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public String getNoteFilterPrintableString(@Nullable NoteFilter noteFilter) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public String getNoteSourceByGuid(@NonNull String noteGuid, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public boolean isReadOnly(NoteRestrictions noteRestrictions, NotebookRestrictions notebookRestrictions) {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            public Single<AppAccount> emitAccountWithBestPermissions(@NonNull String noteGuid, @NonNull AppAccount fallbackAccount) {
                LOGGER.warn("Called on no-op notes helper");
                // Emits the account the caller passed in, so a caller can keep working with it.
                return Single.just(fallbackAccount);
            }

            @Override
            public void updateSharedNotesOfNote(String noteGuid, List<SharedNote> sharedNotes){
                LOGGER.warn("Called on no-op notes helper");
            }

            @Override
            public List<NotesHelper.SingleNoteShareRecipient> getListOfRecipientsOfNote(String noteGuid) {
                LOGGER.warn("Called on no-op notes helper");
                return Collections.emptyList();
            }

            @NonNull
            @Override
            public GetRecipientsOfNoteResult getRecipientsOfNote(String noteGuid) {
                LOGGER.warn("Called on no-op notes helper");
                return new GetRecipientsOfNoteResult(Collections.emptyMap(), Collections.emptyMap());
            }

            @Override
            public void updateSingleSharedNotePrivilege(String shareKey, int recipientId, int updatedPrivilege) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
            }

            @Override
            public void deleteSingleSharedNoteUsingUserId(String shareKey, int userId) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
            }

            @Override
            public void deleteSingleSharedNoteUsingRecipientId(String shareKey, int recipientId) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
            }

            @Override
            public boolean canStopSharingNoteWithRecipients(String noteGuid) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            public void deleteSingleSharedNotes(String sharedNoteGuid) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
            }

            @Override
            public boolean modifiedWhileUploading(@NonNull String guid) throws IOException {
                // Returns without logging a warning, unlike most fallback methods.
                return false;
            }

            @Override
            public boolean canModifySingleNoteSharePermissions(String noteGuid) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            public boolean isNoteOwner(@NonNull String guid, boolean linked) {return false;}

            @Override
            public boolean isNoteCorrupted(@NonNull String guid, boolean linked){
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            public void moveNote(Context context, @NonNull String notebookFromGuid, @NonNull String notebookToGuid,
                                 boolean isNotebookLinked, @NonNull String noteGuid, boolean isFavoriteNote,
                                 DialogHelper dialogHelper, @Nullable String spaceId, @Nullable String contactId,
                                 @NonNull AppAccount account) {
                LOGGER.warn("Called on no-op notes helper");
            }

            @Override
            public int convertNoteToRteByGuid(@NonNull String noteGuid, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public Single<Boolean> isUploading(@NonNull final String noteGuid) {
                LOGGER.warn("Called on no-op notes helper");
                // Reports that nothing is uploading, which is what lets waitForUpload
                // implementations finish.
                return Single.just(false);
            }

            @Override
            public boolean staticIsNoteFromSingleNoteShare(@Nullable String mGuid, @Nullable String mLinkedNotebookGuid, boolean forceRefresh) {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            public boolean isNoteFromSingleNoteShare(@NonNull String mGuid) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            public void swapGuids(@NonNull String guidOld, @NonNull String guidNew) {
                LOGGER.warn("Called on no-op notes helper");
            }

            @NonNull
            @Override
            public ArrayList<Uri> getResourceHashUris(@NonNull String noteGuid, boolean linked) {
                LOGGER.warn("Called on no-op notes helper");
                return new ArrayList<>(Collections.emptyList());
            }

            @NonNull
            @Override
            public List<String> getResGuids(@NonNull String noteGuid, boolean linked) {
                LOGGER.warn("Called on no-op notes helper");
                return Collections.emptyList();
            }

            @NonNull
            @Override
            public List<Long> getResSizes(@NonNull String noteGuid, boolean linked) {
                LOGGER.warn("Called on no-op notes helper");
                return Collections.emptyList();
            }

            @Override
            public boolean isNoteFromSingleNoteShare(@NonNull String mGuid, @Nullable String mLinkedNotebookGuid, boolean forceRefresh) {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            public int delete(@NonNull String tag, Uri uri) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public boolean isLinked(Uri uri) {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            @Override
            public List<String> getNotesOfSource(@NonNull String tag, boolean bExcludeLinked, int sourceFlag) {
                LOGGER.warn("Called on no-op notes helper");
                return Collections.emptyList();
            }

            @Override
            public int delete(@NonNull String noteGuid, Uri uri, boolean linked) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public int delete(@NonNull String noteGuid, Uri uri, boolean linked, boolean permanently) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public int restore(@NonNull String noteGuid, Uri uri, boolean linked, boolean restorePin) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public long getTotalNoteSize(@NonNull String tag, String tagNameEscaped) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            @Override
            public Single<String> getNoteLink(@NonNull String noteGuid) {
                LOGGER.warn("Called on no-op notes helper");
                // Fails the Single instead of emitting null, since a Single cannot emit null.
                return Single.error(new IllegalStateException());
            }

            @Override
            public String getNoteLink(@NonNull String noteGuid, @Nullable String accountIdentifier) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public String getNoteLink(@NonNull String noteGuid, @Nullable String noteTitle, int linkType, String emailAddress) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public Intent getViewNoteIntent(@NonNull String mNoteGuid, boolean fFromLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public Intent getViewNoteIntent(@NonNull String mNoteGuid, boolean fFromLinked, boolean includeReminders) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public Intent getShareViaEmailIntent(Context mContext, ArrayList<String> noteGuids, ArrayList<String> noteTitles, boolean fromLinked,
                                                 String title) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public Intent getShareViaEmailIntent(Context context, String noteGuid, String title, boolean fromLinked, String titleSuffix) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public Intent getLaunchMessageComposerIntent(Context mContext, String noteGuid, String noteTitle, boolean fromLinked, String intevalIntent) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            @Override
            public Set<NotesHelper.ShareType> getNoteShareTypes(@NonNull String mGuid, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return Collections.emptySet();
            }

            @Override
            public Set<NotesHelper.ShareType> getNoteShareTypes(@NonNull String mGuid, String email, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return Collections.emptySet();
            }
        };

        /**
         * True only when the account's permissions for the note allow sharing and
         * getListOfRecipientsOfNote finds at least one recipient, resolved or unresolved. The
         * current user is not excluded here, unlike in canStopSharingNoteWithRecipients.
         */
        @Override
        public boolean canModifySingleNoteSharePermissions(String noteGuid) throws Exception {
            Permissions permissions = PermissionsHelper.getPermissions(mAccount, noteGuid);
            return !permissions.mNoShare && !getListOfRecipientsOfNote(noteGuid).isEmpty();
        }

        @Override
        public boolean canStopSharingNoteWithRecipients(String noteGuid) throws Exception {
            Permissions permissions = PermissionsHelper.getPermissions(mAccount, noteGuid);
            // Only share sessions 0 and 1 go on to the recipient check; any other session value,
            // or a no-share permission, returns false.
            if (!permissions.mNoShare && (permissions.mShareSession == 0 || permissions.mShareSession == 1)) {
                GetRecipientsOfNoteResult recipientsOfNoteResult = mAccount.notes().getRecipientsOfNote(noteGuid);
                // Copied into a new HashMap so that removing the current user does not change the
                // map held by the result object.
                Map<Integer, ?> recipientsData = new HashMap<>(recipientsOfNoteResult.getRecipientsResolvedByUserId());
                // The account's own user id is dropped so that a note shared only with oneself
                // does not count. Example: resolved users {me, 42} and no unresolved recipients
                // give 1 + 0 > 0, true; resolved {me} alone gives 0, false.
                recipientsData.remove(mAccount.getUserId());
                return (recipientsData.size() + recipientsOfNoteResult.getUnresolvedRecipients().size()) > 0;
            }
            return false;
        }

        /**
         * Loads every resources row of the note and adds their lengths to defaultContentLength
         * through computeNoteSize. The caller supplies the database handle, which
         * computeNoteSizeFromDb(String) passes as the readable database.
         */
        @Override
        public long computeNoteSizeFromDb(
                String noteGuid, long defaultContentLength, SQLiteDatabase db) {
            // This is an inner join filtered on the note guid, so a note without resources yields
            // an empty list and the result is just defaultContentLength.
            List<Resource> resources = QueryBuilder.db(
                    "notes n JOIN resources r ON n.guid=r.note_guid")
                    .select("n.guid", noteGuid)
                    .fetch(db)
                    .toList(Resource.CONVERTER);
            return computeNoteSize(defaultContentLength, resources);

        }

        /**
         * Starts from contentLength and adds each resource's mLength; zero or negative lengths are
         * skipped and a null list adds nothing. Example: contentLength 1000 with resources of 500,
         * 0 and -1 gives 1500.
         */
        @Override
        public <T extends Resource> long computeNoteSize(
                final long contentLength, final List<T> resources) {
            long noteSize = contentLength;
            if (resources != null) {
                for (final Resource r : resources) {
                    if (r.mLength > 0) {
                        noteSize += r.mLength;
                    }
                }
            }
            return noteSize;
        }

        @Override
        public Single<AppAccount> emitAccountWithBestPermissions(@NonNull String noteGuid, @NonNull AppAccount account) {
            return PermissionsHelper.emitAccountWithBestPermissions(noteGuid, account);
        }

        /**
         * Returns the distinct guids from noteGuids that any of four checks, run in order, marks
         * as shared: a linked_notes row, a notebook with shared_notebook_ids set,
         * note_restrictions other than 0, or a shared_notes row. Each match is removed from the
         * caller's list before the next check, so that list ends holding only the unmatched guids.
         * Null or empty input returns null, not an empty list.
         */
        @Override
        public List<String> filterSharedNotes(List<String> noteGuids) {
            String query = null;
            // A null or empty list skips every query and falls through to the null return.
            if (noteGuids != null && !noteGuids.isEmpty()) {
                List<String> sharedNotes;
                //list of guids included to avoid duplicates, return a list containing only unique elements
                Set<String> currentNoteGuids = new HashSet<>();
                try {
                    // Any failure stops the remaining checks, but the guids collected so far are
                    // still returned.
                    SQLiteDatabase db = getWritableDatabase();
                    query = "SELECT guid FROM linked_notes" +
                            " WHERE guid IN " + SQLUtil.convertListToSQLReadableString(noteGuids);
                    sharedNotes = SQLUtil.convertCursorToList(db.rawQuery(query, null));
                    // Removing matches narrows the IN list of the next query, so each guid is only
                    // tested until its first match.
                    noteGuids.removeAll(sharedNotes);
                    currentNoteGuids.addAll(sharedNotes);
                    query = "SELECT nt.guid FROM notes nt, notebooks nbt" +
                            " WHERE nt.guid IN " + SQLUtil.convertListToSQLReadableString(noteGuids) +
                            " AND nbt.guid = nt.notebook_guid AND nbt.shared_notebook_ids IS NOT NULL";
                    sharedNotes = SQLUtil.convertCursorToList(db.rawQuery(query, null));
                    noteGuids.removeAll(sharedNotes);
                    currentNoteGuids.addAll(sharedNotes);
                    query = "SELECT guid FROM notes" +
                            " WHERE guid IN " + SQLUtil.convertListToSQLReadableString(noteGuids) +
                            " AND note_restrictions <> ?";
                    // The restriction value 0 is bound as an argument, so any personal note with
                    // restrictions counts as shared.
                    sharedNotes = SQLUtil.convertCursorToList(db.rawQuery(query, new String[]{String.valueOf(0)}));
                    noteGuids.removeAll(sharedNotes);
                    currentNoteGuids.addAll(sharedNotes);
                    query = "SELECT note_guid FROM shared_notes" +
                            " WHERE note_guid IN " + SQLUtil.convertListToSQLReadableString(noteGuids);
                    sharedNotes = SQLUtil.convertCursorToList(db.rawQuery(query, null));
                    noteGuids.removeAll(sharedNotes);
                    currentNoteGuids.addAll(sharedNotes);
                } catch (Throwable e) {
                    LOGGER.error("filterSharedNotes(): Failed query: " + query, e);
                }
                // The list follows HashSet iteration order, not the order of the input.
                final List<String> sharedGuids = new ArrayList<>();
                sharedGuids.addAll(currentNoteGuids);
                return sharedGuids;
            }
            return null;
        }

        /**
         * Permanently removes a personal note. It deletes the note row through the allnotes URI,
         * then its attribute data, resource app data and thumbnails, resources, tag links, snippet
         * and on-disk folder, and adjusts notebook counters and reminder sync flags. The reminder,
         * notebook guid, active flag and size are read first because the row they come from is
         * gone after the delete.
         */
        @Override
        public void expungeNote(String guid) {
            LOGGER.debug("expungeNote()::" + guid);

            Reminder reminder = ReminderUtil.getReminder(mAccount, guid, false);
            String notebookGuidForNote = getNotebookGuidForNote(guid, false);
            boolean noteOfActive = isNoteActive(guid, false);
            long noteSize = getNoteSize(guid);

            // The count tells whether a row was really removed; with 0, neither notebook counter
            // below changes.
            int deleted = mAccount.getDeleteHelper().delete(
                    Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "allnotes"),
                    "guid=?", new String[]{guid});

            // Only an active note with a known notebook changes that notebook's note count.
            if (deleted > 0 && noteOfActive && notebookGuidForNote != null) {
                mAccount.notebooks().setNoteCount(notebookGuidForNote, false, false, 1);
            }
            if (deleted > 0) {
                // noteSize was read before the delete, so negating it shrinks the notebook's
                // stored size by that amount.
                mAccount.notebooks().updateSize(notebookGuidForNote, -noteSize);
            }

            // Attribute rows are removed by guid whether or not the note row existed.
            mAccount.getDeleteHelper().delete(
                    EvernoteContract.NoteAttributesData.CONTENT_URI, "guid=?",
                    new String[]{guid});

            // A dated reminder also has its pending notification cancelled; a dateless one only
            // flags the change for the next sync.
            if (reminder != null && reminder.isSetWithDate()) {
                SyncService.setsReminderWithDateChangedAtServer(true);
                NotificationUtil.cancelReminderNotification(mAccount, guid, null, null);
            } else if (reminder != null && reminder.isSetWithoutDate()) {
                SyncService.setsReminderChangedAtserver(true);
            }

            // Resource guids are still readable here because the resources rows are deleted only
            // after this list has been built.
            List<String> resGuids = getResGuids(guid, false);

            if (!resGuids.isEmpty()) {
                // Builds a clause like guid IN ('a' , 'b' ) so that all resource app data rows go
                // in one delete.
                final StringBuilder sb = new StringBuilder(" IN (");
                boolean first = true;
                for (final String resGuid : resGuids) {
                    // remove its thumbnail
                    ProviderUtils.deleteThumbnail(resGuid, false, mAccount);
                    if (first) {
                        first = false;
                    } else {
                        sb.append(" , ");
                    }
                    // quotes are doubled so the guid stays a single SQL literal
                    sb.append("'").append(resGuid.replace("'", "''")).append("'");

                }
                sb.append(" )");
                mAccount.getDeleteHelper().delete(
                        EvernoteContract.ResourceAppData.CONTENT_URI, "guid" + sb.toString(), null);
            }
            // Resources and tag links go after their guids have been used above.
            mAccount.getDeleteHelper().delete(EvernoteContract.Resources.CONTENT_URI, "note_guid=?", new String[]{guid});
            mAccount.getDeleteHelper().delete(EvernoteContract.NoteTags.CONTENT_URI, "note_guid=?", new String[]{guid});

            // remove the note snippet
            mAccount.getDeleteHelper().delete(EvernoteContract.Snippets.CONTENT_URI,
                    "note_guid=?", new String[]{guid});

            // remove the note folder
            try {
                // The folder is removed while the note's editing lock is held, and unlock runs in
                // finally, so a failed removal does not leave the note locked.
                try {
                    DraftManager.getInstance().lockEditing(guid);
                    FileUtils.removeDir(new File(mAccount.getFileHelper().getNoteFolder(guid, false, false)));
                } finally {
                    try {
                        DraftManager.getInstance().unlockEditing(guid);
                    } catch (IOException e) {
                        // ignored
                    }
                }
            } catch (Exception e) {
                LOGGER.error("deleteNote()::removing note folder", e);
            }
        }

        /**
         * Rewrites the note's source and content_class columns so the note carries the
         * RTE_SUPER_NOTE content class, in notes or linked_notes. Returns the number of rows
         * updated, which is 0 when the guid is missing or the update throws.
         */
        @Override
        public int convertNoteToRteByGuid(String guid, boolean isLinked) {
            SQLiteDatabase db = null;
            int updateCnt = 0;
            try {
                db = getWritableDatabase();
                ContentValues cvs = new ContentValues();
                cvs.put("source", "obnevio.peso");
                cvs.put("content_class", ContentClass.RTE_SUPER_NOTE.value());

                String table;
                if (isLinked) {
                    table = "linked_notes";
                } else {
                    table = "notes";
                }

                // Only the guid filters the update, so the linked branch changes every
                // linked_notes row with that guid.
                updateCnt = db.update(
                        table,
                        cvs,
                        "guid=?",
                        new String[]{guid});
            } catch (Exception e) {
                LOGGER.error("convertNoteToRteByGuid()", e);
            }
            return updateCnt;
        }

        /**
         * Reads every key/value pair of map_type APP_DATA for the note from the personal or linked
         * attribute table. Returns null, not an empty map, when there are no rows;
         * getContentClassAppData and toggleDelete both check for that null.
         */
        @Override
        public Map<String, String> getAppData(String noteGuid, boolean isLinkedNote) {

            List<String> projection = new ArrayList<>(Arrays.asList("key", "value"));
            List<String> selectionArgs = new ArrayList<>(Arrays.asList(
                    noteGuid, NoteAttributesMapType.APP_DATA.getValue()));
            Cursor cursor = null;
            try {
                if (isLinkedNote) {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI,
                            projection.toArray(new String[projection.size()]),
                            "guid =? AND map_type=?",
                            selectionArgs.toArray(new String[selectionArgs.size()]), null);
                } else {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.NoteAttributesData.CONTENT_URI,
                            projection.toArray(new String[projection.size()]),
                            "guid =? AND map_type=?",
                            selectionArgs.toArray(new String[selectionArgs.size()]), null);
                }
                // A missing cursor or an empty result skips the map and reaches the null return
                // after the cursor is closed.
                if (cursor != null && cursor.moveToFirst()) {
                    Map<String, String> appData = new HashMap<>();
                    while (!cursor.isAfterLast()) {
                        // When the same key appears twice, the row read last wins.
                        appData.put(cursor.getString(0), cursor.getString(1));
                        cursor.moveToNext();
                    }
                    return appData;
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Same lookup as getAppData, but for map_type CLASSIFICATION_DATA; also returns null when
         * the note has no rows of that type.
         */
        @Override
        public Map<String, String> getClassificationData(String noteGuid, boolean isLinkedNote) {

            List<String> projection = new ArrayList<>(Arrays.asList("key", "value"));
            List<String> selectionArgs = new ArrayList<>(Arrays.asList(
                    noteGuid, NoteAttributesMapType.CLASSIFICATION_DATA.getValue()));
            Cursor cursor = null;
            try {
                if (isLinkedNote) {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI,
                            projection.toArray(new String[projection.size()]),
                            "guid =? AND map_type=?",
                            selectionArgs.toArray(new String[selectionArgs.size()]), null);
                } else {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.NoteAttributesData.CONTENT_URI,
                            projection.toArray(new String[projection.size()]),
                            "guid =? AND map_type=?",
                            selectionArgs.toArray(new String[selectionArgs.size()]), null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    Map<String, String> classificationData = new HashMap<>();
                    while (!cursor.isAfterLast()) {
                        classificationData.put(cursor.getString(0), cursor.getString(1));
                        cursor.moveToNext();
                    }
                    return classificationData;
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Permanently removes one copy of a note held through a linked notebook. Rows are deleted
         * by both guid and linked_notebook_guid, so the same guid held through another linked
         * notebook keeps its rows. Thumbnail, snippet and note folder are removed only when no
         * linked_notes row with that guid remains afterwards.
         */
        @Override
        public void expungeLinkedNote(String guid, String linkedNotebookGuid) {
            // Reminder state is captured before the note row is deleted.
            boolean noteOfSetReminder = ReminderUtil.isReminderSetForNote(mAccount, guid, true);
            boolean linkedNoteOfSetReminderWithoutDate = false;
            // The dateless check runs only when no dated reminder is set, so at most one of the
            // two flags is true.
            if (!noteOfSetReminder) {
                linkedNoteOfSetReminderWithoutDate = ReminderUtil.isDatelessReminderSetForNote(mAccount, guid, true);
            }

            // Maps the linked notebook guid to the notebook guid whose note count is adjusted
            // after the delete.
            String notebookGuid = mAccount.notebooks().getOriginalNotebookGuid(linkedNotebookGuid);
            boolean noteOfActive = isNoteActive(guid, true);

            // deleted is the number of rows removed; 0 leaves the note count untouched.
            int deleted = mAccount.getDeleteHelper().delete(
                    Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "alllinkednotes"),
                    "guid=? AND linked_notebook_guid=?",
                    new String[]{guid, linkedNotebookGuid});
            if (deleted > 0 && noteOfActive) {
                mAccount.notebooks().setNoteCount(notebookGuid, true, false, 1);
            }

            // delete folder and snippets ONLY if there no note in DB
            boolean removeFolder = true;
            // This query runs after the delete, so any row it finds means another linked notebook
            // still holds the note and its shared files must stay.
            Cursor c = null;
            try {
                c = mAccount.getQueryHelper().query(EvernoteContract.LinkedNotes.CONTENT_URI,
                        null,
                        "guid=?",
                        new String[]{guid},
                        null);
                if (c != null && c.moveToFirst()) {
                    removeFolder = false;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            mAccount.getDeleteHelper().delete(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI,
                    "guid=? AND linked_notebook_guid=?",
                    new String[]{guid, linkedNotebookGuid});

            // getResGuids filters on note_guid only, but the app data delete below also requires
            // the linked notebook guid, so other copies keep their data.
            List<String> resGuids = getResGuids(guid, true);

            if (resGuids.size() > 0) {
                final StringBuilder sb = new StringBuilder(" IN (");
                boolean first = true;
                for (final String resGuid : resGuids) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(" , ");
                    }
                    // quotes are doubled so the guid stays a single SQL literal
                    sb.append("'").append(resGuid.replace("'", "''")).append("'");
                }
                sb.append(" )");
                // The IN list is built with doubled quotes, while the linked notebook guid is
                // bound as an argument.
                mAccount.getDeleteHelper().delete(EvernoteContract.LinkedResourceAppData.CONTENT_URI,
                        "guid" + sb.toString()
                                + " AND " + "linked_notebook_guid" + "=?",
                        new String[]{linkedNotebookGuid});
            }

            mAccount.getDeleteHelper().delete(EvernoteContract.LinkedResources.CONTENT_URI,
                    "note_guid=? AND linked_notebook_guid=?",
                    new String[]{guid, linkedNotebookGuid});

            mAccount.getDeleteHelper().delete(EvernoteContract.LinkedNoteTags.CONTENT_URI,
                    "note_guid=? AND linked_notebook_guid=?",
                    new String[]{guid, linkedNotebookGuid});

            // A dated reminder cancels its notification for this linked notebook; a dateless one
            // only flags the change for sync.
            if (noteOfSetReminder) {
                SyncService.setsReminderWithDateChangedAtServer(true);

                // cancel the notification
                NotificationUtil.cancelReminderNotification(mAccount, guid, linkedNotebookGuid, null);
            } else if (linkedNoteOfSetReminderWithoutDate) {
                SyncService.setsReminderChangedAtserver(true);
            }

            // remove the thumbnails
            if (removeFolder) {
                // Thumbnail, snippet and folder are keyed by guid alone, which is why they wait
                // for the removeFolder check.
                ProviderUtils.deleteThumbnail(guid, true, mAccount);
                mAccount.getDeleteHelper().delete(EvernoteContract.Snippets.CONTENT_URI,
                        "note_guid=?",
                        new String[]{guid});
                try {
                    DraftManager.getInstance().lockEditing(guid);
                    String noteFolder = mAccount.getFileHelper().getNoteFolder(guid, true, false);
                    FileUtils.removeDir(new File(noteFolder));
                } catch (Exception e) {
                    LOGGER.error("deleteNote()", e);
                } finally {
                    try {
                        DraftManager.getInstance().unlockEditing(guid);
                    } catch (IOException e) {
                        // ignored
                    }
                }
            }
        }

        @Override
        public int delete(final String guid, final Uri uri) {
            return delete(guid, uri, true);
        }

        @Override
        public void deleteSingleSharedNotes(String noteGuid) throws Exception {
            getWritableDatabase().delete("shared_notes", "note_guid=?",
                    new String[]{noteGuid});
        }

        // Deletes the note permission for the single shared recipient using recipient ID
        @Override
        public void deleteSingleSharedNoteUsingRecipientId(final String noteGuid,
        final int recipientId) throws Exception {
            // Matches the recipient by its identity id, passed as a string argument.
            getWritableDatabase().delete("shared_notes",
                    "note_guid=? and recipient_identity=?",
                    new String[]{noteGuid, Integer.toString(recipientId)});
        }

        // Deletes the note permission for the single shared recipient using user ID
        @Override
        public void deleteSingleSharedNoteUsingUserId(final String noteGuid, final int userId) throws Exception {
            // The subquery maps the user id to all of its identity rows, so every share of this
            // note addressed to any identity of that user is deleted.
            getWritableDatabase().execSQL("DELETE FROM shared_notes" +
                            " WHERE recipient_identity" +
                            " IN (SELECT identity_id" +
                            " FROM identities" +
                            " WHERE user_id = ?)" +
                            " AND note_guid = ?",

                    new String[]{Integer.toString(userId), noteGuid});
        }

        /**
         * Tries the notes table first and falls back to linked_notes when no personal row exists.
         * A cached note has its snippet rebuilt from local content. An uncached note with
         * content_length of 4096 or more, or any uncached note on a low-memory device, gets only
         * its snippet downloaded. A smaller uncached note has its full content downloaded, and the
         * method then returns null. Any failure is logged and also yields null.
         */
        @Override
        public String downloadSnippet(String guid) {
            try {
                SnippetQueryResult snippetQueryResult = ENQueryBuilder
                        .db("notes")
                        .projection("cached", "content_length", "is_active")
                        .selection("guid=?")
                        .selectionArgs(guid)
                        .fetch(mAccount)
                        .toValue(SNIPPET_QUERY_RESULT_CONVERTER).orNull();

                Context context = Evernote.getEvernoteApplicationContext();
                if (snippetQueryResult != null) {
                    // Cached content means no network request; the snippet is rebuilt from the
                    // stored note.
                    if (snippetQueryResult.mCached) {
                        return mAccount.getFileHelper().updateAndGetSnippet(guid, false);
                    } else if (MemoryStatus.hasLowDeviceMemory() || snippetQueryResult.mContentLength >= 4096) {
                        Map<String, String> map = mAccount.getFileHelper().downloadSnippets(Collections.singletonList(guid));
                        // Null when the download returned no entry for this guid.
                        return map.get(guid);
                    } else {
                        try {
                            // The session for this account is used for the full-content download,
                            // whose result is not returned here.
                            mAccount.getFileHelper().downloadNoteContent(guid, snippetQueryResult.mActive,
                                    EvernoteService.getSession(context, mAccountInfo));
                        } catch (Exception e) {
                            // A failed full download is only logged at debug level, and the caller
                            // still receives null.
                            LOGGER.debug("Download note failed", e);
                        }
                    }
                } else {
                    // Reached only when the notes table has no row for the guid.
                    snippetQueryResult = ENQueryBuilder
                            .db("linked_notes")
                            .projection("cached", "content_length", "is_active")
                            .selection("guid=?")
                            .selectionArgs(guid)
                            .fetch(mAccount)
                            .toValue(SNIPPET_QUERY_RESULT_CONVERTER_LINKED).orNull();

                    if (snippetQueryResult != null) {
                        if (snippetQueryResult.mCached) {
                            return mAccount.getFileHelper().updateAndGetSnippet(guid, true);
                        } else if (MemoryStatus.hasLowDeviceMemory() || snippetQueryResult.mContentLength >= 4096) {
                            // The linked notebook is looked up from the note guid so that the
                            // snippet download runs in that notebook's context.
                            Map<String, String> map = mAccount.getFileHelper().downloadLinkedSnippets(
                                    mAccount.getQueryHelper().loadLinkedNotebookByNoteGuid(guid),
                                    Collections.singletonList(guid));
                            return map.get(guid);
                        } else {
                            try {
                                mAccount.getFileHelper().downloadLinkedNoteContent(guid, snippetQueryResult.mActive,
                                        mAccount.getQueryHelper().loadLinkedNotebookByNoteGuid(guid));
                            } catch (Exception e) {
                                LOGGER.debug("Download note failed", e);
                            }
                        }
                    }

                }
            } catch (Exception e) {
                LOGGER.error("getSnippet()", e);
            }
            return null;
        }

        @Override
        public List<String> filterCoSpaceInTrashNotes(List<String> noteGuids) {
            // Blocks until the co-space helper emits; an empty stream counts as no trashed notes.
            // The caller's list is changed in place and returned.
            noteGuids.removeAll(new CoSpaceNoteHelper().listInTrashSpaceNoteGuids()
                    .blockingSingle(Collections.emptyList()));
            return noteGuids;
        }

        /**
         * Uses the linked notes URI or the active personal notes URI, always with snippetOnly
         * true.
         */
        @Override
        public String generateSnippet(String noteGuid, boolean isLinked) {
            return generateSnippet(isLinked ? EvernoteContract.LinkedNotes.CONTENT_URI
                    : EvernoteContract.Notes.CONTENT_URI_ACTIVE, noteGuid, true);
        }

        /**
         * Lists active notes whose state_mask equals 8 exactly, so a note with any other bit also
         * set is not returned. The boolean selects linked_notes.
         */
        @Override
        public List<String> getAllNoteGuidsExceedingQuota(boolean isLinked) {
            if (isLinked) {
                return ENQueryBuilder
                        .db("linked_notes")
                        .projection("guid")
                        .selection("state_mask = ? AND is_active = 1")
                        .selectionArgs(String.valueOf(8))
                        .fetch(mAccount)
                        .toList(Converter.STRING);
            } else {
                return ENQueryBuilder
                        .db("notes")
                        .projection("guid")
                        .selection("state_mask = ? AND is_active = 1")
                        .selectionArgs(String.valueOf(8))
                        .fetch(mAccount)
                        .toList(Converter.STRING);
            }
        }

        @Override
        public int getBusinessId(String noteGuid) {
            try {
                // The join reaches business_id through the note's linked notebook, so personal
                // notes find no row and get -1.
                int businessId = ENQueryBuilder
                        .db("linked_notes join remote_notebooks on remote_notebooks.guid=linked_notes.linked_notebook_guid")
                        .projection("remote_notebooks.business_id")
                        .select("linked_notes.guid", noteGuid)
                        .fetch(mAccount)
                        .toValue(Converter.INT).orElse(-1);
                // The -1 fallback is logged too, which shows when a guid had no linked notebook.
                LOGGER.debug("getBusinessId for guid " + noteGuid + " = " + businessId);
                return businessId;
            } catch (Exception e) {
                LOGGER.error("Failed to fetch business id for " + noteGuid, e);
                return -1;
            }
        }

        @Override
        public String getConflictNoteGuid(String noteGuid, boolean isLinked) {
            if (noteGuid == null) {
                return null;
            }
            try {
                ENQueryBuilder.ENDB query = ENQueryBuilder.db();
                if (!isLinked) {
                    query.source("notes").projection("conflict_guid").select("guid", noteGuid);
                } else {
                    query.source("linked_notes").projection("conflict_guid").select("guid", noteGuid);
                }
                // Null when the row is missing; any error also gives null through the catch.
                return query.fetch(mAccount).toValue(Converter.STRING).orNull();
            } catch (Throwable e) {
                LOGGER.error("getConflictNoteGuid()", e);
                return null;
            }
        }

        /**
         * Reads content_class from the table chosen by the flag; null when the note row is
         * missing. Database errors propagate to the caller, and the cursor is closed either way.
         */
        @Override
        public String getContentClass(String guid, boolean isLinkedNote) throws Exception {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = null;
            try {
                if (isLinkedNote) {
                    cursor = db.query("linked_notes", new String[]{"content_class"}, "guid=?", new String[]{guid}, null,
                            null, null);
                } else {
                    cursor = db.query("notes", new String[]{"content_class"}, "guid=?", new String[]{guid}, null, null,
                            null);

                }
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return null;
        }

        @Override
        public String getContentClassAppData(String noteGuid, boolean isLinkedNote) throws Exception {
            // Without a content class there is no key to look up, so the app data is not read at
            // all.
            final String contentClass = getContentClass(noteGuid, isLinkedNote);
            if (TextUtils.isEmpty(contentClass)) {
                return null;
            }

            final Map<String, String> appData = getAppData(noteGuid, isLinkedNote);
            if (appData == null) {
                return null;
            }

            // The app data entry is keyed by the note's own content class string. Example:
            // content_class X with app data {X: payload} returns payload; a note without an X
            // entry returns null.
            return appData.get(contentClass);
        }

        /**
         * Reads the stored content_hash blob from the chosen table. A missing note row gives an
         * empty array rather than null.
         */
        @Override
        public byte[] getContentHash(String noteGuid, boolean isLinkedNote) throws Exception {
            final SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = null;
            try {
                if (!isLinkedNote) {
                    cursor = db.query("notes", new String[]{"content_hash"}, "guid=?", new String[]{noteGuid}, null,
                            null, null);
                } else {
                    cursor = db.query("linked_notes", new String[]{"content_hash"}, "guid=?", new String[]{noteGuid},
                            null, null, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getBlob(cursor.getColumnIndex("content_hash"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return new byte[0];
        }

        /**
         * Returns the created column from the chosen table; 0 when the row is missing or on any
         * error.
         */
        @Override
        public long getCreated(String noteGuid, boolean isLinkedNote) {
            long result = 0;
            try {
                final SQLiteDatabase db = getWritableDatabase();
                Cursor cursor = null;
                if (!isLinkedNote) {
                    cursor = db.query("notes", new String[]{"created"}, "guid=?", new String[]{noteGuid}, null, null,
                            null);
                } else {
                    cursor = db.query("linked_notes", new String[]{"created"}, "guid=?", new String[]{noteGuid}, null,
                            null, null);
                }
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            result = cursor.getLong(0);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Throwable t) {
                LOGGER.error("getCreated()", t);
            }

            return result;
        }

        @Override
        public int getCurrentUsn(String noteGuid) {
            // The personal lookup returns -1 for a missing row or an error, and only then is
            // linked_notes tried.
            int usn = getCurrentUsn(noteGuid, false);
            if (usn == -1) {
                usn = getCurrentUsn(noteGuid, true);
            }
            return usn;
        }

        /**
         * Every database accessor here goes through the account's helper, so all raw queries hit
         * that account's database.
         */
        public final SQLiteOpenHelper getDatabaseHelper() throws Exception {
            return mAccount.getDatabaseHelper();
        }

        @Override
        public int getDeletedNoteCount(boolean trash) {
            int result = 0;
            NotesFilter filter = new NotesFilter(mAccount);
            // The filter type is 15 or 14 depending on the flag; the helper below counts whatever
            // that filter matches.
            filter.setFilter(trash ? 15 : 14, null, null);
            NotesHelper notesHelper = new NotesHelper(mAccount, 1, NotesHelper.Sort.BY_DATE_CREATED_19,
                    filter, true);
            // A chunk size of 1 is enough because only getCount is read; a failed list creation
            // leaves the result at 0.
            if (notesHelper.createChunkedList(1)) {
                result = notesHelper.getCount();
            }
            // The helper is cleaned after either outcome of createChunkedList.
            notesHelper.clean();
            return result;
        }

        /**
         * Takes the largest created value across both notes and linked_notes for the content
         * class, using UNION ALL inside a subquery. 0 is returned when the query fails.
         */
        @Override
        public long getLatestContentClassCreationDate(@NonNull ContentClass contentClass) {
            Cursor cursor = null;
            try {
                cursor = getWritableDatabase().rawQuery(
                        "SELECT max(created_new) from("
                                + "SELECT created AS created_new FROM notes WHERE content_class = ? "
                                + "UNION ALL " +
                                "SELECT created AS created_new FROM linked_notes WHERE content_class = ? )",
                        new String[]{contentClass.toString(), contentClass.toString()});

                // An aggregate query returns one row even when no note matched, in which case that
                // row holds NULL.
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }

                return 0;
            } catch (Exception e) {
                LOGGER.error("Failed to get last creation date for a content class");
                return 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Builds a new-thread message composer intent with the note attached. The second parameter
         * is used as the attachment title, the third as the note guid and the last as the notebook
         * guid; fragment id 3825 and the tab and full-screen flags are fixed.
         */
        @Override
        public Intent getLaunchMessageComposerIntent(Context context, String displayTitle, String noteGuid, boolean isLinkedNote,
                                                     String notebookGuid) {
            return new MessageComposerIntent.MessageComposerIntentBuilder(context)
                    .setIsNewThread(true)
                    .setAttachmentType(MessageAttachmentType.NOTE.getValue())
                    .setNoteGuid(noteGuid)
                    .setNotebookGuid(notebookGuid)
                    .setAttachmentTitle(displayTitle)
                    .setIsLinked(isLinkedNote)
                    .setForceDisableTabMode(true)
                    .setOpenNotesInFullScreen(true)
                    .setFragmentId(3825)
                    .build();
        }

        /**
         * Returns the linked notebook guid holding the note; null for a personal note or on error.
         * isLinkedNote depends on this.
         */
        @Override
        public String getLinkedNotebookGuidForNote(String noteGuid) {

            try {
                return ENQueryBuilder.db("linked_notes")
                        .projection("linked_notebook_guid")
                        .select("guid", noteGuid)
                        .fetch(mAccount)
                        .toValue(Converter.STRING)
                        .orNull();
            } catch (Throwable t) {
                LOGGER.error("getLinkedNotebookGuidForNote()", t);
                return null;
            }
        }

        /**
         * Reverse lookup: the remote_notebooks row whose notebook_guid matches; null when the
         * notebook is not linked or on error.
         */
        @Override
        public String getLinkedNotebookGuidForNotebook(String notebookGuid) {
            try {
                return ENQueryBuilder.db("remote_notebooks")
                        .projection("guid")
                        .select("notebook_guid", notebookGuid)
                        .fetch(mAccount)
                        .toValue(Converter.STRING)
                        .orNull();
            } catch (Throwable t) {
                LOGGER.error("getLinkedNotebookGuidForNotebook()", t);
                return null;
            }
        }

        /**
         * Flattens getRecipientsOfNote into one list, resolved recipients first and then
         * unresolved ones; order within each part follows HashMap iteration.
         */
        @Override
        public List<NotesHelper.SingleNoteShareRecipient> getListOfRecipientsOfNote(String noteGuid) {
            GetRecipientsOfNoteResult resultMaps = getRecipientsOfNote(noteGuid);
            int listSize = resultMaps.getRecipientsResolvedByUserId().size()
                    + resultMaps.getUnresolvedRecipients().size();
            List<NotesHelper.SingleNoteShareRecipient> result = new ArrayList<>(listSize);
            result.addAll(resultMaps.getRecipientsResolvedByUserId().values());
            result.addAll(resultMaps.getUnresolvedRecipients().values());
            return result;
        }

        /**
         * Builds a WHERE fragment that requires the note to carry every tag in a comma-separated
         * list, one EXISTS subquery per tag joined by AND. The fragment names the notes or
         * linked_notes table directly, so the enclosing query must use that table name. Example:
         * 'a,b' for personal notes gives EXISTS (SELECT * FROM note_tag AS nt WHERE
         * nt.note_guid=notes.guid AND nt.tag_guid='a') AND EXISTS (same for 'b').
         */
        @Override
        public String getMultiTagWhereClause(String tagGuids, boolean isLinked) {
            String tagGuidsClause = "";
            String notesTable = "notes";
            String noteTagTable = "note_tag";
            if (isLinked) {
                notesTable = "linked_notes";
                noteTagTable = "linked_note_tag";
            }
            StringBuilder sb = new StringBuilder();
            // Parts are used as split, with no trimming, so 'a, b' looks for the tag guid ' b'.
            String[] split = tagGuids.split(",");
            boolean first = true;
            if (split.length > 0) {
                for (String tagGuid : split) {
                    if (!first) {
                        sb.append(" AND ");
                    }
                    // quotes are doubled so a guid cannot end the SQL string literal
                    sb.append("EXISTS (").append("SELECT * ").append("FROM ").append(noteTagTable).append(" AS nt ").append("WHERE nt.").append("note_guid").append("=").append(notesTable).append(".").append("guid").append(" AND nt.").append("tag_guid").append("='").append(tagGuid.replace("'", "''")).append("'").append(")");
                    // After the first clause, each following clause is preceded by AND.
                    first = false;
                }
                tagGuidsClause = sb.toString();
            }
            return tagGuidsClause;
        }

        /**
         * Reads the same created column as getCreated, through ENQueryBuilder; 0 for a null guid,
         * a missing row or any error.
         */
        @Override
        public long getNoteCreationDate(String noteGuid, boolean isLinkedNote) {
            try {
                if (noteGuid == null)
                    return 0;

                final ENQueryBuilder.ENDB select = ENQueryBuilder.db();

                if (!isLinkedNote) {
                    select.source("notes")
                            .projection("created")
                            .select("guid", noteGuid);
                } else {
                    select.source("linked_notes")
                            .projection("created")
                            .select("guid", noteGuid);
                }

                return select.fetch(mAccount)
                        .toValue(Converter.LONG)
                        .orElse(0L);

            } catch (Throwable t) {
                LOGGER.error("Failed to get note creation date", t);
                return 0;
            }
        }

        /**
         * One-line text for logs. Example: order:1, emphasized:null, notebookGuid:nb1,
         * timezone:null, tagGuids:null, words:cats. The filter is dereferenced, so it must not be
         * null.
         */
        @Override
        public String getNoteFilterPrintableString(NoteFilter filter) {
            return StringUtils.implode(", ",
                    "order:" + filter.getOrder(),
                    "emphasized:" + filter.getEmphasized(),
                    "notebookGuid:" + filter.getNotebookGuid(),
                    "timezone:" + filter.getTimeZone(),
                    "tagGuids:" + filter.getTagGuids(),
                    "words:" + filter.getWords());
        }

        @Override
        public Single<String> getNoteLink(final String guid) {
            return Single.fromCallable(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // The linked notebook lookup and the link building both run inside the
                    // callable, on whatever thread subscribes; for linked notes this includes the
                    // synchronous task in getNoteLink.
                    return getNoteLink(guid, getLinkedNotebookGuidForNote(guid));
                }
            });
        }

        /**
         * Reads the integer note_restrictions column through the note's own content URI and
         * converts it with NoteRestrictionsUtil. Returns null for a null guid or a missing row.
         */
        @Override
        public NoteRestrictions getNoteRestrictions(String noteGuid, boolean isLinked) throws Exception {
            if (noteGuid == null) {
                return null;
            }

            if (!isLinked) {
                Cursor cursor = null;
                try {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.Notes.getContentUri(noteGuid),
                            new String[]{"note_restrictions"}, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {

                        // The stored integer is decoded into a NoteRestrictions object; callers
                        // get the object, not the bits.
                        return NoteRestrictionsUtil.getNoteRestrictions(cursor.getInt(0));
                    }

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                Cursor cursor = null;
                try {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedNotes.getContentUri(noteGuid),
                            new String[]{"note_restrictions"}, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {

                        return NoteRestrictionsUtil.getNoteRestrictions(cursor.getInt(0));
                    }

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
            return null;
        }

        /**
         * Returns highest_service_level. A missing row, a NULL column and a failed query all give
         * null, so null, not 0, marks an unknown level.
         */
        @Override
        public Integer getNoteServiceLevelByGuid(String guid, boolean isLinked) {
            Cursor cursor = null;
            Integer serviceLevel = null;
            try {
                if (isLinked) {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedNotes.CONTENT_URI, new String[]{"highest_service_level"}, DatabaseTables.LinkedNotesTable.guid() + "=?", new String[]{guid}, null);
                } else {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.Notes.CONTENT_URI, new String[]{"highest_service_level"}, DatabaseTables.NotesTable.guid() + "=?", new String[]{guid}, null);
                }
                // On a fresh cursor moveToNext lands on the first row, and isNull keeps a NULL
                // column from being read as a number.
                if (cursor != null && cursor.moveToNext() && !cursor.isNull(0)) {
                    serviceLevel = cursor.getInt(0);
                }
            } catch (Exception e) {
                // errors are ignored; whatever was read so far is returned
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return serviceLevel;
        }

        /**
         * A null notebook guid makes getNoteShareTypes look the notebook up from the note itself.
         */
        @Override
        public Set<NotesHelper.ShareType> getNoteShareTypes(String noteGuid, boolean isLinked) {
            return getNoteShareTypes(noteGuid, null, isLinked);
        }

        /**
         * Reads size through the allnotes URI, the same URI expungeNote deletes through. Returns
         * -1 for an empty guid or a missing row.
         */
        @Override
        public long getNoteSize(String guid) {
            if (TextUtils.isEmpty(guid)) {
                return -1;
            }

            return ENQueryBuilder.qh(
                    Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "allnotes"))
                    .projection("size")
                    .select("guid", guid)
                    .fetch(mAccount)
                    .toValue(Converter.LONG)
                    .orElse(-1L);
        }

        /**
         * Returns the source column from the chosen table; null for a null guid, a missing row or
         * any error.
         */
        @Override
        public String getNoteSourceByGuid(String guid, boolean isLinked) {
            try {
                final SQLiteDatabase db = getReadableDatabase();
                if (guid == null) {
                    return null;
                }
                Cursor cursor = null;
                if (!isLinked) {
                    cursor = db.query("notes", new String[]{"source"}, "guid=?", new String[]{guid}, null, null, null);
                } else {
                    cursor = db.query("linked_notes", new String[]{"source"}, "guid=?", new String[]{guid}, null, null,
                            null);
                }
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            return cursor.getString(0);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Throwable t) {
                LOGGER.error("getNotebookGuidForNote()", t);
            }

            return null;
        }

        /**
         * Returns 0 when the note is missing or the query failed, which a caller cannot tell apart
         * from an empty mask; the five-argument setNoteStateMask uses the Optional form to skip
         * missing notes.
         */
        @Override
        public int getNoteStateMask(String noteGuid, boolean isLinked) {
            return getNoteStateMaskInternal(noteGuid, isLinked).orElse(0);
        }

        /**
         * Empty Optional on a missing row or an error.
         */
        public final Optional<Integer> getNoteStateMaskInternal(String noteGuid, boolean isLinked) {
            try {
                return ENQueryBuilder.db(isLinked ? "linked_notes" : "notes")
                        .projection("state_mask")
                        .select("guid", noteGuid)
                        .fetch(mAccount).toValue(Converter.INT);
            } catch (Exception e) {
                LOGGER.error("getNoteStateMaskInternal()", e);
            }
            return Optional.empty();
        }

        /**
         * Personal tags come from the note's tags sub-URI and linked tags from the linked note-tag
         * table. Returns null, not an empty list, when the note has no tags or no cursor.
         */
        @Override
        public List<String> getNoteTagGuids(String noteGuid, boolean isLinked) {

            Cursor cursor = null;
            List<String> result = null;
            try {
                if (isLinked) {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedNoteTags.CONTENT_URI,
                            new String[]{"tag_guid"}, "note_guid=?",
                            new String[]{noteGuid}, null);
                } else {
                    // Only the personal branch uses the active-notes URI, and it selects the tag
                    // guid column.
                    cursor = mAccount.getQueryHelper().query(
                            Uri.withAppendedPath(EvernoteContract.Notes.CONTENT_URI_ACTIVE, noteGuid + "/tags"),
                            new String[]{"guid"}, null, null, null);
                }
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        result = new ArrayList<String>();
                        while (!cursor.isAfterLast()) {
                            result.add(cursor.getString(0));
                            cursor.moveToNext();
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }


        /**
         * Returns the title from the chosen table; null when the row is missing or on error.
         */
        @Override
        public String getNoteTitle(String guid, boolean isLinked) {
            try {
                if (isLinked) {
                    return ENQueryBuilder.db("linked_notes")
                            .projection("title")
                            .select("guid", guid)
                            .fetch(mAccount)
                            .toValue(Converter.STRING)
                            .orNull();

                } else {
                    return ENQueryBuilder.db("notes")
                            .projection("title")
                            .select("guid", guid)
                            .fetch(mAccount)
                            .toValue(Converter.STRING)
                            .orNull();
                }
            } catch (Throwable t) {
                LOGGER.error("getLinkedNotebookGuidForNotebook()", t);
                return null;
            }

        }

        /**
         * Classifies the note by three checks in order, returning on the first hit. A linked_notes
         * row gives BUSINESS when its remote notebook's business id is the user's business, else
         * LINKED. A co_space owned by another user gives COOPERATION_SPACE_SHARE_NOTE. A personal
         * row gives SINGLE when restrictions are set, PUBLIC_SHARE when a public URL exists, else
         * PERSONAL. No match gives UNKNOWN.
         */
        @Override
        @NonNull
        public NotesHelper.NoteType getNoteType(String noteGuid) throws Exception {
            // checking the note is linked
            {
                final String table = "linked_notes AS notes "
                        + " LEFT JOIN remote_notebooks AS notebooks "
                        + " ON notes.linked_notebook_guid=notebooks.guid";
                Cursor cursor = null;
                try {
                    // The LEFT JOIN keeps a linked note even when its remote notebook row is
                    // missing, so the linked check still returns.
                    cursor = getReadableDatabase().query(table, new String[]{"notebooks.business_id"},
                            "notes.guid=?", new String[]{noteGuid}, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        // Business membership is judged by the account info's business id, so
                        // another company's business notebook is reported as LINKED.
                        return mAccountInfo.isUserBusinessId(cursor.getInt(0)) ? NotesHelper.NoteType.BUSINESS :
                                NotesHelper.NoteType.LINKED;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // checking the note is in a cooperation space owned by another user
            {
                final String query = "SELECT co_space.shardId " +
                        "FROM co_space " +
                        "JOIN co_space_note ON co_space.guid=co_space_note.space_id " +
                        "WHERE co_space_note.guid=? AND co_space.owner_user_id!=?;";
                Cursor cursor = null;
                try {
                    // The second argument excludes spaces owned by the current user, so notes in
                    // one's own space fall through to the personal check.
                    cursor = getReadableDatabase().rawQuery(query, new String[]{noteGuid, String.valueOf(mAccount.getUserId())});

                    if (cursor != null && cursor.moveToFirst()) {
                        return NotesHelper.NoteType.COOPERATION_SPACE_SHARE_NOTE;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // checking the personal note's restrictions and public share
            {

                Cursor cursor = null;
                try {
                    cursor = getReadableDatabase().query("notes", new String[]{"note_restrictions"},
                            "guid=?", new String[]{noteGuid}, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {

                        // The public URL is only looked up for notes without restrictions; a
                        // restricted note is SINGLE even if it also has a public link.
                        return NoteRestrictionsUtil.isSetNoteRestrictions(cursor.getInt(0)) ? NotesHelper.NoteType.SINGLE :
                                mAccount.singleNoteShareClient().getPublicNoteUrl(noteGuid) != null ?
                                        NotesHelper.NoteType.PUBLIC_SHARE : NotesHelper.NoteType.PERSONAL;
                    }

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return NotesHelper.NoteType.UNKNOWN;
        }

        /**
         * Returns last_viewed from the chosen table, with stored values of 0 or less mapped to -1.
         * A missing row or an error, which is reported, also gives -1.
         */
        @Override
        public long getNoteViewTime(final String noteGuid, final boolean isLinkedNote) {
            try {
                final SQLiteDatabase db = getWritableDatabase();
                Cursor cursor;
                if (!isLinkedNote) {
                    cursor = db.query("notes", new String[] { "last_viewed" }, "guid=?",
                            new String[] { noteGuid }, null, null, null);
                } else {
                    cursor = db.query("linked_notes", new String[] { "last_viewed" },
                            "guid=?", new String[] { noteGuid }, null, null, null);
                }

                try {
                    if ((cursor != null) && cursor.moveToFirst()) {
                        final long lastViewed = cursor.getLong(0);
                        // Example: last_viewed 0 gives -1, while 1700 stays 1700.
                        return lastViewed > 0 ? lastViewed : -1;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (final Exception e) {
                SystemUtils.reportException(e);
            }
            return -1;
        }

        /**
         * Returns the notebook_guid column from the chosen table; null for a null guid, a missing
         * row or any error.
         */
        @Override
        public String getNotebookGuidForNote(final String noteGuid, final boolean isLinkedNote) {
            try {
                final SQLiteDatabase db = getWritableDatabase();

                if (noteGuid == null) {
                    return null;
                }

                Cursor cursor;
                if (!isLinkedNote) {
                    cursor = db.query("notes", new String[] { "notebook_guid" }, "guid=?",
                            new String[] { noteGuid }, null, null, null);
                } else {
                    cursor = db.query("linked_notes", new String[] { "notebook_guid" },
                            "guid=?", new String[] { noteGuid }, null, null, null);
                }

                try {
                    if ((cursor != null) && cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (final Throwable e) {
                LOGGER.error("getNotebookGuidForNote()", e);
            }
            return null;
        }

        /**
         * Joins the note to its notebook, through remote_notebooks for linked notes, and returns
         * that notebook's usn. A missing note row throws IllegalStateException, so unlike most
         * getters here there is no sentinel value.
         */
        @Override
        public int getNotebookUsn(final String noteGuid, final boolean isLinkedNote) throws Exception {

            Cursor cursor = null;
            try {
                if (isLinkedNote) {
                    // The LEFT JOIN still returns a row for a note whose notebook row is missing.
                    cursor = getReadableDatabase().query(
                            "linked_notes AS notes  LEFT JOIN remote_notebooks AS notebooks  ON notes.linked_notebook_guid=notebooks.guid",
                            new String[] { "notebooks.usn" }, "notes.guid=?",
                            new String[] { noteGuid }, null, null, null);

                    try {
                        if ((cursor != null) && cursor.moveToFirst()) {
                            return cursor.getInt(0);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    cursor = getReadableDatabase().query(
                            "notes AS notes  LEFT JOIN notebooks AS notebooks  ON notes.notebook_guid=notebooks.guid",
                            new String[] { "notebooks.usn" }, "notes.guid=?",
                            new String[] { noteGuid }, null, null, null);
                    try {
                        if ((cursor != null) && cursor.moveToFirst()) {
                            return cursor.getInt(0);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                // Reached only when neither branch found the note row.
                throw new IllegalStateException("not found");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Returns guids of notes with the given source, newest created first. Errors are reported
         * and give an empty list.
         */
        @Override
        public List<String> getNotesOfSource(final String source, final boolean isLinkedNote,
                                             final int limit) {
            try {
                final SQLiteDatabase db = getWritableDatabase();
                Cursor cursor;
                // Example: limit 5 becomes LIMIT 5; a limit of 0 or less passes null, which means
                // no LIMIT clause.
                String limitStr = limit > 0 ? Integer.toString(limit) : null;
                if (!isLinkedNote) {
                    cursor = db.query("notes", new String[] { "guid" }, "source=?",
                            new String[] { source }, null, null, "created DESC", limitStr);
                } else {
                    cursor = db.query("linked_notes", new String[] { "guid" }, "source=?",
                            new String[] { source }, null, null, "created DESC", limitStr);
                }
                if (cursor != null) {
                    try {
                        // The list is sized from the row count up front.
                        final ArrayList<String> paths = new ArrayList<String>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final String path = cursor.getString(0);
                            paths.add(path);
                        }
                        return paths;
                    } finally {
                        cursor.close();
                    }
                }
            } catch (final Exception e) {
                SystemUtils.reportException(e);
            }
            return Collections.emptyList();
        }

        /**
         * Read-only handle from the same account helper as getWritableDatabase.
         */
        public final SQLiteDatabase getReadableDatabase() throws Exception {
            return getDatabaseHelper().getReadableDatabase();
        }


        /**
         * Reads the note's shared_notes rows joined to identities and sorts them into two maps:
         * recipients with a positive identities.user_id, keyed by that user id, and the rest,
         * keyed by identity id. Failures are logged and whatever was collected is returned, so the
         * result is never null.
         */
        @SuppressLint("UseSparseArrays")
        @NonNull
        @Override
        public GetRecipientsOfNoteResult getRecipientsOfNote(final String guid) {
            final ShareUtils shareUtil = new ShareUtils();
			final HashMap<Integer, NotesHelper.SingleNoteShareRecipient> resolvedRecipientMap = new HashMap<>();
			final HashMap<Long, NotesHelper.SingleNoteShareRecipient> unresolvedRecipientMap = new HashMap<>();
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
            } catch (Exception e) {
                LOGGER.error("Failed to get database", e);
				return new GetRecipientsOfNoteResult(resolvedRecipientMap, unresolvedRecipientMap);
            }

            // The first argument makes the query DISTINCT, dropping duplicate joined rows. Columns
            // are read by position below, so their order here must not change.
            final String query = SQLiteQueryBuilder.buildQueryString(true,
                    "shared_notes LEFT JOIN identities ON shared_notes.recipient_identity=identities.identity_id",
                    new String[]{
                            "shared_notes.user_id",
                            "contact_type",
                            "contact_id",
                            "identities.user_id",
                            "photo_url",
                            "name",
                            "same_business",
                            "privilege",
                            "identity_id",
                            "recipient_identity"
                    },
                    "shared_notes.note_guid=? ",
                    null,
                    null,
                    null,
                    null);

            Cursor cursor = null;

            try {
                // The note guid is bound as an argument rather than placed in the SQL text.
                cursor = db.rawQuery(query, new String[]{guid});
                LOGGER.debug("ANDROID-1356,get note share db:" + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        // Index 3 is identities.user_id, the recipient, not the sharer's
                        // shared_notes.user_id at index 0.
                        int userId = cursor.getInt(3);
                        final Contact simplePublicContact = new Contact();
                        simplePublicContact.setType(ContactType.findByValue(cursor.getInt(1)));
                        simplePublicContact.setId(cursor.getString(2));
                        simplePublicContact.setPhotoUrl(cursor.getString(4));
                        simplePublicContact.setName(cursor.getString(5));
                        NotesHelper.SingleNoteShareRecipient singleNoteShareRecipient = new NotesHelper.SingleNoteShareRecipient(simplePublicContact);
                        singleNoteShareRecipient.sameBusiness = (cursor.getInt(6) > 0);
                        singleNoteShareRecipient.userId = userId;
                        singleNoteShareRecipient.sharePrivilege = cursor.getInt(7);
                        singleNoteShareRecipient.identityId = cursor.getInt(8);
                        // When identity_id reads as 0, the recipient_identity stored in
                        // shared_notes is used instead.
                        if (singleNoteShareRecipient.identityId == 0) {
                            singleNoteShareRecipient.identityId = cursor.getInt(9);
                        }
                        // A positive user id means the recipient resolved to a known user;
                        // anything else goes to the unresolved map.
                        if (userId > 0) {
                            // For multiple contact emails of resolved recipient, the one with highest priority will be shown.
                            NotesHelper.SingleNoteShareRecipient existedRecipient = resolvedRecipientMap.get(userId);
                            if (existedRecipient == null) {
                                resolvedRecipientMap.put(userId, singleNoteShareRecipient);
                            } else {
                                ContactType existedContactType = existedRecipient.contact.getType();
                                // The existing entry is replaced only when getPreferredContactType
                                // picks the new row's type; with equal types the first row read is
                                // kept.
                                ContactType highestPriorityContactType = shareUtil.getPreferredContactType(existedContactType, simplePublicContact.getType());
                                if (highestPriorityContactType != existedContactType) {
                                    resolvedRecipientMap.put(userId, singleNoteShareRecipient);
                                }
                            }
                        } else {
                            // Unresolved recipients with the same identity id overwrite one
                            // another, and the last row read wins.
                            unresolvedRecipientMap.put(singleNoteShareRecipient.identityId, singleNoteShareRecipient);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (final Exception e) {
                LOGGER.error("error getting single shared note shared with", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            LOGGER.debug("ANDROID-1356,get note share db,resolved count is:" + resolvedRecipientMap.size() + " unresolved count is:" + unresolvedRecipientMap.size());
            return new GetRecipientsOfNoteResult(resolvedRecipientMap, unresolvedRecipientMap);
        }




        /**
         * Returns the guids of the note's resources. The linked branch filters on note_guid only;
         * the personal branch swallows query errors and returns whatever it had read.
         */
        @Override
        public List<String> getResGuids(String noteGuid, boolean isLinkedNote){
            if ( isLinkedNote ) {
                return ENQueryBuilder.qh(EvernoteContract.LinkedResources.CONTENT_URI)
                        .projection("guid")
                        .select("note_guid", noteGuid)
                        .fetch(mAccount)
                        .toList(Converter.STRING);
            } else {
                 Cursor cursor = null;
                final ArrayList<String> platformResGuids = new ArrayList<String>();
                try {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, new String[] { "guid" },
                            "note_guid=?", new String[] { noteGuid }, null);

                    // No cursor or no rows returns the still-empty list before the loop.
                    if (cursor == null || !cursor.moveToFirst()) {
                        return platformResGuids;
                    }
                    do {
                        platformResGuids.add(cursor.getString(0));
                    } while (cursor.moveToNext());

                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }


                return platformResGuids;
            }
        }

        /**
         * Same shape as getResGuids, returning each resource's length instead of its guid.
         */
        @NonNull
        @Override
        public List<Long> getResSizes(String noteGuid, boolean isLinkedNote) {
            if (isLinkedNote) {
                return ENQueryBuilder.qh(EvernoteContract.LinkedResources.CONTENT_URI)
                        .projection("length")
                        .select("note_guid", noteGuid)
                        .fetch(mAccount)
                        .toList(Converter.LONG);
            } else {
                Cursor cursor = null;
                final ArrayList<Long> resSizes = new ArrayList<Long>();
                try {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, new String[]{"length"},
                            "note_guid=?", new String[]{noteGuid}, null);

                    if (cursor == null || !cursor.moveToFirst()) {
                        return resSizes;
                    }
                    do {
                        resSizes.add(cursor.getLong(0));
                    } while (cursor.moveToNext());

                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return resSizes;
            }

        }

        /**
         * Builds one resource data URI per resource of the note, ordered by ascending timestamp,
         * from the user id, the linked flag, the note guid and the hex form of the resource hash.
         * The guid is first passed through getUpdatedGuid, and the returned guid is used for both
         * the query and the URIs.
         */
        @Override
        public ArrayList<Uri> getResourceHashUris(final String noteGuid, final boolean isLinkedNote) {
            Cursor cursor = null;
            final int userId = mAccountInfo.getUserId();
            // A differing guid is logged at info level so the mapping shows in logs.
            String newGuid = EvernoteService.getUpdatedGuid(mAccount, noteGuid, 0);


            if (!TextUtils.equals(newGuid, noteGuid)) {
                LOGGER.info("taking newGuid=" + newGuid);
            }

            final Uri contentUri = isLinkedNote ? EvernoteContract.LinkedResources.CONTENT_URI : EvernoteContract.Resources.CONTENT_URI;
            final ArrayList<Uri> imageHashUris = new ArrayList<Uri>();
            final long current = System.currentTimeMillis();
            try {
                // The guid is put into the selection text itself, so it is escaped with
                // sqlEscapeString instead of being bound.
                cursor = mAccount.getQueryHelper().query(contentUri,
                        new String[] { "hash", "mime" }, "note_guid=" + DatabaseUtils.sqlEscapeString(newGuid),
                        null, "timestamp ASC ");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            // The hash blob is hex-encoded to form the last part of each URI.
                            imageHashUris.add(EvernoteContract.ResourceDataUris.data(userId, isLinkedNote, newGuid,
                                    EDAMUtil.bytesToHex(cursor.getBlob(0))));
                            cursor.moveToNext();
                        }
                    } else {
                        LOGGER.error("getImageHashUris()::res not found:" + newGuid);
                    }
                }
            } catch (final Exception e) {
                LOGGER.error("getImageHashUris()::error=", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                LOGGER.debug("getImageHashUris()::took" + (System.currentTimeMillis() - current) + "ms");
            }
            // Errors are logged and leave the list partial or empty; it is never null.
            return imageHashUris;
        }

        /**
         * The second parameter is stored as the NOTE_TITLE extra and the third as the GUID extra
         * on the EmailActivity intent.
         */
        @Override
        public Intent getShareViaEmailIntent(final Context context, final String title, final String guid,
                                             final boolean isLinked, final String linkedNotebookGuid) {
            final Intent intent = getShareViaEmailIntentShared(context, isLinked, linkedNotebookGuid);
            intent.putExtra("NOTE_TITLE", title);
            intent.putExtra("GUID", guid);
            return intent;
        }

        /**
         * Base intent shared by both share-by-email methods; the LINKED extra is set only for
         * linked notes.
         */
        public final Intent getShareViaEmailIntentShared(final Context context, final boolean isLinked,
                                                         final String linkedNotebookGuid) {
            final Intent intent = new Intent(context, EmailActivity.class);
            if (isLinked) {
                intent.putExtra("LINKED", linkedNotebookGuid);
            }
            return intent;
        }

        /**
         * Reads the snippets table, then downloads, then reads the table once more. The last read
         * is needed because downloadSnippet returns null after a full content download even when
         * that download succeeded.
         */
        @Override
        public String getSnippet(String noteGuid) {
            String snippet = queryForSnippet(noteGuid);
            if (snippet != null) {
                return snippet;
            }
            snippet = downloadSnippet(noteGuid);
            if (snippet != null) {
                return snippet;
            }
            return queryForSnippet(noteGuid);
        }

        /**
         * Blocks until the co-space helper emits; an empty stream yields the pair (0, "").
         */
        @Override
        public Pair<Integer, String> getSpaceRoleInfoByNoteGuid(String noteGuid) {
            CoSpaceNoteHelper noteHelper = new CoSpaceNoteHelper();
            return noteHelper.getRoleInfoInSpaceByNoteId(noteGuid).blockingSingle(new Pair<>(0, ""));
        }

        /**
         * Tag names separated by single spaces.
         */
        @Override
        public @Nullable StringBuilder getTags(final String noteGuid, final boolean isLinkedNote) {
            return getTagsAsString(noteGuid, " ", isLinkedNote);
        }

        /**
         * Appends each tag name followed by the separator, then removes the final separator.
         * Example: tags a and b with ", " build "a, b, " and return "a, b". Returns an empty
         * builder, not null, when there are no tags or the query fails.
         */
        @Override
        public @Nullable StringBuilder getTagsAsString(String noteGUID, String separator,
                                                       boolean isLinkedNote) {
            final Uri tagsForNoteUri = (isLinkedNote ? EvernoteContract.LinkedNotes.CONTENT_URI
                    : EvernoteContract.Notes.CONTENT_URI_ACTIVE).buildUpon().appendEncodedPath(noteGUID)
                    .appendPath("tags").build();
            StringBuilder tags = new StringBuilder("");
            Cursor cursor = null;
            try {
                cursor = mAccount.getQueryHelper().query(tagsForNoteUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String tag = cursor.getString(cursor.getColumnIndex("name"));
                        tags.append(tag);
                        tags.append(separator);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                LOGGER.error("getTags()::error=" + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Example: one tag x with separator " " gives "x " of length 2 > 1, trimmed to "x".
            if (!TextUtils.isEmpty(tags) && !TextUtils.isEmpty(separator)
                    && tags.length() > separator.length()) {
                tags = new StringBuilder(tags.substring(0, tags.length() - separator.length()));
            }
            return tags;
        }

        /**
         * Adds the lengths of the note's resources to its content_length. Only whether
         * linkedNotebookGuid is null matters: non-null selects the linked tables. Example:
         * resources of 100 and 200 bytes with content_length 50 give 350. Returns 0 on error.
         */
        @Override
        public long getTotalNoteSize(final String noteGuid, final String linkedNotebookGuid) {
            long noteWithResSize = 0;
            Cursor c = null;
            try {
                final SQLiteDatabase db = getWritableDatabase();
                try {
                    // Resource lengths are summed row by row before the content length is added.
                    c = linkedNotebookGuid == null ? db.query("resources",
                            new String[] { "length" }, "note_guid=?",
                            new String[] { noteGuid }, null, null, null) : db.query(
                            "linked_resources", new String[] { "length" },
                            "note_guid=?",
                            new String[] { noteGuid }, null, null, null);
                    if ((c != null) && c.moveToFirst()) {
                        do {
                            noteWithResSize += c.getInt(0);
                        } while (c.moveToNext());
                    }
                } finally {
                    if (c != null) {
                        c.close();
                        c = null;
                    }
                }

                try {
                    // A missing note row adds nothing, leaving just the resource total.
                    c = linkedNotebookGuid == null ? db.query("notes",
                            new String[] { "content_length" }, "guid=?",
                            new String[] { noteGuid }, null, null, null)
                            : db.query("linked_notes",
                            new String[] { "content_length" }, "guid=?",
                            new String[] { noteGuid }, null, null, null);
                    if ((c != null) && c.moveToFirst()) {
                        noteWithResSize += c.getInt(0);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                return noteWithResSize;
            } catch (final Exception e) {
                LOGGER.error("getTotalNoteSize()", e);
            }
            return 0;
        }

        /**
         * Counts dirty active personal notes; only when that count is 0 are dirty linked notes
         * counted instead, so the result comes from one table, never a sum. Example: 3 dirty
         * personal and 2 dirty linked give 3; 0 and 2 give 2.
         */
        @Override
        public int getUnSyncedNoteCount() {
            Cursor cursor = null;
            int count = 0;
            try {
                cursor = mAccount.getQueryHelper().query(EvernoteContract.Notes.CONTENT_URI_ACTIVE, null,
                        "dirty = 1", null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getCount();
                }
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                // The linked table is queried only when the personal count is zero.
                if (count == 0) {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedNotes.CONTENT_URI, null,
                            "dirty = 1", null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        count = cursor.getCount();
                    }
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            } catch (final Exception e) {
                LOGGER.error("getUnSyncedNoteCount::error" + e.toString(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
            return count;
        }

    /**
     * Writable handle from the account helper; many of the read-only lookups here also open the
     * database through it.
     */
    public final SQLiteDatabase getWritableDatabase() throws Exception {
      return getDatabaseHelper().getWritableDatabase();
    }

    /**
     * Returns the updated column from the chosen table; 0 when the row is missing or on error.
     */
    @Override
    public long getUpdated(String noteGuid, boolean isSharedWithMe) {
      try {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        if (!isSharedWithMe) {
          cursor = db.query("notes",
              new String[]{"updated"},
              "guid=?",
              new String[]{noteGuid}, null, null, null);
        } else {
          cursor = db.query("linked_notes",
              new String[]{"updated"},
              "guid=?",
              new String[]{noteGuid}, null, null, null);
        }
        if (cursor != null) {
          try {
            if (cursor.moveToFirst()) {
              return cursor.getLong(0);
            }
          } finally {
            cursor.close();
          }
        }
      } catch (Throwable e) {
        LOGGER.error("getUpdated()", e);
      }
      return 0;
    }

    /**
     * Builds a WHERE fragment matching linked notes created by the user; for example, 42 gives
     * linked_notes.creator_id=42.
     */
    @Override
    public String getUserLinkedNotesClause(final int userId) {
      // %d prints the int as digits, so the fragment needs no quoting.
      return String.format("%s.%s=%d",
          "linked_notes",
          "creator_id",
          userId);
    }

    /**
     * Looks up user_info by user id and returns the name, falling back to the email when the name
     * is empty. Null when both are empty, the row is missing or the query fails.
     */
    @Override
    public String getUserName(final int userId) {
      try {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
          cursor = db.query("user_info",
              new String[]{
                  "name",
                  "email",},
              "user_id=?",
              new String[]{String.valueOf(userId)}, null, null, null);
          if (cursor != null) {
            if (cursor.moveToFirst()) {
              String name = cursor.getString(0);
              if (TextUtils.isEmpty(name)) {
                // fall back to the e-mail column when no name is stored
                name = cursor.getString(1);
                if (!TextUtils.isEmpty(name)) {
                  return name;
                }
              } else {
                return name;
              }
            }
          }
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      } catch (Throwable e) {
        LOGGER.error("getUserName()", e);
      }
      return null;
    }

    /**
     * Passes loadAsAlone false and the flag through as loadFullScreen.
     */
    @Override
    public Intent getViewNoteIntent(String noteGuid, boolean sync) {
      return getViewNoteIntent(noteGuid, false, sync);
    }

    /**
     * A positive business id marks a linked note in a business notebook; -1 and 0 both give false.
     */
    @Override
    public boolean isBusiness(String noteGuid) {
      int businessId = getBusinessId(noteGuid);
      return businessId > 0;
    }

    /**
     * Loads every co-space note guid and checks membership, blocking on the helper's stream; an
     * empty stream or list gives false. Each call loads the whole list again.
     */
    @Override
    public boolean isCoSpaceActiveNote(String noteGuid) {
      CoSpaceNoteHelper coSpaceNoteHelper = new CoSpaceNoteHelper();
      List<String> activeNoteGuids = coSpaceNoteHelper.listAllNoteGuids().blockingSingle(Collections.emptyList());
      if (ArraysUtil.isEmpty(activeNoteGuids)) {
        return false;
      }
      return activeNoteGuids.contains(noteGuid);
    }

    @Override
    public boolean isCoSpaceOwnerNote(String noteGuid) {
      CoSpaceNoteHelper coSpaceNoteHelper = new CoSpaceNoteHelper();
      // When the helper's stream is empty the default true is returned, so a note unknown to the
      // helper counts as owned.
      return coSpaceNoteHelper.isSpaceOwner(noteGuid).blockingSingle(true);
    }

    /**
     * Compares only the first path segment of the URI with the first segment of each URI in
     * LinkedNotesHelper.LINKED_CONTENT_URIS; any match counts as linked, whatever follows. A null
     * URI or one without path segments gives false.
     */
    @Override
    public boolean isLinked(Uri contentUri) {
      if (contentUri != null) {
        final List<String> pathSegments = contentUri.getPathSegments();
        if (pathSegments.size() < 1) {
          return false;
        }
        // Base URIs without path segments are skipped rather than treated as matches.
        for (Uri uri : LinkedNotesHelper.LINKED_CONTENT_URIS) {
          final List<String> baseUriPathSegments = uri.getPathSegments();
          if (baseUriPathSegments.size() < 1) {
            continue;
          }
          String baseSegment = baseUriPathSegments.get(0);
          if (baseSegment.equals(pathSegments.get(0))) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * True when a linked_notes row for the guid has a non-empty linked_notebook_guid.
     */
    @Override
    public boolean isLinkedNote(String noteGuid) throws Exception {
      return !TextUtils.isEmpty(getLinkedNotebookGuidForNote(noteGuid));
    }

    /**
     * Reads is_active > 0 from the chosen table, giving false for a missing row. Database errors
     * are rethrown as RuntimeException, and expungeNote and expungeLinkedNote call this before
     * deleting.
     */
    @Override
    public boolean isNoteActive(String noteGuid, boolean isSharedWithMe) {
      try {
        boolean active = false;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        if (!isSharedWithMe) {
          cursor = db.query("notes", new String[]{"is_active"},
              "guid=?", new String[]{noteGuid}, null, null, null);
        } else {
          cursor = db.query("linked_notes", new String[]{"is_active"},
              "guid=?", new String[]{noteGuid}, null, null, null);
        }
        if (cursor != null) {
          try {
            if (cursor.moveToFirst()) {
              active = cursor.getInt(0) > 0;
            }
          } finally {
            cursor.close();
          }
        }
        return active;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    /**
     * Reads the cached column as a boolean, giving false for a missing row; errors become
     * RuntimeException.
     */
    @Override
    public boolean isNoteCached(String noteGuid, boolean isSharedWithMe) {
      try {
        ENQueryBuilder.ENDB query = ENQueryBuilder.db();
        if (!isSharedWithMe) {
          query.source("notes")
              .projection("cached")
              .select("guid", noteGuid);
        } else {
          query.source("linked_notes")
              .projection("cached")
              .select("guid", noteGuid);
        }

        Optional<Boolean> result = query.fetch(mAccount).toValue(Converter.BOOLEAN);
        return result.orElse(false);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    /**
     * A missing note reads as mask 0 through getNoteStateMask before NoteStateMask.isCorrupted
     * decides.
     */
    @Override
    public boolean isNoteCorrupted(String noteGuid, boolean isSharedWithMe) {
      try {
        return NoteStateMask.isCorrupted(getNoteStateMask(noteGuid, isSharedWithMe));
      } catch (Throwable e) {
        LOGGER.error("isNoteCorrupted()", e);
      }
      return false;
    }

    /**
     * Unlike most getters here, a missing note throws a RuntimeException naming the guid instead
     * of returning a default.
     */
    @Override
    public boolean isNoteDirty(String noteGuid, boolean isSharedWithMe) {
      try {
        ENQueryBuilder.ENDB query = ENQueryBuilder.db();
        if (!isSharedWithMe) {
          query.source("notes")
              .projection("dirty")
              .select("guid", noteGuid);
        } else {
          query.source("linked_notes")
              .projection("dirty")
              .select("guid", noteGuid);
        }
        Optional<Boolean> result = query.fetch(mAccount).toValue(Converter.BOOLEAN);
        if (result.isPresent()) {
          return result.get();
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      throw new RuntimeException("note guid not found:" + noteGuid);
    }

    /**
     * Delegates to staticIsNoteFromSingleNoteShare with the same arguments.
     */
    @Override
    public boolean isNoteFromSingleNoteShare(String noteGuid, String linkedNotebookGuid, boolean isSharedWithMe) {
      return staticIsNoteFromSingleNoteShare(noteGuid, linkedNotebookGuid, isSharedWithMe);
    }

    /**
     * True when getNoteShareTypes includes NOTEBOOK_SHARE_OWNER, which only personal notes in a
     * notebook with shared_notebook_ids can get; a linked note gives false.
     */
    @Override
    public boolean isNoteOwner(String noteGuid, boolean isSharedWithMe) {
      return getNoteShareTypes(noteGuid, isSharedWithMe).contains(NotesHelper.ShareType.NOTEBOOK_SHARE_OWNER);
    }

    /**
     * Any linked note counts as shared; a personal note counts when getNoteShareTypes finds at
     * least one share type.
     */
    @Override
    public boolean isNoteShared(String noteGuid, boolean isSharedWithMe) {
      return isSharedWithMe || !getNoteShareTypes(noteGuid, isSharedWithMe).isEmpty();
    }

    /**
     * True only when the note exists in notes, its notebook row exists and note_restrictions is
     * exactly 0. Restricted notes, notes whose notebook row is missing and unknown guids all give
     * false.
     */
    @Override
    public boolean isPersonalNote(String noteGuid) throws Exception {
      Cursor cursor = null;
      try {
        SQLiteDatabase db = getReadableDatabase();
        // The inner join already requires a notebook row; the IS NOT NULL test repeats that
        // requirement inside the condition.
        final String sql = "SELECT " + DatabaseTables.NotesTable.guid() + " FROM notes JOIN notebooks"
            + " ON notebook_guid=" + DatabaseTables.NotebooksTable.guid()
            + " WHERE " + DatabaseTables.NotesTable.guid() + "=?"
            + " AND "
            + "(" + "note_restrictions" + "=? AND "
            + DatabaseTables.NotebooksTable.guid() + " IS NOT NULL)";
        cursor = db.rawQuery(sql, new String[]{noteGuid, String.valueOf(0)});
        return cursor != null && cursor.moveToFirst();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }

    /**
     * Read-only when the note forbids content updates and there are no notebook restrictions, when
     * there are no note restrictions and the notebook forbids note updates, or when both forbid.
     * If both objects are present and only one forbids, the result is false.
     */
    @Override
    public boolean isReadOnly(NoteRestrictions nr, NotebookRestrictions nbr) {
      final boolean noteRestrictions = nr != null && nr.isNoUpdateContent();
      final boolean notebookRestrictions = nbr != null && nbr.isNoUpdateNotes();

      // Example: note noUpdateContent true with notebook restrictions null gives true; the same
      // note with notebook restrictions present but noUpdateNotes false gives false.
      if (noteRestrictions && nbr == null) {
        return true;
      } else if (nr == null && notebookRestrictions) {
        return true;
      } else if (noteRestrictions && notebookRestrictions) {
        return true;
      } else {
        return false;
      }
    }

    @Override
    public Single<Boolean> isUploading(String noteGuid) {
      ENQueryBuilder.ENDB query = ENQueryBuilder.db("note_upload_state")
          .select("note_guid", noteGuid);
      // Maps the row count for the note in note_upload_state to a boolean; the row is written and
      // removed by setIsUploading.
      return query.fetchCount(mAccount).map(new Function<Integer, Boolean>() {
        @Override
        public Boolean apply(Integer integer) {
          return integer > 0;
        }
      });
    }

    @Override
    public boolean modifiedWhileUploading(String guid) throws IOException {
      ENQueryBuilder.ENDB query = ENQueryBuilder.db("note_upload_state");
      Optional<Boolean> option =
          query.projection("edited_during_upload")
              .select("note_guid", guid)
              .fetch(mAccount).toValue(Converter.BOOLEAN);
      return option.orElse(false);
    }

    @Override
    public void moveNote(final Context context, String noteGuid, String notebookGuid, boolean isSharedWithMe,
                         String oldParentGuid, boolean isCurrentLinked, DialogHelper dialogHelper, final String newParentGuid, String noteStoreUrl,
                         AppAccount targetAccount) {

      // Starts a MoveNotePreCheckAsyncTask and returns at once; the checks, dialogs and move all
      // happen in that task. The caller context's class name is passed as the last argument.
      MoveNotePreCheckAsyncTask task = new MoveNotePreCheckAsyncTask(context, mAccount, targetAccount,
          noteGuid, notebookGuid, isSharedWithMe, oldParentGuid, isCurrentLinked, dialogHelper, newParentGuid,
          noteStoreUrl, context.getClass().getName());
      // Legacy mode is set before execution starts.
      task.runInLegacyMode(true);
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the stored snippet text for the note from the snippets provider; null when there is
     * none or on error.
     */
    public final String queryForSnippet(String noteGuid) {
      String snippet = null;
      try {
        Uri snippetsContentUri = EvernoteContract.Snippets.CONTENT_URI;
        snippet = ENQueryBuilder.qh(snippetsContentUri)
            .projection("snippet")
            .selection("note_guid=?")
            .selectionArgs(noteGuid)
            .fetch(mAccount)
            .toValue(Converter.STRING).orNull();
      } catch (Exception e) {
        LOGGER.error("queryForSnippet()", e);
      }
      return snippet;
    }

    /**
     * Walks every dirty note in notes and then in linked_notes, comparing getTotalNoteSize with
     * the account's maximum note size. When the result disagrees with
     * NoteStateMask.isExceededSizeSet, flag 4 is set or cleared in state_mask, the row is updated
     * and a save-done broadcast is sent. A failure anywhere stops the scan and is logged.
     */
    @Override
    public void reCheckNoteSize() {
      Cursor cursor = null;
      try {
        // One limit read from account info applies to both tables.
        long noteSizeLimit = mAccountInfo.getNoteSizeMax();
        ContentValues cv = new ContentValues();

        String guid = null;
        // update stateMask only for dirty notes
        final String selection = "dirty= 1";
        Context context = Evernote.getEvernoteApplicationContext();
        int stateMask, newStateMask;
        // Only dirty notes are examined, so notes already synced keep their stored mask.
        cursor = getWritableDatabase().query(
            "notes",
            new String[]{"guid", "state_mask"},
            selection, null, null, null, null);
        if (cursor != null) {
          boolean hasChanged;
          if (cursor.moveToFirst()) {
            do {
              hasChanged = false;
              stateMask = cursor.getInt(1);
              newStateMask = 0;
              guid = cursor.getString(0);
              // Example: limit 100, total 150, flag not set: flag 4 is added. Total 80 with the
              // flag set: it is removed. A total exactly at the limit counts as within it.
              if (getTotalNoteSize(guid, null) > noteSizeLimit) {
                if (!NoteStateMask.isExceededSizeSet(stateMask)) {
                  newStateMask = NoteStateMask.applyNoteStateMask(stateMask, 4, 0);
                  hasChanged = true;
                }
              } else {
                if (NoteStateMask.isExceededSizeSet(stateMask)) {
                  newStateMask = NoteStateMask.applyNoteStateMask(stateMask, 0, 4);
                  hasChanged = true;
                }
              }
              // Unchanged notes get neither a write nor a broadcast.
              if (hasChanged) {
                cv.clear();
                cv.put("state_mask", newStateMask);
                getWritableDatabase().update(
                    "notes",
                    cv,
                    "guid =?",
                    new String[]{guid});
                // The broadcast uses note type 2 and the account, one per changed note.
                ContextKt.sendEvernoteBroadcast(context,
                    new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder()
                        .noteType(2)
                        .guid(guid).user(mAccount).build());
              }
            }
            while (cursor.moveToNext());
          }
        }
        if (cursor != null) {
          cursor.close();
          cursor = null;
        }

        // The linked pass runs even when the personal pass found nothing.
        cursor = getWritableDatabase().query(
            "linked_notes",
            new String[]{"guid", "state_mask", "linked_notebook_guid"},
            selection, null, null, null, null);
        if (cursor != null) {
          String linkedNotebookGuid;
          boolean hasChanged;
          if (cursor.moveToFirst()) {
            do {
              hasChanged = false;
              stateMask = cursor.getInt(1);
              newStateMask = 0;
              guid = cursor.getString(0);
              linkedNotebookGuid = cursor.getString(2);
              // A non-null linked notebook guid makes getTotalNoteSize read linked_resources and
              // linked_notes.
              if (getTotalNoteSize(guid, linkedNotebookGuid) > noteSizeLimit) {
                if (!NoteStateMask.isExceededSizeSet(stateMask)) {
                  newStateMask = NoteStateMask.applyNoteStateMask(stateMask, 4, 0);
                  hasChanged = true;
                }
              } else {
                if (NoteStateMask.isExceededSizeSet(stateMask)) {
                  newStateMask = NoteStateMask.applyNoteStateMask(stateMask, 0, 4);
                  hasChanged = true;
                }
              }
              if (hasChanged) {
                cv.clear();
                cv.put("state_mask", newStateMask);
                getWritableDatabase().update(
                    "linked_notes",
                    cv,
                    "guid =?",
                    new String[]{guid});
                ContextKt.sendEvernoteBroadcast(context,
                    new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder()
                        .noteType(2)
                        .guid(guid).user(mAccount).build());
              }
            }
            while (cursor.moveToNext());
          }
        }
      } catch (Throwable e) {
        LOGGER.error("reCheckNoteSize()", e);
      } finally {
        if (cursor != null) {
          try {
            cursor.close();
          } catch (Throwable e) {
            LOGGER.error("reCheckNoteSize()", e);
          }
        }
      }
    }

    /**
     * Calls toggleDelete with delete false; isSharedWithMe becomes previewLoader, which starts a
     * sync on success, and isPostHC becomes updateNotebookCount.
     */
    @Override
    public int restore(String guid, Uri tombstoneUri, boolean isSharedWithMe, boolean isPostHC) {
      return toggleDelete(/* delete= */false, guid, tombstoneUri, isSharedWithMe, isPostHC);
    }

    /**
     * Stashes clean metadata for the note, writes conflict_guid and dirty=1 on its row in notes or
     * linked_notes, and can start a sync. The first argument is the note updated, the second flag
     * selects linked_notes, and the third is the guid stored as its conflict.
     */
    @Override
    public void setConflictNoteGuid(String conflictNoteGuid, boolean notesLoaded, String noteGuid, boolean sync) {
      try {
        ContentValues cv = new ContentValues();
        // The stash runs before the row is marked dirty, with the same linked flag as the update.
        NoteMergeManager.stashCleanMetadata(mAccount, conflictNoteGuid, notesLoaded);
        if (!notesLoaded) {
          cv.put("conflict_guid", noteGuid);
          cv.put("dirty", 1);
          getWritableDatabase().update(
              "notes",
              cv,
              "guid=?",
              new String[]{conflictNoteGuid});
        } else {
          cv.put("conflict_guid", noteGuid);
          cv.put("dirty", 1);
          getWritableDatabase().update(
              "linked_notes",
              cv,
              "guid=?",
              new String[]{conflictNoteGuid});
        }
        // A sync is started only when requested; errors anywhere are logged, not thrown.
        if (sync) {
          SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "note conflict" + NotesHelper.class.getName());
        }
      } catch (Throwable e) {
        LOGGER.error("setConflictNoteGuid()", e);
      }
    }

    @Override
    public void setIsUploading(String noteGuid, boolean isUploading) throws IOException {
      SQLiteDatabase noteUploadStateDb = mAccount.getDatabaseHelper().getWritableDatabase();

      if (isUploading) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("note_guid", noteGuid);
        contentValues.put("edited_during_upload", false);
        // replace swaps any existing row for a fresh one, so marking a note again resets
        // edited_during_upload to false.
        noteUploadStateDb.replace("note_upload_state", null, contentValues);
      } else {
        // Deleting the row is what makes isUploading report false and lets waitForUpload complete.
        noteUploadStateDb.delete("note_upload_state", "note_guid=?", new String[]{noteGuid});
      }

      LOGGER.debug("Set note with " + noteGuid + " as isUploading = " + isUploading);
    }

    @Override
    public int setNoteStateMask(String noteGuid, boolean sharedWithMe, int maskToAdd, int maskToRemove,
                                boolean isPostHC) {
      try {
        Optional<Integer> result = getNoteStateMaskInternal(noteGuid, sharedWithMe);
        if (result.isPresent()) {
          // Example: stored 0b0101, add 0b0010, remove 0b0001 gives 0b0110 if applyNoteStateMask
          // sets and clears those bits.
          int stateMask = NoteStateMask.applyNoteStateMask(result.get(), maskToAdd, maskToRemove);
          // Writes through the four-argument overload, whose last flag decides the broadcast; a
          // missing note skips the write entirely.
          setNoteStateMask(noteGuid, sharedWithMe, stateMask, isPostHC);
        }
      } catch (Exception e) {
        LOGGER.error("setNoteStateMask()", e);
      }
      // The result is 0 on every path, not a row count.
      return 0;
    }

    @Override
    public void setUsn(String noteGuid, int usn) throws Exception {
      // isLinkedNote decides the table, so a guid known to linked_notes is written only there.
      boolean isSharedWithMe = isLinkedNote(noteGuid);
      DBUpdater.beginWith(mAccount)
          .table(isSharedWithMe ? "linked_notes" : "notes")
          .set("usn", usn)
          .where("guid=?", noteGuid)
          .updateOrThrow();
    }

    /**
     * True when the share types include SINGLE_SHARE_RECIPIENT and exclude
     * NOTEBOOK_SHARE_RECIPIENT; with the linked flag true the latter is always added, so the
     * result is false.
     */
    @Override
    public boolean staticIsNoteFromSingleNoteShare(String noteGuid, String linkedNotebookGuid, boolean isSharedWithMe) {
      final Set<NotesHelper.ShareType> shareTypes = getNoteShareTypes(noteGuid, linkedNotebookGuid, isSharedWithMe);
      return shareTypes.contains(NotesHelper.ShareType.SINGLE_SHARE_RECIPIENT)
          && !shareTypes.contains(NotesHelper.ShareType.NOTEBOOK_SHARE_RECIPIENT);
    }

    /**
     * Inside one transaction, renames oldGuid to newGuid in the note table and in the note_guid
     * columns of its resources, tags and thumbnails, in the personal or linked family.
     * search_index and snippets_table are renamed too, and the pair is recorded in guid_updates
     * with usn 0.
     */
    @Override
    public void swapGuids(String oldGuid, String newGuid) throws Exception {
      // Computed before any swap, while the old guid still has its row.
      boolean is_sharedWithMe = isLinkedNote(oldGuid);
      SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
      // An exception before setTransactionSuccessful ends the transaction without marking it
      // successful.
      db.beginTransaction();
      try {
        DBUpdater updater = DBUpdater.beginWith(mAccount);
        if(!is_sharedWithMe){
          updater.table("notes").swap("guid", oldGuid, newGuid);
          updater.table("resources").swap("note_guid", oldGuid, newGuid);
          updater.table("note_tag").swap("note_guid", oldGuid, newGuid);
          updater.table("note_thumbnails").swap("note_guid", oldGuid, newGuid);
        }else{
          updater.table("linked_notes").swap("guid", oldGuid, newGuid);
          updater.table("linked_resources").swap("note_guid", oldGuid, newGuid);
          updater.table("linked_note_tag").swap("note_guid", oldGuid, newGuid);
          updater.table("linked_note_thumbnails").swap("note_guid", oldGuid, newGuid);
        }
        // Search and snippet rows are keyed by note guid alone, so they are swapped for both
        // families.
        updater.table("search_index").swap("note_guid", oldGuid, newGuid);
        updater.table("snippets_table").swap("note_guid", oldGuid, newGuid);

        // Add an entry to guid_updates
        updater.table("guid_updates")
            .set("old_guid", oldGuid)
            .set("new_guid", newGuid)
            .set("usn", 0)
            .insertOrThrow();

        // Reached only after the guid_updates insert succeeded.
        db.setTransactionSuccessful();
        LOGGER.debug("swapGuids(): " + oldGuid + " -> " + newGuid);
      } finally {
        // endTransaction commits only if setTransactionSuccessful ran.
        db.endTransaction();
      }
    }

        /**
         * Moves a note to or from the trash by writing deleted (now or 0), is_active and dirty=1
         * through the write helper. It locks the note, resolves its content class, checks write
         * access for linked notes, reads reminder status, stashes clean metadata, updates, then
         * refreshes counts, cancels notifications, drops shortcuts, broadcasts and updates the app
         * index. Returns the updated row count; early exits return 0.
         */
        public final int toggleDelete(boolean value, String guid, Uri notesProviderUri, boolean previewLoader, boolean updateNotebookCount) {
            LOGGER.debug("toggleDelete()::guid=" + guid + " delete:" + value);
            Context context = Evernote.getEvernoteApplicationContext();
            int result = 0;
            MetaInfo metaInfo = null;
            ContentClass contentClass = ContentClass.EMPTY;
            ContentClassAppHelper contentClassAppHelper = null;
            boolean lockedUpdatedGuid = false;
            String updatedGuid = guid;
            // error reported to the content class app after the note is unlocked; null when there is none
            Integer saveErrorType = null;
            // 3 when deleting, 2 when restoring
            int saveType = value ? 3 : 2;
            try {
                final DraftManager draftManager = DraftManager.getInstance();
                // The original guid is locked before anything else, and the finally block unlocks
                // it on every exit path.
                draftManager.lockEditing(guid);
                // Checked after locking, so this early return still passes through finally and
                // unlocks.
                if (!Global.accountManager().isLoggedIn()) {
                    LOGGER.error("toggleDelete()::No account found");
                    return 0;
                }
                // When the guid maps to a different one, that guid is locked too and used for
                // every query and write below; the original guid is still the one unlocked first.
                String newGuid = EvernoteService.getUpdatedGuid(mAccount, guid, 0);
                if (!TextUtils.isEmpty(newGuid) && !TextUtils.equals(guid, newGuid)) {
                    updatedGuid = newGuid;
                    draftManager.lockEditing(updatedGuid);
                    lockedUpdatedGuid = true;
                }

                try {
                    // No row with that guid behind notesProviderUri, or a failed query, ends the
                    // call with 0.
                    Optional<ContentClass> optional = ENQueryBuilder.qh(notesProviderUri)
                            .projection("content_class")
                            .select("guid", updatedGuid)
                            .fetch(mAccount)
                            .toValue(ContentClass.CONVERTER);
                    if (!optional.isPresent()) {
                        LOGGER.error("toggleDelete()::Guid not found");
                        return 0;
                    }
                    contentClass = optional.get();
                } catch (Exception e) {
                    LOGGER.error("couldn't query content class on toggleDelete::", e);
                    return 0;
                }

                // Only content classes with an app helper get MetaInfo and the helper broadcasts
                // below.
                contentClassAppHelper = contentClass.getAppHelper();
                // Whether the note is linked is decided from the URI, not from the guid.
                final boolean isNoteLinked = isLinked(notesProviderUri);
                if (contentClassAppHelper != null) {
                    metaInfo = new MetaInfo().setGuid(updatedGuid)
                            .setContentClass(contentClass);
                    Map<String, String> map = getAppData(updatedGuid, isNoteLinked);
                    if (map != null) {
                        metaInfo = metaInfo.putAppDataMapAll(map);
                    }
                }
                // Linked notes need write access to their notebook; error code 8 marks no access
                // and 7 a missing notebook, both reported to a content class helper in finally.
                if (isNoteLinked) {
                    String notebookGuid = getLinkedNotebookGuidForNote(updatedGuid);
                    try {
                        if (!mAccount.notebooks().isNotebookWritable(notebookGuid)) {
                            LOGGER.error("No write permission on note -- cannot toggleDelete.");
                            saveErrorType = 8;
                            return 0;
                        }
                    } catch (GuidNotFoundException exception) {
                        LOGGER.error("Notebook guid not found");
                        saveErrorType = 7;
                        return 0;
                    }
                }
                // getReminderStatus fills the three slots in the order they are read below.
                boolean hasReminderOnOrSnoozeOn[] = new boolean[3];
                ReminderUtil.getReminderStatus(mAccount, hasReminderOnOrSnoozeOn, updatedGuid, false);
                boolean hasReminderOn = hasReminderOnOrSnoozeOn[0];
                boolean hasSnoozeOn = hasReminderOnOrSnoozeOn[1];
                boolean hasAlarmOn = hasReminderOnOrSnoozeOn[2];

                ContentValues values = new ContentValues();
                // deleted holds the trash time in milliseconds when deleting and 0 when restoring.
                long deletedAt = value ? System.currentTimeMillis() : 0;
                values.put("deleted", deletedAt);
                // is_active is the inverse of the delete flag, so a restored note becomes active
                // again.
                values.put("is_active", !value);
                values.put("dirty", true);

                // stash the clean metadata record
                NoteMergeManager.stashCleanMetadata(this.mAccount, updatedGuid, isNoteLinked);

                // The update goes through the account's write helper with the resolved guid.
                WriteHelper helper = mAccount.getWriteHelper();
                result = helper.update(notesProviderUri, values, "guid = ?", new String[] {updatedGuid});
                if (result > 0) {
                    String notebookGuid = getNotebookGuidForNote(updatedGuid, isNoteLinked);

                    // The count is refreshed only when the caller asked for it through the last
                    // toggleDelete argument.
                    if (updateNotebookCount) {
                        mAccount.notebooks().refreshNoteCount(notebookGuid, isNoteLinked);
                    }

                    // The reminder service is restarted on both delete and restore, but the
                    // notification is cancelled only on delete.
                    if (hasReminderOn) {
                        ReminderUtil.startReminderService(context);
                        if (value) {
                            NotificationUtil.cancelReminderNotification(this.mAccount,
                                    updatedGuid, null, null);
                        }
                    }
                    // Note shortcuts are removed only on delete; when any were removed, the
                    // preference timestamp is bumped, the shortcut cache reloaded and a
                    // shortcuts-updated broadcast sent.
                    if (value) {
                       /* remove shortcut */
                       int shortcutCount = mAccount.getDeleteHelper()
                                .delete(EvernoteContract.Shortcuts.CONTENT_URI,
                                        "shortcut_type=? AND identifier=?",
                                        new String[] {ShortcutType.NOTE.getValue(), updatedGuid});

                        if (shortcutCount > 0) {
                            mAccountInfo.setUserPreferencesLastUpdatedTime(System.currentTimeMillis());
                            mAccount.shortcuts().initShortcutsCache(true);
                            ContextKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.everconnection.action.SHORTCUTS_UPDATED"));
                        }
                    }

                    // Content class notes notify their app helper with saveType; others get the
                    // generic save-done broadcast, marked as a reminder change when a reminder,
                    // snooze or alarm was on.
                    if (contentClassAppHelper != null) {
                        contentClassAppHelper.broadcastNoteSaved(metaInfo, saveType);
                    } else {
                        EvernoteContract.BroadcastActions.SaveNoteDoneBuilder b = new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder();
                        Intent bi = b.guid(updatedGuid).noteType(saveType).isReminderChanged(hasReminderOn || hasSnoozeOn || hasAlarmOn).build();
                        if (Global.features().isInternalBuild()) {
                            LOGGER.debug("toggleDelete:: broadcast = " + bi);
                        }
                        ContextKt.sendEvernoteBroadcast(context, bi);
                    }

                    // Restored notes are updated in the app index and deleted notes removed from
                    // it.
                    if (!value) {
                        AppIndexUtil.getAppIndexer().update(mAccount, updatedGuid);
                    } else {
                        AppIndexUtil.getAppIndexer().remove(mAccount, updatedGuid);
                    }
                }
            } catch (Exception exception) {
                // Any other exception records error code 4 for the content class helper and
                // returns 0.
                LOGGER.error("delete()::error=", exception);
                saveErrorType = 4;
                return 0;
            } finally {
                // Unlock failures are only logged, so the method still returns its result.
                try {
                    final DraftManager draftManager = DraftManager.getInstance();
                    draftManager.unlockEditing(guid);
                    if (lockedUpdatedGuid) {
                        draftManager.unlockEditing(updatedGuid);
                    }
                } catch (IllegalMonitorStateException | IOException e) {
                    LOGGER.error("Failed to unlock note " + updatedGuid + "!", e);
                }
                // The error broadcast needs both a helper and a recorded error code; MetaInfo
                // supplies the app data when it was built.
                if (contentClassAppHelper != null && saveErrorType != null) {
                    contentClassAppHelper.broadcastNoteSaveError(updatedGuid, contentClass, metaInfo != null ? metaInfo.getAppDataMapValue(contentClass.value()) : null, saveType, saveErrorType);
                }
                // A sync is started only when previewLoader is true and a row actually changed.
                if (previewLoader && result > 0) {
                    String reason = (value ? "note deleted " : "note restored ")
                            + NotesHelper.class.getName();
                    SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, reason);
                }
            }
            return result;
        }
        
        /**
         * Private constructor; instances come only from Factory.createNoteUtil, which checks the
         * account's validity first.
         */
        private NoteUtilImpl(@NonNull AppAccount account)
        {
            mAccount = account;
            mAccountInfo = mAccount.info();
        }
        
        /**
         * Adds cancelUpload true and forwards. In toggleDelete, markMetaChanged becomes
         * previewLoader and cancelUpload becomes updateNotebookCount.
         */
        @Override
        public int delete(String nGuid, Uri localNotesUri, boolean markMetaChanged)
        {
            return delete(nGuid, localNotesUri, markMetaChanged, true);
        }
        
        /**
         * Forwards to toggleDelete with delete true and the two flags in the same order.
         */
        @Override
        public int delete(String nGuid, Uri localNotesUri, boolean markMetaChanged, boolean cancelUpload)
        {
            return toggleDelete(true, nGuid, localNotesUri, markMetaChanged, cancelUpload);
        }
        
        /**
         * Queries the note's snippet/text sub-URI under notesUri and returns the first column
         * trimmed, or null when there is no row or the query fails. snippetOnly only appears in
         * the debug log.
         */
        @Override
        public String generateSnippet(Uri notesUri, String noteGuid, boolean snippetOnly)
        {
            // Debug logging happens only in builds that are neither public nor beta.
            if (!Global.features().isPublicBuild() && !Global.features().isBetaBuild()) {
                LOGGER.debug("generateSnippet()::guid=" + noteGuid + "::snippetOnly=" + snippetOnly);
            }
            Uri snippetUri = notesUri.buildUpon().appendEncodedPath(noteGuid).appendPath("snippet").appendPath("text").build();
            String snippet = null;
            Cursor cursor = null;
            try {
                cursor = mAccount.getQueryHelper().query(snippetUri, null, null, null, null);
                // An empty text is returned as it is, without trimming.
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    snippet = cursor.getString(0);
                    if (!TextUtils.isEmpty(snippet)) {
                        snippet = snippet.trim();
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Exception trying to look for note text", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return snippet;
        }
        
        /**
         * Personal notes get a link built from the account's own user id and web prefix URL;
         * linked notes ignore both values.
         */
        @Override
        public String getNoteLink(String nGuid, @Nullable String linkedNBGuid)
        {
            return getNoteLink(nGuid, linkedNBGuid, mAccountInfo.getUserId(), mAccountInfo.getWebPrefixUrl());
        }
        
        /**
         * Resolves the note first as an active linked note joined to its remote notebook, then as
         * an active personal note, and returns null when neither has a non-empty title. Notes
         * whose content class has a helper that may open them, or an upsell intent, go to
         * ContentClassAppLaunchActivity; the rest get a note view intent.
         */
        @Override
        public Intent getViewNoteIntent(String noteGuid, boolean loadAsAlone, boolean loadFullScreen)
        {
            try {
                final SQLiteDatabase db = getWritableDatabase();
                final Context ctx = Evernote.getEvernoteApplicationContext();
                String noteTitle = null;
                String linkedNotebookGuidToShowAfterDelete = null;
                String noteSource = null;
                int nMask = 0;
                
                int linkedNotebookRestrictions = 0;
                ContentClass contentClass = ContentClass.EMPTY;
                boolean isForThirdParty = true;
                // Every query and extra below uses the guid returned by getUpdatedGuid.
                noteGuid = EvernoteService.getUpdatedGuid(mAccount, noteGuid, 0);
                // The permissions column comes from NotebookQueryHelper's resolved-permissions
                // expression over the remote notebook row.
                String query = "SELECT " +
                        " notesTable.title" +
                        ", notesTable.content_class" +
                        ", notesTable.linked_notebook_guid" +
                        ", notesTable.note_restrictions" +
                        ", " + NotebookQueryHelper.getResolvedNotebookPermissionsQuery("notebooksTable") + " AS permissions" +
                        " FROM " +
                        "linked_notes" +
                        " notesTable" +
                        " INNER JOIN remote_notebooks notebooksTable" +
                        " ON notesTable.notebook_guid = notebooksTable.notebook_guid" +

                        " WHERE notesTable.is_active=?" +
                        " AND notesTable.guid=?";
                LOGGER.debug(query);
                // Active flag 1 and the guid are bound as arguments.
                Cursor c = db.rawQuery(query, new String[]{String.valueOf(1), noteGuid});
                try {
                    if (c != null && c.moveToFirst()) {
                        noteTitle = c.getString(0);
                        contentClass = ContentClass.of(c.getString(1));
                        linkedNotebookGuidToShowAfterDelete = c.getString(2);
                        nMask = c.getInt(3);
                        linkedNotebookRestrictions = c.getInt(4);
                        LOGGER.debug("found matching linked note for: " + noteGuid);
                        isForThirdParty = false;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                // The personal lookup runs only when the linked lookup left the title empty, so a
                // linked note with an empty title is also looked up in notes.
                if (TextUtils.isEmpty(noteTitle) && (c = db.query("notes", new String[]{"title", "content_class", "note_restrictions", "source"}, "is_active=? AND guid=?", new String[]{String.valueOf(1), noteGuid}, null, null, null)) != null) {
                    try {
                        if (c.moveToFirst()) {
                            noteTitle = c.getString(0);
                            contentClass = ContentClass.of(c.getString(1));
                            nMask = c.getInt(2);
                            // A personal note counts as third-party only when note_restrictions is
                            // 0; linked notes were already set to false.
                            isForThirdParty = nMask == 0;
                            noteSource = c.getString(3);
                            LOGGER.debug("found matching personal note for: " + noteGuid);
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
                // An empty title is treated exactly like a note that was not found.
                if (TextUtils.isEmpty(noteTitle)) {
                    LOGGER.error("Note not found!");
                    return null;
                } else {
                    
                    // Skitch notes are opened like notes without a content class
                    if (ContentClass.SKITCH.equals(contentClass)) {
                        contentClass = ContentClass.EMPTY;
                    }
                    
                    // Only a non-empty content class can be routed to a partner app; the rest open
                    // as plain notes below.
                    if (!contentClass.isEmpty()) {
                        /*
                            this is a note of a content class created/managed by a partner app.
                            Access is allowed by launching its partner helper.
                            Any valid content class which does not have an associated partner app helper will be presented as plain text.
                         */
                        final ContentClassAppHelper helper = contentClass.getAppHelper();
                        // The app is launched when a helper exists and either accepts non-personal
                        // notes or the note is personal and unrestricted, or when the class offers
                        // an upsell intent even without a usable helper.
                        if ((helper != null && (!helper.onlyAllowPersonal() || isForThirdParty)) ||
                                contentClass.getUpsellIntent(ctx) != null) {
                            final Intent startAppIntent = new Intent(ctx, ContentClassAppLaunchActivity.class);
                            startAppIntent.putExtra("NOTE_GUID", noteGuid);
                            if (!TextUtils.isEmpty(linkedNotebookGuidToShowAfterDelete)) {
                                startAppIntent.putExtra("LINKEDNB_GUID", linkedNotebookGuidToShowAfterDelete);
                            }
                            // The content class travels in the intent so the launch activity can
                            // pick the helper.
                            contentClass.saveIn(startAppIntent);
                            return startAppIntent;
                        }
                    }
                    
                    // something will have to handle this in text mode.
                    // either viewing or editing, treat this as a plain text note.
                    Intent viewNoteIntent = new Intent();
                    // Extras carry the resolved guid, title and restriction bits; SOURCE and the
                    // linked notebook extras are added only when present.
                    viewNoteIntent.putExtra("GUID", noteGuid);
                    viewNoteIntent.putExtra("NAME", noteTitle);
                    viewNoteIntent.putExtra("NOTE_RESTRICTIONS", nMask);
                    contentClass.saveIn(viewNoteIntent);
                    if (!TextUtil.isEmpty(noteSource)) {
                        viewNoteIntent.putExtra("SOURCE", noteSource);
                    }
                    if (!TextUtils.isEmpty(linkedNotebookGuidToShowAfterDelete)) {
                        viewNoteIntent.putExtra("LINKED_NB", linkedNotebookGuidToShowAfterDelete);
                        viewNoteIntent.putExtra("LINKED_NB_RESTRICTIONS", linkedNotebookRestrictions);
                    }
                    
                    LOGGER.debug("getViewNoteIntent - isStandAlone = " + loadAsAlone
                            + "; fullscreen = " + loadFullScreen);
                    
                    // The standalone view wins over full screen, and full screen over the regular
                    // view.
                    if (loadAsAlone) {
                        viewNoteIntent.setClass(ctx,
                                NavigationManager.NoteView.getAloneActivityClass());
                    } else if (loadFullScreen) {
                        viewNoteIntent.setClass(ctx,
                                NavigationManager.NoteView.getFullScreenActivityClass());
                    } else {
                        viewNoteIntent.setClass(ctx, NavigationManager.NoteView.getActivityClass());
                    }
                    return viewNoteIntent;
                }
            } catch (Exception e) {
                LOGGER.error("viewNote - error", e);
            }
            
            return null;
        }
        
        @Override
        public Intent getShareViaEmailIntent(Context ctx, ArrayList<String> noteTitles,
                                             ArrayList<String> guidList, boolean isLinkedNotebook, String linkedNotebookGuid)
        {
            // The second parameter is stored as NOTE_TITLE_LIST and the third as GUID_LIST.
            final Intent ret = getShareViaEmailIntentShared(ctx, isLinkedNotebook, linkedNotebookGuid);
            ret.putExtra("NOTE_TITLE_LIST", noteTitles);
            ret.putExtra("GUID_LIST", guidList);
            return ret;
        }
        
        @Override
        public boolean isNoteFromSingleNoteShare(String guid) throws Exception
        {
            // A null guid gives false before any query runs.
            if (guid == null) {
                return false;
            }
            // Linked notes are never single-note shares here; any other note that isPersonalNote
            // rejects counts as one, including a guid absent from notes.
            if (isLinkedNote(guid)) {
                return false;
            }
            return !isPersonalNote(guid);
        }
        
        @Override
        public Completable waitForUpload(final String guid)
        {
            // Polls isUploading every 100 ms starting immediately and completes on the first poll
            // that reports false; errors count as false. There is no timeout, so the Completable
            // runs until the upload row is gone or it is disposed.
            return Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                    .flatMapSingle(new Function<Long, SingleSource<Boolean>>()
                    {
                        @Override
                        public SingleSource<Boolean> apply(Long aLong)
                        {
                            return isUploading(guid)
                                    // If there was some exception querying whether
                                    // the note is uploading, just return false and
                                    // just continue. Otherwise with onErrorResumeNext
                                    // the Single would pass a Single.error to filter
                                    // and this would abort the whole Completable on
                                    // first try.
                                    .onErrorReturnItem(false);
                        }
                    })
                    .filter(new Predicate<Boolean>()
                    {
                        @Override
                        public boolean test(Boolean aBoolean)
                        {
                            // Only false values pass, so the first non-uploading poll ends the
                            // stream.
                            return !aBoolean;
                        }
                    })
                    .first(false)
                    .ignoreElement();
        }
        
        /**
         * Returns usn from the chosen table; -1 for a missing row or an error, which
         * getCurrentUsn(String) uses to decide whether to try linked_notes.
         */
        @Override
        public int getCurrentUsn(String guid, boolean linked)
        {
            try {
                SQLiteDatabase db = getWritableDatabase();
                String[] columns = new String[]{"usn"};
                String[] selectionArgs = new String[]{guid};
                Cursor cursor;
                if (!linked) {
                    cursor = db.query("notes", columns, "guid=?", selectionArgs, null, null, null);
                } else {
                    cursor = db.query("linked_notes", columns, "guid=?", selectionArgs, null, null, null);
                }
                
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Throwable e) {
                LOGGER.error("getCurrentUsn()", e);
            }
            
            return -1;
        }
        
        @Override
        public String getNoteLink(String nGuid, @Nullable String linkedNBGuid, int userId, String webPrefixUrl)
        {
            String url = null;
            // A null linked notebook guid marks a personal note, linked from the given user id and
            // prefix without any network work.
            if (linkedNBGuid == null) {
                url = NoteLinkHelper.createEvernoteWebNoteLink(nGuid, userId, webPrefixUrl);
            } else {
                // get URL
                NoteLinkAsyncTask mNoteLinkTask = new NoteLinkAsyncTask(mAccount, linkedNBGuid, null);
                
                // Runs the task's background work synchronously on the calling thread, which is
                // blocked until it finishes.
                mNoteLinkTask.doBackgroundWork();
                Exception exception = mNoteLinkTask.getException();
                LinkedNotebookLinkInfo mNBInfo = mNoteLinkTask.getLinkedInfoResult();
                if (exception != null) {
                    LOGGER.error("doInBackground - exception thrown by NoteLinkAsyncTask: nGuid:" + nGuid
                            + " linkedNBGuid:" + linkedNBGuid
                            + " userId:" + userId, exception);
                } else {
                    if (mNBInfo == null) {
                        LOGGER.error("doInBackground - notebook info is null; note guid = " + nGuid + "; linked notebook guid = " + linkedNBGuid);
                    } else {
                        int ownerUserId = mNBInfo.ownerUserId;
                        // An owner id of 0 means the notebook info carried no owner, and no link
                        // is built.
                        if (ownerUserId == 0) {
                            LOGGER.error("doInBackground - could not get owner id; note guid = " + nGuid + "; linked notebook guid = " + linkedNBGuid);
                        } else {
                            url = NoteLinkHelper.createEvernoteWebNoteLink(nGuid, ownerUserId, mNBInfo.linkedNotebook.getWebApiUrlPrefix());
                        }
                    }
                }
            }
            return url;
        }
        
        /**
         * \brief Get the types of share for the given note, like shared notebook,
         * single-note share, etc.
         * <p/>
         * This will return a set of share types a note can have. Some notes can have multiple share
         * types, for example a given note can be shared to you AND by you via the recipient settings
         * of a shared notebook. Or it can be single-note share to recipient AND shared to a shared notebook.
         *
         * @param checkFromLinkedNotebook This should be true if you want to check the noteGuid in the context of a
         *                                shared notebook. In that case the note is reported as shared to you
         *                                through that notebook.
         * @param notebookGuid            The notebookGuid for which we're getting the set, or null.
         */
        @Override
        public Set<NotesHelper.ShareType> getNoteShareTypes(String noteGuid, String notebookGuid, boolean checkFromLinkedNotebook)
        {
            // The set starts empty; errors later are logged and the types found so far are
            // returned.
            Set<NotesHelper.ShareType> ret = EnumSet.noneOf(NotesHelper.ShareType.class);
            
            try {
                /* If note is from linked notebook, you can NEVER share the note somewhere. */
                // get share type of the notebook for given note or notebook, check linked notebooks too
                if (checkFromLinkedNotebook) {
                    // A linked note is reported as a notebook-share recipient without any notebook
                    // query.
                    ret.add(NotesHelper.ShareType.NOTEBOOK_SHARE_RECIPIENT);
                } else {
                    // first determine the note's parent notebook
                    if (notebookGuid == null) {
                        // linked notes have a different notebookGuid and synced for linked notebooks only
                        if (checkFromLinkedNotebook) {
                            notebookGuid = getLinkedNotebookGuidForNote(noteGuid);
                        } else {
                            notebookGuid = getNotebookGuidForNote(noteGuid, false);
                        }
                    }

                    // Reads shared_notebook_ids of the note's personal notebook; a non-empty value
                    // makes the current user its share owner.
                    String sharedNBIds = ENQueryBuilder.db("notebooks")
                            .projection("shared_notebook_ids")
                            .select("guid", notebookGuid)
                            .fetch(mAccount)
                            .toValue(Converter.STRING)
                            .orNull();

                    if (!TextUtils.isEmpty(sharedNBIds)) {
                        ret.add(NotesHelper.ShareType.NOTEBOOK_SHARE_OWNER);
                    }
                }
                
                // Any non-linked note that isPersonalNote rejects counts as received; only
                // otherwise is shared_notes consulted.
                if (isNoteFromSingleNoteShare(noteGuid)) {
                    ret.add(NotesHelper.ShareType.SINGLE_SHARE_RECIPIENT);
                } else if (noteGuid != null) {
                    // Reads a single user_id value from the note's shared_notes rows.
                    Optional<Integer> shareOwnerId = ENQueryBuilder.db("shared_notes")
                            .projection("user_id")
                            .select("note_guid", noteGuid)
                            .fetch(mAccount)
                            .toValue(Converter.INT);
                    if (shareOwnerId.isPresent()) {
                        // A share row whose sharer is the current user marks this user as the
                        // sharer; any other sharer marks a received share.
                        if (shareOwnerId.get() == mAccountInfo.getUserId()) {
                            ret.add(NotesHelper.ShareType.SINGLE_SHARE_OWNER);
                        } else {
                            ret.add(NotesHelper.ShareType.SINGLE_SHARE_RECIPIENT);
                        }
                    }
                }
            } catch (Throwable e) {
                LOGGER.error("getNoteShareTypes()", e);
            }
            
            return ret;
        }
        
        @Override
        public void updateSharedNotesOfNote(String noteGuid, List<SharedNote> sharedNoteList)
        {
            // An empty guid or an empty list does nothing.
            if (TextUtils.isEmpty(noteGuid)) {
                return;
            }
            
            if (sharedNoteList == null || sharedNoteList.isEmpty()) {
                return;
            }
            
            ContentValues cv = new ContentValues();
            for (SharedNote sharedNote : sharedNoteList) {
                // The same ContentValues is reused, so clearing it keeps one row's values out of
                // the next.
                cv.clear();
                
                cv.put("note_guid", noteGuid);
                cv.put("user_id", sharedNote.getSharerUserID());
                cv.put("recipient_identity", sharedNote.getRecipientIdentity().getId());
                cv.put("privilege", sharedNote.getPrivilege().getValue());
                
                try {
                    // Upserts keyed on note_guid and recipient_identity; rows not in the list are
                    // left as they are, and a failed row is logged and reported while the others
                    // are still written.
                    mAccount.getWriteHelper()
                            .insertOrUpdateExisting(cv,
                                    EvernoteContract.SharedNotes.CONTENT_URI,
                                    "note_guid",
                                    "recipient_identity");
                } catch (Exception e) {
                    LOGGER.error("failed to insert SharedNotes for " + noteGuid, e);
                    SystemUtils.reportException(e);
                }
            }
        }
        
        /* Update the single note share of a note determined by noteGuid and recipientIdentity
         */
        @Override
        public void updateSingleSharedNotePrivilege(String noteGuid, int recipientIdentityID, int privilegeLevel) throws Exception
        {
            ContentValues cv = new ContentValues();
            cv.put("privilege", privilegeLevel);
            // Only the row matching both note_guid and recipient_identity gets the new privilege;
            // an unknown pair updates nothing.
            getWritableDatabase().update("shared_notes", cv, "note_guid=? and recipient_identity=?", new String[]{noteGuid, Integer.toString(recipientIdentityID)});
        }
        
        @Override
        public long computeNoteSizeFromDb(String guid) throws Exception
        {
            if (TextUtils.isEmpty(guid)) {
                SystemUtils.throwExceptionIfInternalBuild(new IllegalArgumentException("guid is null"));
                return 0;
            }
            // a content length that cannot be found counts as 0
            long contentLength = 0;
            // Reads content_length through the personal note URI, using -1 when it cannot be
            // found.
            long storedContentLength = ENQueryBuilder.qh(EvernoteContract.Notes.getContentUri(guid))
                    .projection("content_length")
                    .fetch(mAccount)
                    .toValue(Converter.LONG)
                    .orElse(-1L);

            // A missing content length is passed to throwExceptionIfInternalBuild and otherwise
            // counts as 0, so the result is the resource total alone.
            if (storedContentLength == -1) {
                SystemUtils.throwExceptionIfInternalBuild(new IllegalArgumentException("content length not found"));
            } else {
                contentLength = storedContentLength;
            }

            return computeNoteSizeFromDb(guid, contentLength, getReadableDatabase());
        }

        public final int setNoteStateMask(String guid, boolean isLinked, int flags, boolean sendBroadcast)
        {
            int result = 0;
            try {
                ContentValues cv = new ContentValues();
                // The given flags replace the stored mask outright rather than being merged with
                // it.
                cv.put("state_mask", flags);
                
                String table = isLinked ? "linked_notes" : "notes";
                // The result is the updated row count, 0 on error.
                result = getWritableDatabase().update(table, cv, "guid =?", new String[]{guid});
                
                // When requested, the save broadcast is sent even if no row changed.
                if (sendBroadcast) {
                    Context context = Evernote.getEvernoteApplicationContext();
                    ContextKt.sendEvernoteBroadcast(context, new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder()
                            .noteType(2)
                            .guid(guid)
                            .build()
                    );
                }
            } catch (Exception e) {
                LOGGER.error("setNoteStateMask()", e);
            }
            
            return result;
        }
        
        /**
         * Writes the mask as given and sends no broadcast.
         */
        @Override
        public int setNoteStateMask(String noteGuid, boolean isLinkedNoteModel, int mask)
        {
            return setNoteStateMask(noteGuid, isLinkedNoteModel, mask, false);
        }
        
        /**
         * Forwards mask as the bits to add and maskTest as the bits to remove, with the broadcast
         * turned on.
         */
        @Override
        public int setNoteStateMask(String noteGuid, boolean isLinkedNoteModel, int mask, int maskTest)
        {
            return setNoteStateMask(noteGuid, isLinkedNoteModel, mask, maskTest, true);
        }

    }

    
    /**
     * Only way to obtain a NoteUtilImpl, whose constructor is private.
     */
    final class Factory
    {
        
        /**
         * Return an {@link NoteUtil} object.
         *
         * @param account
         * @return An instance of {@link NoteUtil} or {@link NoteUtil#NO_OP} if the
         * passed in account was invalid.
         */
        public static NoteUtil createNoteUtil(@NonNull AppAccount account) {
            // An invalid account gets the shared NO_OP instance, whose methods return defaults
            // without touching a database.
            return account.isValid() ? new NoteUtilImpl(account) : NoteUtilImpl.NO_OP;
        }
    }
}
