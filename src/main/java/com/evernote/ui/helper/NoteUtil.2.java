package com.evernote.ui.helper;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

public interface NoteUtil {
    final class NoteUtilImpl implements NoteUtil {
        /**
         * The logger is created for the interface class, so the warnings from NO_OP are logged
         * under NoteUtil.
         */
        public static final Logger LOGGER = Logger.getLogger(NoteUtil.class);
        public final AppAccount mAccount;
        public final AppAccountInfo mAccountInfo;
        /**
         * Implementation that touches no account, database or network. Every call logs a warning
         * and returns a neutral value: null, 0, false, an empty collection or an Rx source that
         * finishes at once. It keeps no state, so one shared instance serves every caller.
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

            // Declares Exception but never throws; every size reported here is 0.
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

            // Null snippet even when forceRefresh is true.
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

            // Null tags, as @Nullable allows.
            @Override
            @Nullable
            public StringBuilder getTags(@NonNull String mGuid, boolean forceRefresh) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            // Returns null where a SQL WHERE fragment is expected. String concatenation would put
            // the text "null" into the query, so callers must check first.
            @Override
            public String getMultiTagWhereClause(@NonNull String tagGuids, boolean bDoExcluding) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            // Null as @Nullable allows, whatever the separator or the linked-notebook flag.
            @Override
            @Nullable
            public StringBuilder getTagsAsString(@NonNull String noteGuid, @Nullable String tagNameSplitBy, boolean showLinkedNotebookTag) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            // Always false, so the note is never reported as cached, even when forceRefresh is
            // true.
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

            // The URI and linked notebook are not read; the snippet is null.
            @Override
            public String generateSnippet(@NonNull Uri mUri, String mLinkedNoteBook, boolean forceRefresh) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            // Time 0 for the updated, created and viewed values alike.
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

            // Business id 0 for any note.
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

            // Nothing is stored, so getConflictNoteGuid keeps returning null.
            @Override
            public void setConflictNoteGuid(@NonNull String mGuid, boolean linked, String conflictGuid, boolean syncPersonal) {
                LOGGER.warn("Called on no-op notes helper");

            }

            // USN 0 whether or not the note is linked.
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

            // Declares Exception but never throws. No USN is stored, so getCurrentUsn keeps
            // returning 0.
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

            // Declares Exception but only returns false. Both this and isPersonalNote answer
            // false, so a note here is neither linked nor personal.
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

            // Completes at once, so code waiting on an upload carries on immediately.
            @Override
            public Completable waitForUpload(@NonNull final String noteGuid) {
                LOGGER.warn("Called on no-op notes helper");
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

            // Returns null as @Nullable allows, and never throws despite the declaration.
            @Override
            @Nullable
            public NoteRestrictions getNoteRestrictions(@NonNull String mGuid, boolean linked) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            // Returns a null Integer, and unboxing it into an int throws NullPointerException.
            @Override
            public Integer getNoteServiceLevelByGuid(@NonNull String noteGuid, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            // Declares Exception but returns USN 0.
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

            // Immutable empty list: no note counts as shared, and adding to the result throws
            // UnsupportedOperationException.
            @Override
            public List<String> filterSharedNotes(List<String> noteGuids) {
                LOGGER.warn("Called on no-op notes helper");
                return Collections.emptyList();
            }

            // Returns the very list it was given, not a copy and not an empty list, so every note
            // passes as not in a co-space trash. A caller that later changes the result also
            // changes its own input.
            @Override
            public List<String> filterCoSpaceInTrashNotes(List<String> noteGuids) {
                LOGGER.warn("Called on no-op notes helper");
                return noteGuids;
            }

            // Honours @NonNull by answering UNKNOWN where most members here would give null.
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

            // Count 0 whatever the guest flag is.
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

            // Stores nothing and returns 0, so a later getNoteStateMask also reads 0.
            @Override
            public int setNoteStateMask(@NonNull String guid, boolean linked, int mask) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            // Same as the three-argument form: the operator is ignored and nothing is stored.
            @Override
            public int setNoteStateMask(@NonNull String guid, boolean linked, int mask, int operator) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            // The hasActivity flag is ignored as well; nothing is stored.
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

            // Returns null rather than an empty list, unlike the other list-returning members
            // here, so callers must check before iterating.
            @Override
            public List<String> getAllNoteGuidsExceedingQuota(boolean skipSpaceNotes) {
                LOGGER.warn("Called on no-op notes helper");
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

            // Immutable empty map, so putting into it throws UnsupportedOperationException.
            @Override
            public Map<String, String> getAppData(String guid, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return Collections.emptyMap();
            }

            // Immutable empty map, same as getAppData.
            @Override
            public Map<String, String> getClassificationData(String guid, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return Collections.emptyMap();
            }

            // Date 0 for every content class.
            @Override
            public long getLatestContentClassCreationDate(@NonNull ContentClass contentClass) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            // Size 0, consistent with the other size members.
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

            // Always writable: false is returned whatever restrictions are passed, including null.
            @Override
            public boolean isReadOnly(NoteRestrictions noteRestrictions, NotebookRestrictions notebookRestrictions) {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            // Emits the given fallback account unchanged, with no note lookup.
            @Override
            public Single<AppAccount> emitAccountWithBestPermissions(@NonNull String noteGuid, @NonNull AppAccount fallbackAccount) {
                LOGGER.warn("Called on no-op notes helper");
                return Single.just(fallbackAccount);
            }

            // The share list is dropped; getRecipientsOfNote still returns empty maps afterwards.
            @Override
            public void updateSharedNotesOfNote(String noteGuid, List<SharedNote> sharedNotes){
                LOGGER.warn("Called on no-op notes helper");
            }

            @Override
            public List<NotesHelper.SingleNoteShareRecipient> getListOfRecipientsOfNote(String noteGuid) {
                LOGGER.warn("Called on no-op notes helper");
                return Collections.emptyList();
            }

            // Honours @NonNull by returning a result holding two empty maps instead of null.
            @NonNull
            @Override
            public GetRecipientsOfNoteResult getRecipientsOfNote(String noteGuid) {
                LOGGER.warn("Called on no-op notes helper");
                return new GetRecipientsOfNoteResult(Collections.emptyMap(), Collections.emptyMap());
            }

            // Declares Exception but never throws; no privilege changes.
            @Override
            public void updateSingleSharedNotePrivilege(String shareKey, int recipientId, int updatedPrivilege) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
            }

            // Declares Exception but never throws; no share is removed.
            @Override
            public void deleteSingleSharedNoteUsingUserId(String shareKey, int userId) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
            }

            @Override
            public void deleteSingleSharedNoteUsingRecipientId(String shareKey, int recipientId) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
            }

            // Always false, so callers offering to stop sharing get a refusal.
            @Override
            public boolean canStopSharingNoteWithRecipients(String noteGuid) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            // Declares Exception but never throws; nothing is deleted.
            @Override
            public void deleteSingleSharedNotes(String sharedNoteGuid) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
            }

            // Returns false without logging, unlike nearly every other member here.
            @Override
            public boolean modifiedWhileUploading(@NonNull String guid) throws IOException {
                return false;
            }

            // Always false, so share permissions appear not to be changeable.
            @Override
            public boolean canModifySingleNoteSharePermissions(String noteGuid) throws Exception {
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            // Returns false without logging a warning.
            @Override
            public boolean isNoteOwner(@NonNull String guid, boolean linked) {return false;}

            @Override
            public boolean isNoteCorrupted(@NonNull String guid, boolean linked){
                LOGGER.warn("Called on no-op notes helper");
                return false;
            }

            // Only logs: the note stays where it is, dialogHelper shows nothing and account is not
            // used.
            @Override
            public void moveNote(Context context, @NonNull String notebookFromGuid, @NonNull String notebookToGuid,
                                 boolean isNotebookLinked, @NonNull String noteGuid, boolean isFavoriteNote,
                                 DialogHelper dialogHelper, @Nullable String spaceId, @Nullable String contactId,
                                 @NonNull AppAccount account) {
                LOGGER.warn("Called on no-op notes helper");
            }

            // Reports 0 and converts nothing.
            @Override
            public int convertNoteToRteByGuid(@NonNull String noteGuid, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            // Always emits false, which matches waitForUpload completing at once.
            @Override
            public Single<Boolean> isUploading(@NonNull final String noteGuid) {
                LOGGER.warn("Called on no-op notes helper");
                return Single.just(false);
            }

            // Always false, whether or not the guid arguments are null.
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

            // No guid is replaced, so lookups under the new guid find nothing here.
            @Override
            public void swapGuids(@NonNull String guidOld, @NonNull String guidNew) {
                LOGGER.warn("Called on no-op notes helper");
            }

            // The declared return type is ArrayList, which Collections.emptyList() cannot satisfy,
            // so a new empty and mutable list is built.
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

            // Reports 0 rows affected; nothing is deleted.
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

            // 0 rows, whatever the linked flag.
            @Override
            public int delete(@NonNull String noteGuid, Uri uri, boolean linked) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            // 0 rows even when permanently is true.
            @Override
            public int delete(@NonNull String noteGuid, Uri uri, boolean linked, boolean permanently) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            // 0 rows restored, and the pin is not touched.
            @Override
            public int restore(@NonNull String noteGuid, Uri uri, boolean linked, boolean restorePin) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            // Total 0 for any tag.
            @Override
            public long getTotalNoteSize(@NonNull String tag, String tagNameEscaped) {
                LOGGER.warn("Called on no-op notes helper");
                return 0;
            }

            // The Single fails with IllegalStateException instead of emitting a link, so
            // subscribers need an error path.
            @Override
            public Single<String> getNoteLink(@NonNull String noteGuid) {
                LOGGER.warn("Called on no-op notes helper");
                return Single.error(new IllegalStateException());
            }

            // Null link, unlike the Rx overload, which fails instead.
            @Override
            public String getNoteLink(@NonNull String noteGuid, @Nullable String accountIdentifier) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            // Null link for any link type or email.
            @Override
            public String getNoteLink(@NonNull String noteGuid, @Nullable String noteTitle, int linkType, String emailAddress) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            // Null intent, so callers must check before starting it.
            @Override
            public Intent getViewNoteIntent(@NonNull String mNoteGuid, boolean fFromLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            // Null intent, whatever the reminders flag is.
            @Override
            public Intent getViewNoteIntent(@NonNull String mNoteGuid, boolean fFromLinked, boolean includeReminders) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            // Null intent even for a non-empty list of notes.
            @Override
            public Intent getShareViaEmailIntent(Context mContext, ArrayList<String> noteGuids, ArrayList<String> noteTitles, boolean fromLinked,
                                                 String title) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            // Null intent for the single-note form.
            @Override
            public Intent getShareViaEmailIntent(Context context, String noteGuid, String title, boolean fromLinked, String titleSuffix) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            // Null intent, so no composer can be launched from it.
            @Override
            public Intent getLaunchMessageComposerIntent(Context mContext, String noteGuid, String noteTitle, boolean fromLinked, String intevalIntent) {
                LOGGER.warn("Called on no-op notes helper");
                return null;
            }

            // Immutable empty set: the note reports no share types.
            @Override
            public Set<NotesHelper.ShareType> getNoteShareTypes(@NonNull String mGuid, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return Collections.emptySet();
            }

            // Same empty set as the overload without an email.
            @Override
            public Set<NotesHelper.ShareType> getNoteShareTypes(@NonNull String mGuid, String email, boolean isLinked) {
                LOGGER.warn("Called on no-op notes helper");
                return Collections.emptySet();
            }
        };
    }
}
