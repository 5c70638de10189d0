package com.evernote.ui.helper;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.data.Optional;
import com.evernote.asynctask.NoteLinkAsyncTask;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNotebookLinkInfo;
import com.evernote.edam.type.SharedNote;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.ui.ContentClassAppLaunchActivity;
import com.evernote.ui.notebook.NotebookQueryHelper;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.TextUtil;

import ext.android.content.ContextKt;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public interface NoteUtil
{
    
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
            // An invalid account gets the shared NO_OP instance rather than a NoteUtilImpl, so
            // callers never have to check for null.
            return account.isValid() ? new NoteUtilImpl(account) : NoteUtil.NO_OP;
        }
    }
    
    final class NoteUtilImpl implements NoteUtil
    {
        public static final Logger LOGGER = Logger.getLogger(NoteUtil.class);
        
        public final AppAccount mAccount;
        public final AppAccountInfo mAccountInfo;
        
        private NoteUtilImpl(@NonNull AppAccount account)
        {
            mAccount = account;
            // Account info is read once here. getNoteLink and getNoteShareTypes use this copy for
            // the user id and web prefix.
            mAccountInfo = mAccount.info();
        }
        
        @Override
        public int delete(String nGuid, Uri localNotesUri, boolean markMetaChanged)
        {
            // This overload always cancels a pending upload.
            return delete(nGuid, localNotesUri, markMetaChanged, true);
        }
        
        @Override
        public int delete(String nGuid, Uri localNotesUri, boolean markMetaChanged, boolean cancelUpload)
        {
            return toggleDelete(true, nGuid, localNotesUri, markMetaChanged, cancelUpload);
        }
        
        @Override
        public String generateSnippet(Uri notesUri, String noteGuid, boolean snippetOnly)
        {
            // Only non-public, non-beta builds log here, because the message includes the note
            // guid.
            if (!Global.features().isPublicBuild() && !Global.features().isBetaBuild()) {
                LOGGER.debug("generateSnippet()::guid=" + noteGuid + "::snippetOnly=" + snippetOnly);
            }
            // The guid is appended as already encoded, so the URI becomes
            // notesUri/<guid>/snippet/text without re-encoding the guid.
            Uri snippetUri = notesUri.buildUpon().appendEncodedPath(noteGuid).appendPath("snippet").appendPath("text").build();
            String snippet = null;
            Cursor cursor = null;
            try {
                cursor = mAccount.getQueryHelper().query(snippetUri, null, null, null, null);
                // The result is null when there is no row, when the query throws, or when the
                // column is null. Only non-empty text is trimmed.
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
        
        @Override
        public String getNoteLink(String nGuid, @Nullable String linkedNBGuid)
        {
            return getNoteLink(nGuid, linkedNBGuid, mAccountInfo.getUserId(), mAccountInfo.getWebPrefixUrl());
        }
        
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
                // The guid is resolved before both lookups, so the queries and the returned intent
                // all use the same, possibly replaced, value.
                noteGuid = EvernoteService.getUpdatedGuid(mAccount, noteGuid, 0);
                // Linked notes are searched first. The inner join means a linked note whose
                // notebook has no remote_notebooks row is not found here.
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
                Cursor c = db.rawQuery(query, new String[]{String.valueOf(1), noteGuid});
                try {
                    if (c != null && c.moveToFirst()) {
                        noteTitle = c.getString(0);
                        contentClass = ContentClass.of(c.getString(1));
                        linkedNotebookGuidToShowAfterDelete = c.getString(2);
                        nMask = c.getInt(3);
                        linkedNotebookRestrictions = c.getInt(4);
                        LOGGER.debug("found matching linked note for: " + noteGuid);
                        // A linked note is never treated as third party, even when its
                        // restrictions are zero.
                        isForThirdParty = false;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                // The personal notes table is queried only when the linked lookup gave no title.
                // An empty title counts the same as no row.
                if (TextUtils.isEmpty(noteTitle) && (c = db.query("notes", new String[]{"title", "content_class", "note_restrictions", "source"}, "is_active=? AND guid=?", new String[]{String.valueOf(1), noteGuid}, null, null, null)) != null) {
                    try {
                        if (c.moveToFirst()) {
                            noteTitle = c.getString(0);
                            contentClass = ContentClass.of(c.getString(1));
                            nMask = c.getInt(2);
                            // A personal note is eligible for partner-app launching only when its
                            // restriction mask is 0.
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
                // A note with an empty title cannot be told apart from a missing note, and both
                // return null.
                if (TextUtils.isEmpty(noteTitle)) {
                    LOGGER.error("Note not found!");
                    return null;
                } else {
                    
                    // Skitch notes are opened like notes without a content class
                    if (ContentClass.SKITCH.equals(contentClass)) {
                        contentClass = ContentClass.EMPTY;
                    }
                    
                    if (!contentClass.isEmpty()) {
                        /*
                            this is a note of a content class created/managed by a partner app.
                            Access is allowed by launching its partner helper.
                            Any valid content class which does not have an associated partner app helper will be presented as plain text.
                         */
                        final ContentClassAppHelper helper = contentClass.getAppHelper();
                        // A partner launch needs either a helper that accepts this note or an
                        // upsell intent. Any other content class falls through to the plain-text
                        // view below.
                        if ((helper != null && (!helper.onlyAllowPersonal() || isForThirdParty)) ||
                                contentClass.getUpsellIntent(ctx) != null) {
                            final Intent startAppIntent = new Intent(ctx, ContentClassAppLaunchActivity.class);
                            startAppIntent.putExtra("NOTE_GUID", noteGuid);
                            if (!TextUtils.isEmpty(linkedNotebookGuidToShowAfterDelete)) {
                                startAppIntent.putExtra("LINKEDNB_GUID", linkedNotebookGuidToShowAfterDelete);
                            }
                            contentClass.saveIn(startAppIntent);
                            return startAppIntent;
                        }
                    }
                    
                    // something will have to handle this in text mode.
                    // either viewing or editing, treat this as a plain text note.
                    Intent viewNoteIntent = new Intent();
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
                    
                    // loadAsAlone wins over loadFullScreen when both are set.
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
            // The shared builder sets the linked-notebook context, and the two lists are added on
            // top of it.
            final Intent ret = getShareViaEmailIntentShared(ctx, isLinkedNotebook, linkedNotebookGuid);
            ret.putExtra("NOTE_TITLE_LIST", noteTitles);
            ret.putExtra("GUID_LIST", guidList);
            return ret;
        }
        
        @Override
        public boolean isNoteFromSingleNoteShare(String guid) throws Exception
        {
            // A null guid returns false. Otherwise a note counts as a single-note share only when
            // it is in neither the linked nor the personal notes table. Query exceptions propagate
            // to the caller.
            if (guid == null) {
                return false;
            }
            if (isLinkedNote(guid)) {
                return false;
            }
            return !isPersonalNote(guid);
        }
        
        @Override
        public Completable waitForUpload(final String guid)
        {
            // Polling starts at once and repeats every 100 ms. The Completable finishes on the
            // first tick that reports the note is not uploading. A query error also yields false,
            // which passes the filter and finishes it. Nothing in this chain bounds the wait while
            // the note keeps uploading.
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
                            return !aBoolean;
                        }
                    })
                    .first(false)
                    .ignoreElement();
        }
        
        @Override
        public int getCurrentUsn(String guid, boolean linked)
        {
            try {
                SQLiteDatabase db = getWritableDatabase();
                String[] columns = new String[]{"usn"};
                String[] selectionArgs = new String[]{guid};
                Cursor cursor;
                if (!linked) {
                    // The lookup is by guid only. Inactive notes still return their usn.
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
            
            // -1 means no row was found or the query failed.
            return -1;
        }
        
        @Override
        public String getNoteLink(String nGuid, @Nullable String linkedNBGuid, int userId, String webPrefixUrl)
        {
            // The result stays null on every failure in the linked path: an exception, missing
            // notebook info, or an owner id of 0.
            String url = null;
            if (linkedNBGuid == null) {
                url = NoteLinkHelper.createEvernoteWebNoteLink(nGuid, userId, webPrefixUrl);
            } else {
                // get URL
                NoteLinkAsyncTask mNoteLinkTask = new NoteLinkAsyncTask(mAccount, linkedNBGuid, null);
                
                // The exception and the result are read right after this call returns, so the task
                // is used synchronously here.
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
                        if (ownerUserId == 0) {
                            LOGGER.error("doInBackground - could not get owner id; note guid = " + nGuid + "; linked notebook guid = " + linkedNBGuid);
                        } else {
                            // The link is built from the notebook owner's id and web prefix, not
                            // the current account's.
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
            // An empty set is returned if nothing matches. If a later step throws, the types
            // already added are kept.
            Set<NotesHelper.ShareType> ret = EnumSet.noneOf(NotesHelper.ShareType.class);
            
            try {
                /* If note is from linked notebook, you can NEVER share the note somewhere. */
                // get share type of the notebook for given note or notebook, check linked notebooks too
                if (checkFromLinkedNotebook) {
                    // When checking in a linked-notebook context, the note is reported as shared
                    // to you, and the owner check is skipped.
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

                    // A null notebookGuid reaching this query simply finds no row.
                    String sharedNBIds = ENQueryBuilder.db("notebooks")
                            .projection("shared_notebook_ids")
                            .select("guid", notebookGuid)
                            .fetch(mAccount)
                            .toValue(Converter.STRING)
                            .orNull();

                    // Any non-empty shared_notebook_ids value marks the current user as the
                    // notebook share owner.
                    if (!TextUtils.isEmpty(sharedNBIds)) {
                        ret.add(NotesHelper.ShareType.NOTEBOOK_SHARE_OWNER);
                    }
                }
                
                // Absence from both local note tables already implies a single share to this user,
                // so the shared_notes table is not consulted.
                if (isNoteFromSingleNoteShare(noteGuid)) {
                    ret.add(NotesHelper.ShareType.SINGLE_SHARE_RECIPIENT);
                } else if (noteGuid != null) {
                    Optional<Integer> shareOwnerId = ENQueryBuilder.db("shared_notes")
                            .projection("user_id")
                            .select("note_guid", noteGuid)
                            .fetch(mAccount)
                            .toValue(Converter.INT);
                    if (shareOwnerId.isPresent()) {
                        // The sharer's user id decides ownership. Any other sharer makes the
                        // current user a recipient.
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
            // An empty guid or an empty list writes nothing and leaves existing rows untouched.
            if (TextUtils.isEmpty(noteGuid)) {
                return;
            }
            
            if (sharedNoteList == null || sharedNoteList.isEmpty()) {
                return;
            }
            
            ContentValues cv = new ContentValues();
            for (SharedNote sharedNote : sharedNoteList) {
                // One ContentValues is reused across iterations, so it must be cleared before each
                // row.
                cv.clear();
                
                cv.put("note_guid", noteGuid);
                cv.put("user_id", sharedNote.getSharerUserID());
                cv.put("recipient_identity", sharedNote.getRecipientIdentity().getId());
                cv.put("privilege", sharedNote.getPrivilege().getValue());
                
                try {
                    // The upsert is keyed on note_guid plus recipient_identity, so each recipient
                    // has at most one row per note.
                    mAccount.getWriteHelper()
                            .insertOrUpdateExisting(cv,
                                    EvernoteContract.SharedNotes.CONTENT_URI,
                                    "note_guid",
                                    "recipient_identity");
                } catch (Exception e) {
                    // A failed row is logged and reported, and the loop goes on with the remaining
                    // shares.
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
            // Only existing rows are updated, and nothing is inserted when no row matches.
            // Database exceptions propagate.
            getWritableDatabase().update("shared_notes", cv, "note_guid=? and recipient_identity=?", new String[]{noteGuid, Integer.toString(recipientIdentityID)});
        }
        
        @Override
        public long computeNoteSizeFromDb(String guid) throws Exception
        {
            if (TextUtils.isEmpty(guid)) {
                // Internal builds throw here. Other builds fall through and report a size of 0.
                SystemUtils.throwExceptionIfInternalBuild(new IllegalArgumentException("guid is null"));
                return 0;
            }
            // a content length that cannot be found counts as 0
            long contentLength = 0;
            long storedContentLength = ENQueryBuilder.qh(EvernoteContract.Notes.getContentUri(guid))
                    .projection("content_length")
                    .fetch(mAccount)
                    .toValue(Converter.LONG)
                    .orElse(-1L);

            // -1 is the sentinel for a missing content length. Outside internal builds the length
            // then counts as 0 and the size is still computed.
            if (storedContentLength == -1) {
                SystemUtils.throwExceptionIfInternalBuild(new IllegalArgumentException("content length not found"));
            } else {
                contentLength = storedContentLength;
            }

            // The computation uses a readable database handle.
            return computeNoteSizeFromDb(guid, contentLength, getReadableDatabase());
        }

        public final int setNoteStateMask(String guid, boolean isLinked, int flags, boolean sendBroadcast)
        {
            // The return value is the number of rows updated, or 0 on any error. The whole
            // state_mask is overwritten, not OR-ed.
            int result = 0;
            try {
                ContentValues cv = new ContentValues();
                cv.put("state_mask", flags);
                
                String table = isLinked ? "linked_notes" : "notes";
                result = getWritableDatabase().update(table, cv, "guid =?", new String[]{guid});
                
                // The broadcast is sent whenever the update did not throw, even if no row matched.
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
        
        @Override
        public int setNoteStateMask(String noteGuid, boolean isLinkedNoteModel, int mask)
        {
            // This overload never broadcasts.
            return setNoteStateMask(noteGuid, isLinkedNoteModel, mask, false);
        }
        
        @Override
        public int setNoteStateMask(String noteGuid, boolean isLinkedNoteModel, int mask, int maskTest)
        {
            // The mask-test variant is always called with broadcasting enabled.
            return setNoteStateMask(noteGuid, isLinkedNoteModel, mask, maskTest, true);
        }

        /**
         * Result class holding values returned by query to find a snippet
         */
        public static final class SnippetQueryResult
        {
            public final boolean mCached;
            public final long mContentLength;
            public final boolean mActive;
            
            public SnippetQueryResult(boolean cached, long contentLength, boolean active)
            {
                mCached = cached;
                mContentLength = contentLength;
                mActive = active;
            }
        }
    }
}
