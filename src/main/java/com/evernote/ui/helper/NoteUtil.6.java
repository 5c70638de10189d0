package com.evernote.ui.helper;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.data.Optional;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.asynctask.MoveNotePreCheckAsyncTask;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.edam.type.NoteRestrictions;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.provider.DBUpdater;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.DatabaseTables;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.ArraysUtil;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;

import ext.android.content.ContextKt;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public interface NoteUtil {

  final class NoteUtilImpl implements NoteUtil {

    public static final Logger LOGGER = Logger.getLogger(NoteUtil.class);

    public final AppAccountInfo mAccountInfo;
    public final AppAccount mAccount;

    public final SQLiteDatabase getWritableDatabase() throws Exception {
      return getDatabaseHelper().getWritableDatabase();
    }

    /**
     * Returns 0 both when the row is missing and when the query fails, so 0 cannot tell these
     * apart.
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
     * userId is formatted as a plain integer, e.g. 42 gives "linked_notes.creator_id=42", so no
     * quoting is needed.
     */
    @Override
    public String getUserLinkedNotesClause(final int userId) {
      return String.format("%s.%s=%d",
          "linked_notes",
          "creator_id",
          userId);
    }

    /**
     * Returns the stored name, else the e-mail, else null. Null also comes back for a missing row
     * or a failed query.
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

    @Override
    public Intent getViewNoteIntent(String noteGuid, boolean sync) {
      return getViewNoteIntent(noteGuid, false, sync);
    }

    @Override
    public boolean isBusiness(String noteGuid) {
      int businessId = getBusinessId(noteGuid);
      // Zero or a negative business id means the note is not a business note.
      return businessId > 0;
    }

    /**
     * Blocks the calling thread until the helper emits. No emission counts as an empty list, so
     * the result is false.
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
      // Blocks the calling thread. If nothing is emitted the note is treated as owned.
      return coSpaceNoteHelper.isSpaceOwner(noteGuid).blockingSingle(true);
    }

    /**
     * Only the first path segment is compared with the first segment of each linked base URI. A
     * null or empty-path URI is never linked.
     */
    @Override
    public boolean isLinked(Uri contentUri) {
      if (contentUri != null) {
        final List<String> pathSegments = contentUri.getPathSegments();
        if (pathSegments.size() < 1) {
          return false;
        }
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

    @Override
    public boolean isLinkedNote(String noteGuid) throws Exception {
      return !TextUtils.isEmpty(getLinkedNotebookGuidForNote(noteGuid));
    }

    /**
     * A missing row counts as inactive. Query errors are rethrown wrapped, not swallowed.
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

        // A missing row or a null value yields false.
        Optional<Boolean> result = query.fetch(mAccount).toValue(Converter.BOOLEAN);
        return result.orElse(false);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    /**
     * Failures are logged and reported as not corrupted.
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
     * Unlike the other flag lookups, a missing row is an error here: it throws with the guid
     * instead of returning false.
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

    @Override
    public boolean isNoteFromSingleNoteShare(String noteGuid, String linkedNotebookGuid, boolean isSharedWithMe) {
      return staticIsNoteFromSingleNoteShare(noteGuid, linkedNotebookGuid, isSharedWithMe);
    }

    @Override
    public boolean isNoteOwner(String noteGuid, boolean isSharedWithMe) {
      return getNoteShareTypes(noteGuid, isSharedWithMe).contains(NotesHelper.ShareType.NOTEBOOK_SHARE_OWNER);
    }

    @Override
    public boolean isNoteShared(String noteGuid, boolean isSharedWithMe) {
      // A note shared with the user is shared without any lookup.
      return isSharedWithMe || !getNoteShareTypes(noteGuid, isSharedWithMe).isEmpty();
    }

    /**
     * True only for a note in the notes table with note_restrictions 0 that joins to an existing
     * notebook. Linked notes never match.
     */
    @Override
    public boolean isPersonalNote(String noteGuid) throws Exception {
      Cursor cursor = null;
      try {
        SQLiteDatabase db = getReadableDatabase();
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

    @Override
    public boolean isReadOnly(NoteRestrictions nr, NotebookRestrictions nbr) {
      final boolean noteRestrictions = nr != null && nr.isNoUpdateContent();
      final boolean notebookRestrictions = nbr != null && nbr.isNoUpdateNotes();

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
      // Any row for the guid means the note is uploading.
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
      // With no upload-state row the note counts as unedited.
      return option.orElse(false);
    }

    @Override
    public void moveNote(final Context context, String noteGuid, String notebookGuid, boolean isSharedWithMe,
                         String oldParentGuid, boolean isCurrentLinked, DialogHelper dialogHelper, final String newParentGuid, String noteStoreUrl,
                         AppAccount targetAccount) {

      // The pre-check runs on the thread pool, so this returns before any move happens. The
      // caller's class name goes to the task.
      MoveNotePreCheckAsyncTask task = new MoveNotePreCheckAsyncTask(context, mAccount, targetAccount,
          noteGuid, notebookGuid, isSharedWithMe, oldParentGuid, isCurrentLinked, dialogHelper, newParentGuid,
          noteStoreUrl, context.getClass().getName());
      task.runInLegacyMode(true);
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null when no snippet exists or the query fails.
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
     * Re-evaluates the size-exceeded bit (mask 4) for every dirty note in both tables against the
     * account's note size limit. Only rows whose bit actually flips are written and broadcast. Any
     * error is logged and the remaining rows and tables are skipped.
     */
    @Override
    public void reCheckNoteSize() {
      Cursor cursor = null;
      try {
        long noteSizeLimit = mAccountInfo.getNoteSizeMax();
        ContentValues cv = new ContentValues();

        String guid = null;
        // update stateMask only for dirty notes
        final String selection = "dirty= 1";
        Context context = Evernote.getEvernoteApplicationContext();
        int stateMask, newStateMask;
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
              // newStateMask is only written when hasChanged is true, so this reset value never
              // reaches the database.
              newStateMask = 0;
              guid = cursor.getString(0);
              // A size over the limit sets bit 4 and one at or under it clears the bit. Example:
              // limit 100, size 100 leaves the bit clear.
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
              if (hasChanged) {
                cv.clear();
                cv.put("state_mask", newStateMask);
                getWritableDatabase().update(
                    "notes",
                    cv,
                    "guid =?",
                    new String[]{guid});
                // Listeners learn the mask changed through the same save-done broadcast used for a
                // normal save.
                ContextKt.sendEvernoteBroadcast(context,
                    new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder()
                        .noteType(2)
                        .guid(guid).user(mAccount).build());
              }
            }
            while (cursor.moveToNext());
          }
        }
        // The cursor is set to null after closing so the finally block does not close it a second
        // time.
        if (cursor != null) {
          cursor.close();
          cursor = null;
        }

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

    @Override
    public int restore(String guid, Uri tombstoneUri, boolean isSharedWithMe, boolean isPostHC) {
      return toggleDelete(/* delete= */false, guid, tombstoneUri, isSharedWithMe, isPostHC);
    }

    /**
     * When notesLoaded is true the row is written in linked_notes, otherwise in notes. Setting
     * dirty to 1 queues the conflict note for the next sync. Errors are logged and not rethrown.
     */
    @Override
    public void setConflictNoteGuid(String conflictNoteGuid, boolean notesLoaded, String noteGuid, boolean sync) {
      try {
        ContentValues cv = new ContentValues();
        // Clean metadata is stashed before the row is marked dirty.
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
        if (sync) {
          SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "note conflict" + NotesHelper.class.getName());
        }
      } catch (Throwable e) {
        LOGGER.error("setConflictNoteGuid()", e);
      }
    }

    /**
     * Marking a note as uploading writes a row with edited_during_upload false, and unmarking
     * deletes the row. isUploading and modifiedWhileUploading read this table.
     */
    @Override
    public void setIsUploading(String noteGuid, boolean isUploading) throws IOException {
      SQLiteDatabase noteUploadStateDb = mAccount.getDatabaseHelper().getWritableDatabase();

      if (isUploading) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("note_guid", noteGuid);
        contentValues.put("edited_during_upload", false);
        noteUploadStateDb.replace("note_upload_state", null, contentValues);
      } else {
        noteUploadStateDb.delete("note_upload_state", "note_guid=?", new String[]{noteGuid});
      }

      LOGGER.debug("Set note with " + noteGuid + " as isUploading = " + isUploading);
    }

    /**
     * The mask is changed only when the note row exists, and 0 is returned in every case. Failures
     * are only logged.
     */
    @Override
    public int setNoteStateMask(String noteGuid, boolean sharedWithMe, int maskToAdd, int maskToRemove,
                                boolean isPostHC) {
      try {
        Optional<Integer> result = getNoteStateMaskInternal(noteGuid, sharedWithMe);
        if (result.isPresent()) {
          int stateMask = NoteStateMask.applyNoteStateMask(result.get(), maskToAdd, maskToRemove);
          setNoteStateMask(noteGuid, sharedWithMe, stateMask, isPostHC);
        }
      } catch (Exception e) {
        LOGGER.error("setNoteStateMask()", e);
      }
      return 0;
    }

    /**
     * The table is chosen by whether the note has a linked notebook. updateOrThrow raises an error
     * when the update fails instead of ignoring it.
     */
    @Override
    public void setUsn(String noteGuid, int usn) throws Exception {
      boolean isSharedWithMe = isLinkedNote(noteGuid);
      DBUpdater.beginWith(mAccount)
          .table(isSharedWithMe ? "linked_notes" : "notes")
          .set("usn", usn)
          .where("guid=?", noteGuid)
          .updateOrThrow();
    }

    @Override
    public boolean staticIsNoteFromSingleNoteShare(String noteGuid, String linkedNotebookGuid, boolean isSharedWithMe) {
      final Set<NotesHelper.ShareType> shareTypes = getNoteShareTypes(noteGuid, linkedNotebookGuid, isSharedWithMe);
      // The note counts as a single-note share only when it was shared to the user directly and
      // not through a shared notebook.
      return shareTypes.contains(NotesHelper.ShareType.SINGLE_SHARE_RECIPIENT)
          && !shareTypes.contains(NotesHelper.ShareType.NOTEBOOK_SHARE_RECIPIENT);
    }

    /**
     * Renames a note's guid in the note table and every table keyed by it, all inside one
     * transaction.
     */
    @Override
    public void swapGuids(String oldGuid, String newGuid) throws Exception {
      // The table set is chosen from oldGuid, so this lookup must run before any row is renamed.
      boolean is_sharedWithMe = isLinkedNote(oldGuid);
      SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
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
        // The search index and snippets are keyed the same way for personal and linked notes, so
        // both cases rename them.
        updater.table("search_index").swap("note_guid", oldGuid, newGuid);
        updater.table("snippets_table").swap("note_guid", oldGuid, newGuid);

        // Add an entry to guid_updates
        updater.table("guid_updates")
            .set("old_guid", oldGuid)
            .set("new_guid", newGuid)
            .set("usn", 0)
            .insertOrThrow();

        // Without this call, endTransaction rolls back every swap and the guid_updates row, e.g.
        // when an OrThrow step fails.
        db.setTransactionSuccessful();
        LOGGER.debug("swapGuids(): " + oldGuid + " -> " + newGuid);
      } finally {
        db.endTransaction();
      }
    }
  }
}
