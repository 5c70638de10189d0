/*
 * Loads an existing note into an editable draft and then rewrites that draft's ENML as the user
 * edits. Construction locks the note's guid and reads metadata, tags, resources and their app data
 * from the local database. It then chooses between the simple rich-text path, which holds the ENML
 * in memory, and the complex path, which streams it from the draft's content.enml, and copies the
 * saved ENML into the draft folder. Each later edit takes the same per-note editing lock, streams
 * content.enml through an ENML transform into unsaved_content.enml, and commits that temp file
 * back after validation. A static helper separately clones a conflicting note, with its files,
 * attributes, resources and tags, into a new dirty note.
 */
package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.edam.AndroidResourceAdapter;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.android.edam.note.repair.EnmlValidator;
import com.evernote.android.room.types.note.NoteAttributesMapType;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteRestrictionsUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.enml.Area;
import com.evernote.enml.CountingBlockWriter;
import com.evernote.enml.EDAMResourceAdapter;
import com.evernote.enml.ENMLInfo;
import com.evernote.enml.ENMLTagWriter;
import com.evernote.enml.ENMLToEditableHTML;
import com.evernote.enml.ENMLToHTML;
import com.evernote.enml.ScaledResourceENMLTagWriter;
import com.evernote.note.composer.MaxNoteSizeReachedException;
import com.evernote.note.composer.NoteSizeRequiresUpgradeException;
import com.evernote.note.composer.richtext.NativeEditorUtil;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.ResourcesHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.util.DraftFileUtils;
import com.evernote.util.FileUtils;
import com.evernote.util.MimeUtil;
import com.evernote.util.NotebookManager;
import com.evernote.util.SystemService;
import com.evernote.util.SystemUtils;
import com.evernote.validation.WrongUsnException;
import com.obnevio.everconnection.R;

import ext.android.content.ContextKt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class DraftEditNote extends Draft {

  public static final Logger LOGGER = Logger.getLogger("DraftEditNote");
  /**
   * Tag queries project only the name column, which is why TAG_NAME is 0 when the name is read
   * back from the cursor.
   */
  public static final String[] TAGS_PROJECTION = new String[]{"name"};
  public static final String[] LINKED_TAGS_PROJECTION = new String[]{"name"};
  public static final int TAG_NAME = 0;
  /**
   * Every resource row whose hash appears in the note's ENML, as loaded by initFromSavedNote. Size
   * checks, resource replacement and HTML rendering all look resources up here.
   */
  public List<DraftResource> mAllResources;
  /**
   * Forwarded to MetaInfoHelper.updateMetaInfoFromNote when the metadata is loaded; the shorter
   * constructors pass false.
   */
  public boolean mInactive;
  /**
   * Set only in initFromSavedNote, when the linked notebook row carries the account's business id.
   * It selects the business variant of the tag query.
   */
  public boolean mbIsBusiness;
  /**
   * Minimum local USN the caller requires. Only values above zero are checked in
   * initFromSavedNote, so the default of -1 accepts any loaded USN.
   */
  public int mRequestedUSN;
  /**
   * One of the MODE_ constants. MODE_QUICK_CONTENT_EDIT skips the editor detection, reads the
   * simple-rich-text flag directly and counts every resource in size totals.
   */
  public @EditMode
  final int mMode;
  /**
   * Cache for maxArea(); it stays null until HTML is first rendered.
   */
  public Area maxArea;
  /**
   * Reason and reason type for using the HTML editor. They are filled from the detection result
   * when the simple path is rejected and reset to null when it is accepted.
   */
  public String mReasonForHtml;
  public Integer mReasonTypeForHtml;

  public static final int MODE_UNKNOWN = 0;
  public static final int MODE_QUICK_CONTENT_EDIT = 1;


  /*
  * Starts editing an already existing note.
  *
  * Locks the note guid (and its updated guid, if any) while the draft is loaded.
  *
  * @param guid - the guid of the note
  * @param isLinked - whether this note is linked
  */
  public DraftEditNote(Context context,
      String guid,
      String targetNotebookGuid,
      boolean isLinked,
      DraftSaveInterface firstSavedListener,
      AppAccount account) throws Exception {
    // A requested USN of -1 means the note is accepted whatever its local USN is.
    this(context, guid, targetNotebookGuid, isLinked, firstSavedListener, account, -1);
  }

  public DraftEditNote(Context context, String guid, String targetNotebookGuid, boolean isLinked,
      DraftSaveInterface firstSavedListener, AppAccount account, int requestedUsn) throws Exception {
    // MODE_UNKNOWN sends the note through the normal editor-choice logic in initFromSavedNote.
    this(context, guid, targetNotebookGuid, isLinked, MODE_UNKNOWN, firstSavedListener, account, requestedUsn);
  }

  public DraftEditNote(Context context, String guid, String targetNotebookGuid, boolean isLinked,
      @EditMode int mode, DraftSaveInterface firstSavedListener, AppAccount account) throws Exception {
    this(context, guid, targetNotebookGuid, isLinked, mode, firstSavedListener, account, -1);
  }

  public DraftEditNote(Context context, String guid, String targetNotebookGuid, boolean isLinked,
      @EditMode int mode, DraftSaveInterface firstSavedListener, AppAccount account, int requestedUsn) throws Exception {
    // Defaults for the full constructor: an active note, no business app-data key and false for
    // the final base-class flag.
    this(context, guid, targetNotebookGuid, isLinked, mode, firstSavedListener, account, requestedUsn, false, null, false);
  }

  public DraftEditNote(Context context,
      String guid,
      String targetNotebookGuid,
      boolean isLinked,
      @EditMode int mode,
      DraftSaveInterface firstSavedListener,
      AppAccount account,
      int requestedUsn,
      boolean inactive,
      String businessAppDataKey,
      boolean publicFileKeyThing) throws
      Exception {
    super(context, targetNotebookGuid, isLinked, false, firstSavedListener, account,
        businessAppDataKey, publicFileKeyThing);
    // Resets the loaded state before anything is read. The requested USN is assigned last, so
    // initFromSavedNote sees the caller's value.
    mAllResources = null;
    mReasonForHtml = null;
    mReasonTypeForHtml = null;
    mRequestedUSN = -1;
    mRequestedUSN = requestedUsn;


    // guidForEditing may switch to a newer guid while guid keeps the caller's value, so the
    // finally block can release both locks.
    String guidForEditing = guid;
    boolean twoLocks = false;

    try {
      LOGGER.debug("DraftNewE()::abt to lock++" + guid);
      // Holds the caller's guid locked for the whole load. Every editing method in this class
      // takes this same per-note lock before touching the draft files.
      DraftManager.getInstance().lockEditing(guid);
      LOGGER.debug("DraftNewE()::locked++");

      // When the service reports a different guid for the note, the draft edits that guid instead
      // and locks it as well. For example, a lookup that maps A to B loads B, and both A and B
      // stay locked until the finally block.
      String updatedGuid = EvernoteService.getUpdatedGuid(mAccount, guidForEditing, 0);
      if (!TextUtils.isEmpty(updatedGuid) && !updatedGuid.equals(guidForEditing)) {
        guidForEditing = updatedGuid;
        LOGGER.info("changing the note guid to =" + guidForEditing);

        // lock the updated guid
        LOGGER.debug("DraftNewE()::abt to lock++" + guidForEditing);
        DraftManager.getInstance().lockEditing(guidForEditing);
        LOGGER.debug("DraftNewE()::locked++");
        twoLocks = true;
      }

      // The guid, user and mode must be set before initFromSavedNote, which reads them. The target
      // notebook is set afterwards, so the caller's value is the one that remains.
      mMetaInfo.setGuid(guidForEditing).setUserIdFromAccount(account);
      mMode = mode;
      mInactive = inactive;
      initFromSavedNote();
      mMetaInfo.setTargetNotebook(targetNotebookGuid, isLinked);
      initDraft();
    } finally {
      // Unlocks in reverse order, and releases the second guid only when it was actually locked.
      // Because this runs in finally, a load that throws still releases both guids.
      if (twoLocks) {
        DraftManager.getInstance().tryUnlockEditing(guidForEditing);
        LOGGER.debug("DraftNewE()::unlocked++" + guidForEditing);
      }
      DraftManager.getInstance().tryUnlockEditing(guid);
      LOGGER.debug("DraftNewE()::unlocked++" + guid);
    }
    // Runs only after both editing locks have been released.
    initNoteServiceLevel();

    // Reached only when every load step succeeded; any exception above leaves the constructor
    // before this line.
    mbIsNoteInserted = true;
  }

  /**
   * Takes an existing note that is in a conflict state and copies its content, attributes, resources
   * and tags to a new note.
   *
   * @param context        - the context to use
   * @param oldGuid        - the existing guid
   * @param notebookGuid   - the notebook guid
   * @param isLinkedNote   - whether this note is linked
   * @return - the guid of the new note
   * @throws IOException
   */
  public static String copyDraftToNewNote(Context context, AppAccount account, String oldGuid,
      String notebookGuid, boolean isLinkedNote) throws IOException {
    LOGGER.debug("CopyDraftToNewNote()::+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
    LOGGER.debug("CopyDraftToNewNote()::noteGuid=" + oldGuid + "::notebookGuid=" + notebookGuid +
        "::isLinked=" + isLinkedNote);

    // Picks the analytics label for the conflict event. Linked business notes, other linked notes,
    // and shared personal notes each get a locking label, and unshared personal notes get plain
    // "note". Any error is only logged, so tracking never blocks the copy.
    try {
      String noteType = "note_notelocking";
      if (isLinkedNote) {
        if (account.notes().isBusiness(oldGuid)) {
          noteType = "note_business_notelocking";
        }
      } else {
        if (!account.notes().isNoteShared(oldGuid, false)) {
          noteType = "note";
        }
      }
      GATracker.trackDataWarehouseEvent("note", "merge_conflict", noteType);
    } catch (Throwable t) {
      LOGGER.error("error sending tracker event", t);
    }

    String newGuid = Evernote.generateGuid();
    try {
      // Locks both the old and new guids for the whole copy; the outer finally releases both.
      DraftManager.getInstance().lockEditing(oldGuid, newGuid);

      // copy the old note's row into a new note
      ContentValues newNote = new ContentValues();
      Cursor oldNoteCursor = null;
      try {
        if (isLinkedNote) {
          oldNoteCursor = account.getQueryHelper().query(
              Uri.withAppendedPath(EvernoteContract.LinkedNotes.CONTENT_URI, oldGuid), null,
              "linked_notebook_guid=?",
              new String[]{notebookGuid}, null);
        } else {
          oldNoteCursor = account.getQueryHelper().query(
              Uri.withAppendedPath(EvernoteContract.Notes.CONTENT_URI_ACTIVE, oldGuid), null,
              null, null, null);
        }
        // A missing source row stops the copy before any file or row is written.
        if (oldNoteCursor == null || !oldNoteCursor.moveToFirst()) {
          throw new IOException("CopyDraftToNewNote()::note not found");
        }
        // copy the metadata for this note
        Utils.cursorRowToContentValues(oldNoteCursor, newNote);
      } finally {
        if (oldNoteCursor != null) {
          oldNoteCursor.close();
        }
      }

      // noteFolder holds the saved note files and draftPath holds the old note's unsaved draft;
      // both are read below.
      String noteFolder = account.getFileHelper().getNoteFolder(oldGuid, isLinkedNote, false);
      String draftPath = account.getFileHelper().getNoteDraftFolder(oldGuid, isLinkedNote, false);

      String oldTitle = newNote.getAsString("title");
      if (TextUtils.isEmpty(oldTitle)) {
        oldTitle = context.getString(R.string.untitled_note);
      }
      // For example, a note titled "Shopping" gets the conflict prefix, a space and "Shopping". An
      // empty title is replaced by the untitled string first.
      String newTitle = context.getString(R.string.note_conflict_title) + " " + oldTitle;

      boolean isSharedOrRestrictedFromPremiumFeatures = false;
      Integer noteRestrictions = newNote.getAsInteger("note_restrictions");
      if (noteRestrictions != null && NoteRestrictionsUtil.isSetNoteRestrictions(noteRestrictions)) {
        isSharedOrRestrictedFromPremiumFeatures = true;
      }

      boolean isInReadOnlyNotebook = false;
      if (isLinkedNote) {
        isInReadOnlyNotebook = !account.notebooks().isNotebookWritable(notebookGuid);
      }

      // If note in a read-only linked notebook or shared/restricted note...
      if (isInReadOnlyNotebook || isSharedOrRestrictedFromPremiumFeatures) {
        // isLinkedNote is set to false to convert the note to personal note
        if (isLinkedNote) {
          newNote = Utils.linkedNoteToNote(account, newNote);
          isLinkedNote = false;
        }
        // get default notebook
        String destNotebookGuid = account.info().getDefaultPersonalNotebook();
        // check if default notebook is shared
        boolean isNotebookEmpty = true;
        try {
          // An empty result means the default notebook has no share rows. If the query fails, the
          // value stays true and the default notebook is used.
          isNotebookEmpty = ENQueryBuilder.db("shared_nb")
              .projection("notebook_guid")
              .selection("notebook_guid=?")
              .selectionArgs(destNotebookGuid)
              .fetch(account)
              .toList(Converter.STRING)
              .isEmpty();
        } catch (Exception e) {
          LOGGER.error("Failed to query default notebook share status", e);
        }
        String notebookToUse = destNotebookGuid;
        // When the default notebook is shared, a new local notebook named after the conflict title
        // is created, possibly with an adjusted name. Its broadcast is sent only when one was
        // returned.
        if (!isNotebookEmpty) {
          // default notebook is shared
          // create a new local notebook for dirty note
          NotebookUtil.NewNotebookResult result = account.notebooks().createNotebookAllowingNameChange(newTitle, false);
          notebookToUse = result.guid;
          Intent broadcastIntent = result.broadcastIntent;
          if (broadcastIntent != null) {
            ContextKt.sendOrderedEvernoteBroadcast(context, broadcastIntent);
          }
        }
        // If the new notebook has no guid, the failure is reported and the copy falls back to the
        // default notebook.
        if (notebookToUse == null) {
          LOGGER.error("failed to find a good notebook to add conflict note... adding to default notebook");
          SystemUtils.reportException(
              new IllegalStateException("failed to find a good notebook to add conflict note... adding to default notebook"));
          notebookToUse = destNotebookGuid;
        }
        newNote.put("notebook_guid", notebookToUse);
        // won't need to restrict previous shared/restricted notes anymore
        newNote.put("note_restrictions", 0);
      }

      // Folder for the new note's draft, using the possibly updated linked flag so the files land
      // beside the row being inserted.
      String notePath = account.getFileHelper().getNoteDraftFolder(newGuid, isLinkedNote, true);
      File oldPath = new File(draftPath);
      File newPath = new File(notePath);
      //copy all files, but do not copy metadata
      FileUtils.copyAllFiles(new File(noteFolder), new FilenameFilter() {
        @Override
        public boolean accept(File file, String s) {
          return !TextUtils.isEmpty(s) && (s.endsWith(".dat") || s.equalsIgnoreCase("content.enml"));
        }
      }, false, newPath);
      //copy over unsaved changes and attachments, but do not copy old metadata file
      if (oldPath.exists() && oldPath.isDirectory()) {
        FileUtils.copyAllFiles(oldPath, new FilenameFilter() {
          @Override
          public boolean accept(File dir, String filename) {
            return !TextUtils.isEmpty(filename) && !filename.equalsIgnoreCase("n1.json");
          }
        }, false, newPath);
      }

      // Moves the record of unsaved changes from the old guid to the new one.
      Draft.moveUnSavedChanges(account.getUserId(), oldGuid, newGuid);

      // Length and MD5 are taken from the copied content.enml. Zero length or a missing hash
      // aborts the copy before any database row is written.
      long contentLength = FileUtils.getFileLength(notePath + "/content.enml");
      byte[] md5Bytes = FileUtils.getFileMD5(notePath + "/content.enml").blockingGet();
      if (contentLength == 0 || md5Bytes == null) {
        throw new IOException();
      }

      // The new row is dirty, has USN 0 and fresh timestamps, and conflict_guid points back at the
      // note it was copied from.
      newNote.put("title", newTitle);
      newNote.put("guid", newGuid);
      newNote.put("dirty", true);
      if (isLinkedNote) {
        newNote.put("conflict_guid", oldGuid);
      } else {
        newNote.put("conflict_guid", oldGuid);
      }
      newNote.put("usn", 0);
      newNote.put("created", System.currentTimeMillis());
      newNote.put("updated", System.currentTimeMillis());
      // The share date is zeroed only when the column came across with the copied row.
      if (newNote.containsKey("note_share_date")) {
        newNote.put("note_share_date", 0);
      }
      newNote.put("content_length", contentLength);
      newNote.put("content_hash", md5Bytes);

      Uri inserted = null;
      String newNotebookGuid;
      // The notebook's note count is raised by one only when the insert returned a Uri. Otherwise
      // newNotebookGuid stays null and the size update below skips the notebook.
      if (isLinkedNote) {
        inserted = account.getWriteHelper()
            .insert(EvernoteContract.LinkedNotes.CONTENT_URI, newNote);
        if (inserted != null) {
          newNotebookGuid = newNote.getAsString("notebook_guid");
          account.notebooks().setNoteCount(newNotebookGuid, isLinkedNote, true, 1);
        } else {
          newNotebookGuid = null;
        }
      } else {
        inserted = account.getWriteHelper()
            .insert(EvernoteContract.Notes.CONTENT_URI_ACTIVE, newNote);
        if (inserted != null) {
          newNotebookGuid = newNote.getAsString("notebook_guid");
          account.notebooks().setNoteCount(newNotebookGuid, isLinkedNote, true, 1);
        } else {
          newNotebookGuid = null;
        }
      }

      // Copies the app-data attribute rows, swapping in the new guid. Both the copy and the query
      // use notebookGuid as it was passed in.
      Cursor attrCursor = null;
      try {
        // update the data table for the note attributes
        if (isLinkedNote) {
          attrCursor = account.getQueryHelper().query(
              EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, null,
              "guid=? and linked_notebook_guid=? AND map_type=?",
              new String[]{oldGuid, notebookGuid,
                  NoteAttributesMapType.APP_DATA.getValue()}, null);
        } else {
          attrCursor = account.getQueryHelper().query(EvernoteContract.NoteAttributesData.CONTENT_URI,
              null, "guid=? AND map_type=?",
              new String[]{oldGuid, NoteAttributesMapType.APP_DATA.getValue()}, null);
        }
        if (attrCursor != null && attrCursor.moveToFirst()) {
          do {
            newNote.clear();
            Utils.cursorRowToContentValues(attrCursor, newNote);
            newNote.put("guid", newGuid);
            if (isLinkedNote) {
              account.getWriteHelper().insert(
                  EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, newNote);
            } else {
              account.getWriteHelper()
                  .insert(EvernoteContract.NoteAttributesData.CONTENT_URI, newNote);
            }
          } while (attrCursor.moveToNext());
        }
      } finally {
        if (attrCursor != null) {
          attrCursor.close();
        }
      }

      // Copies the classification-data attribute rows in the same way.
      try {
        // update the data table for the note attributes
        if (isLinkedNote) {
          attrCursor = account.getQueryHelper().query(
              EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, null,
              "guid=? and linked_notebook_guid=? AND map_type=?",
              new String[]{oldGuid, notebookGuid,
                  NoteAttributesMapType.CLASSIFICATION_DATA.getValue()}, null);
        } else {
          attrCursor = account.getQueryHelper().query(EvernoteContract.NoteAttributesData.CONTENT_URI,
              null, "guid=? AND map_type=?",
              new String[]{oldGuid, NoteAttributesMapType.CLASSIFICATION_DATA.getValue()}, null);
        }
        if (attrCursor != null && attrCursor.moveToFirst()) {
          do {
            newNote.clear();
            Utils.cursorRowToContentValues(attrCursor, newNote);
            newNote.put("guid", newGuid);
            if (isLinkedNote) {
              account.getWriteHelper().insert(
                  EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, newNote);
            } else {
              account.getWriteHelper()
                  .insert(EvernoteContract.NoteAttributesData.CONTENT_URI, newNote);
            }
          } while (attrCursor.moveToNext());
        }
      } finally {
        if (attrCursor != null) {
          attrCursor.close();
        }
      }

      // Each copied resource gets a fresh guid, and resourceCount counts the copies for the
      // snippet row. For example, three source rows give res_count 3.
      int resourceCount = 0;
      try {
        // copy any resources
        if (isLinkedNote) {
          attrCursor = account.getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI,
              null,
              "note_guid=? and linked_notebook_guid=?",
              new String[]{oldGuid, notebookGuid}, null);
        } else {
          attrCursor = account.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, null,
              "note_guid=?",
              new String[]{oldGuid},
              null);
        }
        if (attrCursor != null && attrCursor.moveToFirst()) {
          do {
            newNote.clear();
            Utils.cursorRowToContentValues(attrCursor, newNote);

            // The dirty flag is read before the row is overwritten with dirty=true, because it
            // decides whether the old rows are removed.
            boolean dirty = false;
            if (isLinkedNote) {
              dirty = newNote.containsKey("dirty") &&
                  newNote.getAsInteger("dirty") > 0;
            } else {
              dirty = newNote.containsKey("dirty") &&
                  newNote.getAsInteger("dirty") > 0;
            }

            newNote.put("note_guid", newGuid);
            newNote.put("dirty", true);
            newNote.put("reco_cached", false);
            newNote.put("usn", 0);

            String resGuid = Evernote.generateGuid();
            String oldResGuid = newNote.getAsString("guid");
            newNote.put("guid", resGuid);

            if (isLinkedNote) {
              account.getWriteHelper()
                  .insert(EvernoteContract.LinkedResources.CONTENT_URI, newNote);
            } else {
              account.getWriteHelper().insert(EvernoteContract.Resources.CONTENT_URI, newNote);
            }
            resourceCount++;

            // The delete clause matches only dirty rows, so a resource already synced stays on the
            // old note while its dirty edits move to the copy.
            if (dirty) {
              if (isLinkedNote) {
                // will only delete if the resource is dirty
                account.getDeleteHelper().delete(EvernoteContract.LinkedResources.CONTENT_URI,
                    "guid=? AND dirty > 0",
                    new String[]{oldResGuid});
              } else {
                // will only delete if resource is dirty
                account.getDeleteHelper().delete(EvernoteContract.Resources.CONTENT_URI,
                    "guid=? AND dirty > 0",
                    new String[]{oldResGuid});
              }
            }

            // Copies the resource's app data from the old resource guid to the new one. The old
            // app data is deleted only when the resource was dirty, matching the resource delete
            // above.
            Cursor dataCursor = null;
            try {
              if (isLinkedNote) {
                dataCursor = account.getQueryHelper().query(
                    EvernoteContract.LinkedResourceAppData.CONTENT_URI, null,
                    "guid=? and linked_notebook_guid=?",
                    new String[]{oldResGuid, notebookGuid}, null);
              } else {
                dataCursor = account.getQueryHelper().query(
                    EvernoteContract.ResourceAppData.CONTENT_URI, null,
                    "guid=?",
                    new String[]{oldResGuid}, null);
              }
              if (dataCursor != null && dataCursor.moveToFirst()) {
                do {
                  newNote.clear();
                  Utils.cursorRowToContentValues(dataCursor, newNote);
                  newNote.put("guid", resGuid);
                  if (isLinkedNote) {
                    account.getWriteHelper().insert(
                        EvernoteContract.LinkedResourceAppData.CONTENT_URI, newNote);
                  } else {
                    account.getWriteHelper()
                        .insert(EvernoteContract.ResourceAppData.CONTENT_URI, newNote);
                  }
                } while (dataCursor.moveToNext());

                // only delete the app data of dirty resources
                if (dirty) {
                  if (isLinkedNote) {
                    account.getDeleteHelper().delete(
                        EvernoteContract.LinkedResourceAppData.CONTENT_URI,
                        "guid=?",
                        new String[]{oldResGuid});
                  } else {
                    account.getDeleteHelper()
                        .delete(EvernoteContract.ResourceAppData.CONTENT_URI,
                            "guid=?",
                            new String[]{oldResGuid});
                  }
                }

              }
            } finally {
              if (dataCursor != null) {
                dataCursor.close();
              }
            }
          } while (attrCursor.moveToNext());
        }
      } finally {
        if (attrCursor != null) {
          attrCursor.close();
        }
      }

      // Copies every tag link to the new note guid.
      try {
        // move over all tags
        if (isLinkedNote) {
          attrCursor = account.getQueryHelper().query(EvernoteContract.LinkedNoteTags.CONTENT_URI,
              null,
              "note_guid=? and linked_notebook_guid=?",
              new String[]{oldGuid, notebookGuid}, null);
        } else {
          attrCursor = account.getQueryHelper().query(EvernoteContract.NoteTags.CONTENT_URI, null,
              "note_guid=?",
              new String[]{oldGuid},
              null);
        }
        if (attrCursor != null && attrCursor.moveToFirst()) {
          do {
            newNote.clear();
            Utils.cursorRowToContentValues(attrCursor, newNote);
            if (isLinkedNote) {
              newNote.put("note_guid", newGuid);
              account.getWriteHelper().insert(EvernoteContract.LinkedNoteTags.CONTENT_URI, newNote);
            } else {
              newNote.put("note_guid", newGuid);
              account.getWriteHelper().insert(EvernoteContract.NoteTags.CONTENT_URI, newNote);
            }
          } while (attrCursor.moveToNext());
        }
      } finally {
        if (attrCursor != null) {
          attrCursor.close();
        }
      }

      // Builds the new note's snippet row with no mime type. has_multiple_mime_types is true
      // whenever at least one resource was copied, and the snippet and thumbnail are regenerated
      // afterwards.
      newNote.clear();
      newNote.put("note_guid", newGuid);
      newNote.putNull("mime_type");
      newNote.put("usn", 0);
      newNote.put("has_multiple_mime_types", (resourceCount > 0));
      newNote.put("res_count", resourceCount);
      newNote.putNull("res_guid");
      newNote.put("bit_mask", 0);
      account.getWriteHelper().insert(EvernoteContract.Snippets.CONTENT_URI, newNote);
      EnmlValidator.regenerateSnippetAndThumbnail(account, newGuid, isLinkedNote);

      // Clears the old note's snippet and resets its USN. Failures here are logged and do not undo
      // the copy.
      try {
        // clear the snippet of the old note
        newNote.clear();
        newNote.put("usn", 0);
        newNote.putNull("snippet");
        account.getWriteHelper()
            .update(EvernoteContract.Snippets.CONTENT_URI, newNote, "note_guid=?", new String[]{oldGuid});

        // update the snippet for this old note
        try {
          try {
            // Takes the old guid's lock again around clearEnml. The old note's ENML is then opened
            // and closed at once, and any failure is logged.
            DraftManager.getInstance().lockEditing(oldGuid);
            ProviderUtils.clearEnml(account, oldGuid, isLinkedNote);
          } finally {
            DraftManager.getInstance().unlockEditing(oldGuid);
          }
          account.getFileHelper().readNoteEnml(oldGuid, isLinkedNote).close();
        } catch (Throwable t) {
          LOGGER.error(t);
        }
        EnmlValidator.regenerateSnippetAndThumbnail(account, oldGuid, isLinkedNote);
      } catch (Throwable t) {
        LOGGER.error(t);
      }

      // update the note size
      try {
        // Size is recomputed only for personal notes. Both size and size_delta get the full size,
        // so a 1,200-byte note records a delta of 1,200.
        if (!isLinkedNote) {
          long newNoteSize = account.notes().computeNoteSizeFromDb(newGuid);
          newNote.clear();
          newNote.put("size", newNoteSize);
          newNote.put("size_delta", newNoteSize);
          account.getWriteHelper()
              .update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, newNote, "guid=?",
                  new String[]{newGuid});

          if (newNotebookGuid != null) {
            account.notebooks().updateSize(newNotebookGuid, newNoteSize);
          }
        }
      } catch (Exception e) {
        LOGGER.error(e);
      }

      // The old draft folder and the old note's cached HTML are removed only after everything
      // above has succeeded.
      FileUtils.deleteDirectory(draftPath);

      ProviderUtils.clearHtml(account, oldGuid, isLinkedNote);

    } finally {
      DraftManager.getInstance().unlockEditing(oldGuid);
      DraftManager.getInstance().unlockEditing(newGuid);
    }

    return newGuid;
  }

  /**
   * Before anything is read, mMetaInfo must already carry the guid, user and notebook, and mMode,
   * mInactive and mRequestedUSN must be set. The constructor does this, and the call runs under
   * the note's editing lock.
   */
  @Override
  public void initFromSavedNote() throws IOException {
    Cursor c = null;
    Reader reader = null;
    try {

      // The notebook lock is held only while the metadata is read. An unlock failure is swallowed
      // so that it cannot hide an exception thrown inside.
      String notebookGuid = mMetaInfo.getNotebookGuid();
      try {
        NotebookManager.getInstance().lockEditing(notebookGuid);
        MetaInfoHelper.updateMetaInfoFromNote(mAccount, mMetaInfo.getGuid(), isLinked(), mInactive, mMetaInfo, true);
        mMetaInfo.resetModifications();
        mUSN = mMetaInfo.getUsn();
        // For example, requested 120 with local 118 throws WrongUsnException. Local 120 or higher,
        // or a requested value of -1, continues.
        if (mRequestedUSN > 0 && mUSN < mRequestedUSN) {
          Context context = Evernote.getEvernoteApplicationContext();
          throw new WrongUsnException(context.getString(R.string.note_latest_unavailable));
        }
      } finally {
        try {
          NotebookManager.getInstance().unlockEditing(notebookGuid);
        } catch (Exception e) {
        }
      }

      LOGGER.info("mUSN=" + mUSN + " mGuid=" + mMetaInfo.getGuid());

      // A linked note counts as a business note when its linked notebook row matches the account's
      // business id.
      if (isLinked()) {
        try {
          c = mAccount.getQueryHelper().query(
              EvernoteContract.LinkedNotebooks.getContentUri(mMetaInfo.getNotebookGuid()),
              new String[]{"business_id"},
              "business_id=?",
              new String[]{String.valueOf(mAccount.info().getBusinessId())}, null);

          if (c != null && c.moveToFirst()) {
            mbIsBusiness = true;
          }
        } finally {
          if (c != null) {
            c.close();
          }
        }
      }

      // Chooses among three tag queries. The business variant filters with the business id as
      // linked_notebook_guid and id_type 1, the other linked variant filters with the notebook
      // guid, and personal notes need no filter.
      try {
        if (mbIsBusiness) {
          c = mAccount.getQueryHelper().query(
              Uri.withAppendedPath(EvernoteContract.LinkedNotes.CONTENT_URI, mMetaInfo.getGuid() + "/tags"),
              LINKED_TAGS_PROJECTION, "linked_notebook_guid=? AND id_type=?",
              new String[]{String.valueOf(mAccount.info().getBusinessId()),
                  String.valueOf(1)}, null);
        } else if (isLinked()) {
          c = mAccount.getQueryHelper().query(
              Uri.withAppendedPath(EvernoteContract.LinkedNotes.CONTENT_URI, mMetaInfo.getGuid() + "/tags"),
              LINKED_TAGS_PROJECTION, "linked_notebook_guid=?",
              new String[]{mMetaInfo.getNotebookGuid()}, null);
        } else {
          c = mAccount.getQueryHelper().query(
              Uri.withAppendedPath(EvernoteContract.Notes.CONTENT_URI_ACTIVE, mMetaInfo.getGuid() + "/tags"),
              TAGS_PROJECTION, null, null, null);
        }

        // Tag names are appended in cursor order; mTagList is not cleared here.
        if (c != null && c.moveToFirst()) {
          while (!c.isAfterLast()) {
            mTagList.add(c.getString(TAG_NAME));
            c.moveToNext();
          }
        }
      } finally {
        if (c != null) {
          c.close();
        }
      }

      ENMLInfo info = new ENMLInfo();
      // Quick mode skips ENML detection, forces the complex flag off and keeps autosave on. Web
      // clips always take the HTML path. Public builds always run native-editor detection, while
      // other builds first honour the test preference that forces the web editor.
      if (mMode == MODE_QUICK_CONTENT_EDIT) {
        setIsSimpleRichText(false);
        mbIsAutoSaveEnabled = true;
      } else {
        reader = getEnmlReader(false);
        ENMLInfo.ReasonForHtml rhtml = new ENMLInfo.ReasonForHtml();
        if ("web.clip".equals(mMetaInfo.getSource())) {// don't make web.clip notes simple richtext
          setIsSimpleRichText(false);
          rhtml.reasonType = -1;
          rhtml.reason = "web.clip source";
        } else if( Evernote.isPublicBuild()) {
          setIsSimpleRichText(NativeEditorUtil.isEditableByNativeEditor(reader, rhtml));
        } else if (forceUseWebEditor()) {
          setIsSimpleRichText(false);
          rhtml.reasonType = -1;
          rhtml.reason = "automation_testing";
        } else {
          setIsSimpleRichText(NativeEditorUtil.isEditableByNativeEditor(reader, rhtml));
        }
        // The detection outcome sets autosave: it is on only for the native editor, and the HTML
        // reason is kept only when the native editor is rejected.
        if (!isSimpleRichText()) {
          mbIsAutoSaveEnabled = false;
          mReasonForHtml = rhtml.reason;
          mReasonTypeForHtml = rhtml.reasonType;
        } else {
          mbIsAutoSaveEnabled = true;
          mReasonForHtml = null;
          mReasonTypeForHtml = null;
        }
        if (reader != null) {
          try {
            reader.close();
            reader = null;
          } catch (Exception e) {
          }
        }
      }

      // The ENML is read again from the start because detection consumed the earlier reader.
      // listResources yields the hashes that the ENML references.
      reader = getEnmlReader(false);
      List<String> filelist = info.listResources(reader);
      if (reader != null) {
        try {
          reader.close();
          reader = null;
        } catch (Exception e) {
        }
      }

      // Each resource row for those hashes is wrapped as a DraftResource carrying this draft's
      // linked flag.
      mAllResources = ResourcesHelper.getResources(mAccount, mMetaInfo.getGuid(), isLinked(),
          filelist, new Converter<DraftResource>() {
            @Nullable @Override public DraftResource convert(@NonNull Cursor cursor) {
              return new DraftResource(cursor, DraftEditNote.this.isLinked());
            }
          });

      Map<String, DraftResource> resourceMap = new HashMap<>();
      for (DraftResource res : mAllResources) {
        // In simple mode each resource gets a content URI built from its hash and is indexed by
        // hash for the attachment list below.
        if (isSimpleRichText()) {
          String hashString = res.hashString();
          res.setUri(EvernoteContract.ResourceDataUris
              .data(mAccount.getUserId(), isLinked(), mMetaInfo.getGuid(), hashString));
          resourceMap.put(hashString, res);
        }

        // Reads the resource's app-data key/value rows into a Bundle. A resource with no rows
        // keeps its previous mAppData.
        if (isLinked()) {
          c = mAccount.getQueryHelper().query(EvernoteContract.LinkedResourceAppData.CONTENT_URI,
              new String[]{"key", "value"},
              "guid=? AND linked_notebook_guid=?",
              new String[]{res.mGuid, mMetaInfo.getNotebookGuid()}, null);
        } else {
          c = mAccount.getQueryHelper().query(EvernoteContract.ResourceAppData.CONTENT_URI,
              new String[]{"key", "value"},
              "guid=?", new String[]{res.mGuid}, null);
        }
        try {
          if (c != null && c.moveToFirst()) {
            Bundle extras = new Bundle();
            while (!c.isAfterLast()) {
              extras.putString(c.getString(0), c.getString(1));
              c.moveToNext();
            }
            res.mAppData = extras;
          }
        } finally {
          if (c != null) {
            c.close();
          }
        }
      }
      // Attached resources follow the ENML's hash order. A hash listed twice is added twice, and
      // hashes with no matching row are skipped. In complex mode the list stays empty.
      mAttachedResources = new ArrayList<>();
      if (isSimpleRichText() && !resourceMap.isEmpty() && !filelist.isEmpty()) {
        for (String hash : filelist) {
          DraftResource attachedRes = resourceMap.get(hash);
          if (attachedRes != null) {
            mAttachedResources.add(attachedRes);
          }
        }
      }
      // An existing draft content.enml is discarded when the note is not dirty and no other draft
      // has it open. mDraftPath is cleared so getDraftPath computes the folder again after the
      // delete.
      String draftPath = getDraftPath();
      File unsavedContent = new File(draftPath, "content.enml");
      if (unsavedContent.exists()) {
        try {
          boolean isDirty = mAccount.notes().isNoteDirty(mMetaInfo.getGuid(), isLinked());
          boolean draftOpenForEditing = DraftManager.getInstance().isOpenForEditing(mMetaInfo.getGuid());
          if (!isDirty && !draftOpenForEditing) {
            FileUtils.deleteDirectory(draftPath);
            mDraftPath = null;//force to refresh draft path after above deleting.
            unsavedContent = new File(getDraftPath(), "content.enml");
          }
        } catch (Throwable t) {
          LOGGER.error(t);
        }
      }
      // When no draft content survives, the saved note ENML is copied in as the draft's starting
      // content.
      if (!unsavedContent.exists()) {
        FileUtils.copyFile(mAccount.getFileHelper().readNoteEnml(mMetaInfo.getGuid(), isLinked()),
            new File(getDraftPath() + "/content.enml"));
      }

      if (isSimpleRichText()) {
        reader = getEnmlReader(false);
        // Reads the ENML in 2 KB chunks until read returns -1; zero-length reads add nothing.
        char[] buf = new char[2 * 1024];
        StringBuilder noteText = new StringBuilder("");
        for (int numRead = reader.read(buf); numRead >= 0; numRead = reader.read(buf)) {
          if (numRead > 0) {
            noteText.append(buf, 0, numRead);
          }
        }
        mContent = noteText.toString();
      } else {
        initComplexEditable();
      }
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception e) {
        }
      }
    }
  }

  @Override
  public boolean isSimpleRichText() {
    // In quick mode the flag set on this object is the answer, and it is false after load unless
    // something sets it later. Other modes defer to the base class.
    return mMode == MODE_QUICK_CONTENT_EDIT ? mbIsSimpleRichText : super.isSimpleRichText();
  }

  /**
   * Complex mode keeps no in-memory copy: the content is dropped and the attached list emptied,
   * which requires the list created in initFromSavedNote to be non-null.
   */
  public final void initComplexEditable() throws IOException {
    mContent = null;
    mAttachedResources.clear();
    setUnsavedContentFile();
  }

  /**
   * Adds the content length to the resource lengths. For example, content of 10,000 bytes with
   * resources of 250,000 and 40,000 bytes gives 300,000. Quick mode counts every resource, while
   * other modes count only attached ones. An empty guid returns -1.
   */
  public long getTotalResourceSizeInDraft() throws Exception {
    LOGGER.debug("getTotalResourceSizeInDraft");
    final String noteId = mMetaInfo.getGuid();
    try {
      LOGGER.debug("saveComplexRichText::" + "CRT" + "::abt to get lock");
      DraftManager.getInstance().lockEditing(noteId);
      LOGGER.debug("saveComplexRichText::" + "CRT" + "::got lock");
      if (TextUtils.isEmpty(noteId)) {
        return -1;
      }
      long totalSize = mMetaInfo.getContentLength();
      if (mMode == MODE_QUICK_CONTENT_EDIT) {
        for (final DraftResource resource : mAllResources) {
          totalSize += resource.mLength;
        }
      } else {
        for (final DraftResource resource : mAttachedResources) {
          totalSize += resource.mLength;
        }
      }
      return totalSize;
    } finally {
      DraftManager.getInstance().unlockEditing(noteId);
    }
  }

  public List<DraftResource> getAllResources() {
    return mAllResources;
  }

  /**
   * Moves the draft to complex mode with autosave off. Nothing in this class switches it back.
   */
  public final void changeToComplexEditable() throws IOException {
    setIsSimpleRichText(false);
    mbIsAutoSaveEnabled = false;
    initComplexEditable();
  }

  /**
   * Appends a media reference for res to the end of the draft ENML, under the note lock. If the
   * draft has already exited, the call returns without writing.
   */
  public void appendResource(Context context, DraftResource res) throws Exception {
    final String noteId = mMetaInfo.getGuid();
    try {
      LOGGER.debug("appendResource::" + "CRT" + "::abt to get lock");
      DraftManager.getInstance().lockEditing(noteId);
      LOGGER.debug("appendResource::" + "CRT" + "::got lock");
      if (mbIsExited) {
        return;
      }
      BufferedReader reader = null;
      BufferedWriter writer = null;

      try {
        reader = new BufferedReader(getEnmlReader(true), 1024);
        writer = new BufferedWriter(getTempContentWriter(), 1024);

        ENMLInfo info = new ENMLInfo();
        // The hash and MIME type are computed from the resource Uri only when missing, because the
        // ENML entry needs both.
        if (res.mResourceHash == null) {
          res.mResourceHash = DraftFileUtils.getMD5(noteId, context, res.getUri());
        }
        if (TextUtils.isEmpty(res.mMime)) {
          res.mMime = MimeUtil.mimeTypeForUri(res.getUri(), context);
        }
        info.appendResource(reader, writer, new ENMLInfo.ResourceMimeEntry(res.mResourceHash,
            res.mMime));
        // The writer is flushed and closed first so the temp file is complete. The resource is
        // registered, and only then does commitTempContent replace content.enml.
        writer.flush();
        writer.close();
        writer = null;
        reader.close();
        reader = null;

        addResource(context, res, true);

        commitTempContent();
      } catch (Throwable t) {
        throw t;
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
          }
        }
        if (writer != null) {
          try {
            writer.close();
          } catch (IOException e) {
          }
        }
      }
    } finally {
      DraftManager.getInstance().unlockEditing(noteId);
      LOGGER.debug("appendResource::" + "CRT" + "::released lock");
    }
  }

  /**
   * Rewrites to-do checkboxes in the draft ENML from checkboxValues, under the note lock. Errors
   * are logged and rethrown after both streams are closed.
   */
  public void replaceChecklists(Map<Integer, Boolean> checkboxValues) throws Exception {
    final String noteId = mMetaInfo.getGuid();
    try {
      LOGGER.debug("replaceChecklists::" + "CRT" + "::abt to get lock");
      DraftManager.getInstance().lockEditing(noteId);
      LOGGER.debug("replaceChecklists::" + "CRT" + "::got lock");
      if (mbIsExited) {
        return;
      }
      BufferedReader reader = null;
      BufferedWriter writer = null;

      try {
        reader = new BufferedReader(getEnmlReader(true), 1024);
        writer = new BufferedWriter(getTempContentWriter(), 1024);

        ENMLInfo info = new ENMLInfo();
        info.assignToDoItems(checkboxValues, writer, reader);

        writer.flush();
        reader.close();
        reader = null;
        writer.close();
        writer = null;

        commitTempContent();
      } catch (Throwable t) {
        LOGGER.error(t.toString() + " ", t);
        throw t;
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
          }
        }
        if (writer != null) {
          try {
            writer.close();
          } catch (IOException e) {
          }
        }
      }
    } finally {
      DraftManager.getInstance().unlockEditing(noteId);
      LOGGER.debug("replaceChecklists::" + "CRT" + "::released lock");
    }
  }

  /**
   * Swaps oldResource for newResource in the draft and returns the new resource's URI, or null
   * once the draft has exited. The size check runs before any file is touched, so an oversize
   * replacement leaves the draft unchanged.
   */
  public String replaceResource(Context context, DraftResource oldResource, DraftResource newResource,
      AppAccountInfo accountInfo) throws Exception {
    final String noteId = mMetaInfo.getGuid();
    try {
      LOGGER.debug("replaceResource::" + "CRT" + "::abt to get lock");
      DraftManager.getInstance().lockEditing(noteId);
      LOGGER.debug("replaceResource::" + "CRT" + "::got lock");
      if (mbIsExited) {
        return null;
      }
      LOGGER.debug("checking valid upload size...");
      checkValidUploadSize(oldResource, newResource, accountInfo);
      LOGGER.debug("okay, valid size, continuing to try to swap resources");
      BufferedReader reader = null;
      BufferedWriter writer = null;
      try {
        if (oldResource.mResourceHash == null) {
          oldResource.mResourceHash = DraftFileUtils.getMD5(noteId, context, oldResource.getUri());
        }
        if (newResource.mResourceHash == null) {
          newResource.mResourceHash = DraftFileUtils.getMD5(noteId, context, newResource.getUri());
        }
        // Identical hashes mean identical data, so the rewrite is skipped but the URI is still
        // returned.
        if (!Arrays.equals(oldResource.mResourceHash, newResource.mResourceHash)) {
          reader = new BufferedReader(getEnmlReader(true), 1024);
          writer = new BufferedWriter(getTempContentWriter(), 1024);

          ENMLInfo info = new ENMLInfo();
          final String oldResourceHash = EDAMResourceAdapter.bytesToHex(oldResource.mResourceHash);
          if (TextUtils.isEmpty(newResource.mMime)) {
            newResource.mMime = MimeUtil.mimeTypeForUri(newResource.getUri(), context);
          }
          info.ReplaceResource(reader, writer, oldResourceHash, new ENMLInfo.ResourceMimeEntry(
              newResource.mResourceHash, newResource.mMime));
          writer.flush();
          writer.close();
          writer = null;
          reader.close();
          reader = null;

          // The old resource's editable values are carried over to the new resource when any
          // exist.
          ContentValues editableResource = removeResource(oldResource, true, true);
          addResource(context, newResource, true);
          if (editableResource.size() > 0) {
            updateResource(newResource.mResourceHash, editableResource);
          }
          // update shared resource
          for (final DraftResource resource : mAllResources) {
            if (Arrays.equals(resource.mResourceHash, oldResource.mResourceHash)) {
              resource.mResourceHash = newResource.mResourceHash;
            }
          }
          // update content body
          if (mContent != null) {
            final String newResourceHash = EDAMResourceAdapter.bytesToHex(newResource.mResourceHash);
            // In-memory content is updated by replacing the quoted old hex hash with the quoted
            // new one; quoting keeps partial matches inside longer strings from changing.
            mContent = mContent.replaceAll("\"" + oldResourceHash + "\"", "\"" + newResourceHash + "\"");
          }

          commitTempContent();
        }
        // The URI has the form baseUri() + "/" + noteId + "/resources/" + the new hash string.
        return baseUri() + "/" + noteId + "/resources/" + newResource.hashString();
      } catch (Throwable t) {
        throw t;
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
          }
        }
        if (writer != null) {
          try {
            writer.close();
          } catch (IOException e) {
          }
        }
      }
    } finally {
      DraftManager.getInstance().unlockEditing(noteId);
      LOGGER.debug("replaceResource::" + "CRT" + "::released lock");
    }
  }

  /**
   * Throws when swapping oldResource for newResource would push the draft past the account's note
   * size limit.
   */
  public final void checkValidUploadSize(DraftResource oldResource, DraftResource newResource, AppAccountInfo accountInfo) throws Exception {
    long oldSize = -1;
    long newSize = -1;
    // look up the size of the old resource among the note's resources
    for (DraftResource resource : mAllResources) {
      if (Arrays.equals(resource.mResourceHash, oldResource.mResourceHash)) {
        oldSize = resource.mLength;
        break;
      }
    }

    if (oldSize < 0) {
      throw new IOException();
    }

    //getting size of the file the new resource represents
    try {
      String path = newResource.getUri().toString();
      if (path.indexOf("file:/") != -1) { //resolve the filepath
        path = path.substring(7);
      }
      File file = new File(path);
      newSize = file.length();
    } catch (Exception e) {
      throw new IOException();
    }
    if (newSize < 0) {
      throw new IOException();
    }

    // Replacements of the same size or smaller are always allowed.
    long diff = newSize - oldSize;
    if (diff <= 0) {
      //we are saving space, so okay
      return;
    }

    //find current note size and see if it plus new resource is larger than the allowed space.
    long noteSize = getTotalResourceSizeInDraft();
    boolean canUpgrade = accountInfo.isUpgradeable();
    long noteSizeMax = accountInfo.getNoteSizeMax();

    String diagnostic = "current notesize:" + noteSize
        + " required:" + (noteSize + diff)
        + " maxAllowed:" + noteSizeMax
        + " upgradeable:" + canUpgrade;
    if (noteSizeMax < (noteSize + diff)) {
      if (canUpgrade) {
        throw new NoteSizeRequiresUpgradeException(diagnostic);
      } else {
        throw new MaxNoteSizeReachedException(diagnostic);
      }
    }
  }

  /**
   * Get a writer for the temp content
   */
  public final Writer getTempContentWriter() throws IOException {
    // Every edit writes the same unsaved_content.enml, creating or truncating it. Callers wrap
    // this 8 KB-buffered writer in their own buffer.
    final String writeFile = getDraftPath() + "/unsaved_content.enml";
    File content = new File(writeFile);
    return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(content)), 8 * 1024);
  }

  /**
   * Must be called only after the temp writer has been closed, because the finished
   * unsaved_content.enml is validated and copied over content.enml.
   */
  public final void commitTempContent() throws IOException {
    final String outFile = getDraftPath() + "/content.enml";
    String unsaved = getDraftPath() + "/unsaved_content.enml";
    // Marks the content changed before validation, so the change is recorded even if repair fails.
    mSaveInf.setContentChanged(true);
    try {
      // When repair writes to a different file, the original temp file is deleted and the repaired
      // file becomes the source of the copy.
      RepairInfo info = validateAndRepairEnml(unsaved);
      if (!TextUtils.equals(info.mFile, unsaved)) {
        File file = new File(unsaved);
        if (file.exists()) {
          file.delete();
        }
        //info file has been upgraded, use it
        unsaved = info.mFile;
      }
      // On a validation error the current content.enml is kept as content.enml.prev and a note
      // state bit is set. On success any stale .prev file is removed.
      if (info.mValidationError) {
        File outFile_new = new File(outFile);
        if (outFile_new.exists()) {
          outFile_new.renameTo(new File(outFile + ".prev"));
        }
        mAccount.notes().setNoteStateMask(mMetaInfo.getGuid(), isLinked(), 1, 0);
      } else {
        File outFile_new = new File(outFile + ".prev");
        if (outFile_new.exists()) {
          outFile_new.delete();
        }
      }
    } catch (Throwable t) {
      // Validation failures are only logged, and the commit goes on with the unrepaired temp file.
      LOGGER.error(t);
    }
    // Deletes the old content, copies the new content and then deletes the temp file. This order
    // leaves no temp file behind for the next edit.
    new File(outFile).delete();
    FileUtils.copyFile(unsaved, outFile);
    new File(unsaved).delete();

    // Clears the exceeded-size state once the stored total drops below the account maximum. For
    // example, 20 MB against a 25 MB limit clears it; a failure is only logged.
    if (NoteStateMask.isExceededSizeSet(mMetaInfo.getNoteStateMask())) {
      long size = mAccount.notes().getTotalNoteSize(mMetaInfo.getGuid(), isLinked() ? mMetaInfo.getNotebookGuid() : null);
      if (size < mAccount.info().getNoteSizeMax()) {
        try {
          mAccount.notes().setNoteStateMask(mMetaInfo.getGuid(), isLinked(), 0, 4);
        } catch (Throwable t) {
          LOGGER.error(t);
        }
      }
    }
  }

  public final boolean forceUseWebEditor() {
    // Test-only preference, checked only in non-public builds, that forces the HTML editor.
    return Pref.Test.FORCE_USE_WEB_EDITOR.getValue();
  }

  public String getReasonForHtml() {
    return mReasonForHtml;
  }

  public Integer getReasonTypeForHtml() {
    return mReasonTypeForHtml;
  }

  public void setReasonForHtml(String reason) {
    mReasonForHtml = reason;
  }

  public void setReasonTypeForHtml(Integer type) {
    mReasonTypeForHtml = type;
  }

  @Override
  public synchronized Uri getEditableHTML(Context context) throws IOException {
    // HTML editing always runs in complex mode, so a simple draft is switched before rendering.
    if (isSimpleRichText()) {
      changeToComplexEditable();
    }
    // Images are scaled to fit maxArea(), and resources are resolved from mAllResources.
    ENMLTagWriter tagWriter = new ScaledResourceENMLTagWriter(true, maxArea(),
        new AndroidResourceAdapter(context, mAllResources, isLinked(), mAccount));
    String defaultContent = context.getString(R.string.insert_text_html_editor);
    ENMLToEditableHTML converter = new ENMLToEditableHTML(defaultContent, defaultContent);
    CountingBlockWriter blockWriter = new CountingBlockWriter();
    converter.setEditableBlockWriter(blockWriter);
    // Writes note-editable.html into the draft folder: the raw style block first, then the
    // converted body and the closing tags. The file is closed even when writing throws.
    File noteHTML = new File(getDraftPath(), "note-editable.html");
    FileWriter fw = null;
    try {
      fw = new FileWriter(noteHTML);
      final String noteStyle = SystemUtils.getRawAsString(context, R.raw.note_style_editable);
      fw.write(noteStyle);
      writeHtmlNote(fw, tagWriter, converter);
      fw.write("</body></html>");
    } finally {
      if (fw != null) {
        fw.close();
      }
    }
    return Uri.fromFile(noteHTML);
  }

  /**
   * Converts the note's ENML to HTML into the given writer while holding the editing lock.
   */
  public final void writeHtmlNote(final Writer writer, ENMLTagWriter tagWriter, ENMLToHTML converter) throws IOException {
    // The lock is held while the draft ENML is read.
    final String noteId = mMetaInfo.getGuid();
    Reader reader = null;
    try {
      DraftManager.getInstance().lockEditing(noteId);
      reader = getEnmlReader(true);
      // Parse errors are logged rather than thrown, so the writer may hold partial HTML.
      // getEditableHTML still appends the closing tags in that case.
      converter.transformReader(tagWriter, writer, reader);
    } catch (XmlPullParserException e) {
      LOGGER.error("writeHtmlNote()::error", e);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception e) {
        }
      }
      DraftManager.getInstance().unlockEditing(noteId);
    }
  }

  /**
   * Rewrites the ENML element selected by index using scalableTypes, then returns freshly rendered
   * editable HTML. Returns null once the draft has exited.
   */
  public Uri saveComplexRichText(Context context, String[] scalableTypes, int index) throws Exception {
    LOGGER.debug("saveComplexRichText()::index=" + index + "::mbIsExited=" + mbIsExited);
    final String noteId = mMetaInfo.getGuid();
    try {
      LOGGER.debug("saveComplexRichText::" + "CRT" + "::abt to get lock");
      DraftManager.getInstance().lockEditing(noteId);
      LOGGER.debug("saveComplexRichText::" + "CRT" + "::got lock");

      if (mbIsExited) {
        return null;
      }
      BufferedReader reader = null;
      BufferedWriter writer = null;
      try {
        reader = new BufferedReader(getEnmlReader(true), 1024);
        writer = new BufferedWriter(getTempContentWriter(), 1024);

        ENMLInfo info = new ENMLInfo();
        info.replaceXML(index, scalableTypes, writer, reader);
        writer.flush();
        reader.close();
        reader = null;
        writer.close();
        writer = null;
        // The commit must finish before the unsaved-content file is reset and before the HTML is
        // regenerated, so the HTML reflects the committed ENML.
        commitTempContent();
        setUnsavedContentFile();
        return getEditableHTML(context);
      } catch (Throwable t) {
        LOGGER.error(t.toString() + " ", t);
        throw t;
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
          }
        }
        if (writer != null) {
          try {
            writer.close();
          } catch (IOException e) {
          }
        }
      }
    } finally {
      DraftManager.getInstance().unlockEditing(noteId);
      LOGGER.debug("saveComplexRichText::" + "CRT" + "::released lock");
    }
  }

  /**
   * Computed once and cached. For example, a 1080×1920 display at density 2.75 gives a shorter
   * side of 392 dp after integer truncation, minus 10, so the area is 382×382.
   */
  public final Area maxArea() {
    if (maxArea == null) {
      Display display = SystemService.windowManager(mContext).getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);

      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);

      int scaleLength = (int) (Math.min(size.x, size.y) / metrics.density);
      scaleLength -= 10;

      maxArea = new Area(scaleLength, scaleLength);
    }
    return maxArea;
  }

  /**
   * Marks int parameters and fields meant to hold the MODE_ constants; it declares no members or
   * retention.
   */
  public @interface EditMode {
  }
}
