/*
 * Loads a note's metadata from the account's content provider into a MetaInfo object. The public
 * entry points all lead to createOrUpdateMetaInfoForNote. It queries one note row by guid, with a
 * projection chosen by whether the note is linked, and copies the columns through fillFromCursor
 * and positionFromCursor. It can then merge the note's key/value app data from a second query. The
 * integer constants are column positions in the projection arrays, and fillFromCursor reads by
 * those same positions, so the arrays, constants and reads must change together.
 */
package com.evernote.note.composer.draft;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.validation.GuidNotFoundException;

public class MetaInfoHelper {
   public static final Logger LOGGER = Logger.getLogger("MetaInfoHelper");
   /**
    * Positions 0 to 24 are shared by both projections; 25 and 26 exist only in NOTE_PROJECTION.
    */
   public static final int GUID = 0;
   public static final int USN = 1;
   public static final int TITLE = 2;
   public static final int NOTEBOOK_GUID = 3;
   public static final int SUBJECT_DATE = 4;
   public static final int AUTHOR = 5;
   public static final int SOURCE = 6;
   public static final int SOURCE_URL = 7;
   public static final int SOURCE_APPLICATION = 8;
   public static final int LATITUDE = 9;
   public static final int LONGITUDE = 10;
   public static final int ALTITUDE = 11;
   public static final int CONTENT_HASH = 12;
   public static final int CONTENT_LENGTH = 13;
   public static final int TASK_DATE = 14;
   public static final int TASK_DUE_DATE = 15;
   public static final int TASK_COMPLETE_DATE = 16;
   public static final int CONTENT_CLASS = 17;
   public static final int STATE_MASK = 18;
   public static final int CONFLICT_NOTE_GUID = 19;
   public static final int UPDATED = 20;
   public static final int CREATED = 21;
   public static final int NOTE_TITLE_QUALITY = 22;
   public static final int NOTE_RESTRICTIONS = 23;
   public static final int PLACE_NAME = 24;
   public static final int NOTE_SIZE = 25;
   public static final int SIZE_DELTA = 26;
   /**
    * Twenty-seven columns, one per constant above, in constant order.
    */
   public static final String[] NOTE_PROJECTION = new String[]{"guid", "usn", "title", "notebook_guid", "subject_date", "author", "source", "source_url", "source_app", "latitude", "longitude", "altitude", "content_hash", "content_length", "task_date", "task_due_date", "task_complete_date", "content_class", "state_mask", "conflict_guid", "updated", "created", "titleQuality", "note_restrictions", "place_name", "size", "size_delta"};
   /**
    * Matches NOTE_PROJECTION for its first 25 entries, except that position 3 reads
    * linked_notebook_guid; it has no size or size_delta columns, so indexes 25 and 26 must not be
    * read from a cursor built with it.
    */
   public static final String[] LINKED_NOTE_PROJECTION = new String[]{"guid", "usn", "title", "linked_notebook_guid", "subject_date", "author", "source", "source_url", "source_app", "latitude", "longitude", "altitude", "content_hash", "content_length", "task_date", "task_due_date", "task_complete_date", "content_class", "state_mask", "conflict_guid", "updated", "created", "titleQuality", "note_restrictions", "place_name"};

   /**
    * Builds a fresh MetaInfo from the default base note URI without app data, and returns null
    * rather than throwing when the note is missing.
    */
   public static MetaInfo getMetaInfo(@NonNull AppAccount account, String guid, boolean isLinked) {
      return getMetaInfo(account, guid, isLinked, false, false);
   }

   public static MetaInfo getMetaInfo(@NonNull AppAccount account, String guid, boolean isLinked, boolean uriFlag) {
      return getMetaInfo(account, guid, isLinked, uriFlag, false);
   }

   /**
    * Any exception, including GuidNotFoundException and provider errors, is logged and turned into
    * a null return, so callers must check for null.
    */
   public static MetaInfo getMetaInfo(@NonNull AppAccount account, String guid, boolean isLinked, boolean uriFlag, boolean loadAppData) {
      try {
         return createOrUpdateMetaInfoForNote(account, guid, isLinked, uriFlag, null, loadAppData);
      } catch (Exception e) {
         LOGGER.error("getMetaInfo() error: ", e);
         return null;
      }
   }

   /**
    * Refreshes an existing MetaInfo in place and, unlike getMetaInfo, lets GuidNotFoundException
    * reach the caller.
    */
   public static void updateMetaInfoFromNote(@NonNull AppAccount account, String guid, boolean isLinked, boolean uriFlag, MetaInfo info, boolean loadAppData) throws GuidNotFoundException {
      createOrUpdateMetaInfoForNote(account, guid, isLinked, uriFlag, info, loadAppData);
   }

   /**
    * Returns info itself when one is passed in, otherwise a new instance; the note query and the
    * app data query both fill that same object.
    */
   public static MetaInfo createOrUpdateMetaInfoForNote(@NonNull AppAccount account, String guid, boolean isLinked, boolean uriFlag, MetaInfo info, boolean loadAppData) throws GuidNotFoundException {
      Logger logger = LOGGER;
      logger.debug("getMetaInfo()::guid=" + guid);
      Cursor cursor = null;

      MetaInfo result;
      try {
         String[] projection;
         if (isLinked) {
            projection = LINKED_NOTE_PROJECTION;
         } else {
            projection = NOTE_PROJECTION;
         }

         // The guid is appended as the last path segment of the base note URI, so the query
         // targets a single row; uriFlag only selects which base URI is used.
         cursor = account.getQueryHelper().query(Uri.withAppendedPath(EvernoteContract.getBaseNoteUri(uriFlag, isLinked), guid), projection, null, null, null);
         // A null cursor and an empty result are both treated as an unknown guid.
         if (cursor == null || !cursor.moveToFirst()) {
            throw new GuidNotFoundException("note not found " + guid);
         }

         // A new instance gets its guid and user id first, and resetModifications runs after the
         // fill, so the loaded values are its starting state; an instance passed in is filled over
         // without that reset.
         if (info == null) {
            info = new MetaInfo();
            info.setGuid(guid).setUserIdFromAccount(account);
            fillFromCursor(cursor, info, isLinked);
            info.resetModifications();
         } else {
            fillFromCursor(cursor, info, isLinked);
         }
      } finally {
         // The cursor is closed before the variable is reused for the app data query, even when
         // fillFromCursor throws.
         if (cursor != null) {
            cursor.close();
         }

      }

      LOGGER.debug("getMetaInfo()::contentclass=" + info.getContentClass());
      if (loadAppData) {
         try {
            // App data comes from a separate table keyed by note guid, one row per key/value pair.
            cursor = account.getQueryHelper().query(EvernoteContract.NoteAttributesData.CONTENT_URI, new String[]{"key", "value"}, "guid=?", new String[]{info.getGuid()}, null);
            // The map is cleared only when at least one row comes back; with no rows, an existing
            // info keeps its previous app data.
            if (cursor != null && cursor.moveToFirst()) {
               info.clearAppDataMap();

               do {
                  // A key that appears twice is passed to putAppDataMapValue twice, in cursor
                  // order.
                  info.putAppDataMapValue(cursor.getString(cursor.getColumnIndex("key")), cursor.getString(cursor.getColumnIndex("value")));
               } while(cursor.moveToNext());
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }

         }

         result = info;
      } else {
         result = info;
      }

      return result;
   }

   /**
    * Reads by position, so the cursor must come from NOTE_PROJECTION or LINKED_NOTE_PROJECTION,
    * and isLinked must match the projection used, since it sets the notebook setter's mode and
    * decides whether the size columns are read.
    */
   public static void fillFromCursor(Cursor cursor, MetaInfo info, boolean isLinked) {
      info.setTitle(cursor.getString(2)).setUsn(cursor.getInt(1)).setTitleQuality(cursor.getInt(22)).setTargetNotebook(cursor.getString(3), isLinked).setSubjectDate(cursor.getLong(4)).setAuthor(cursor.getString(5)).setSource(cursor.getString(6)).setSourceUrl(cursor.getString(7)).setSourceApplication(cursor.getString(8)).setPlaceName(cursor.getString(24)).setContentClass(ContentClass.of(cursor.getString(17))).setContentHash(cursor.getBlob(12)).setContentLength(cursor.getInt(13)).setNoteStateMask(cursor.getInt(18)).setConflictNoteGuid(cursor.getString(19)).setUpdated(cursor.getLong(20)).setCreated(cursor.getLong(21)).setNoteRestrictions(cursor.getInt(23));
      // size columns exist only in the non-linked projection
      if (!isLinked) {
         info.setSize(cursor.getLong(25));
         info.setSizeDelta(cursor.getLong(26));
      }

      // Task date, due date and completion date are read from positions 14, 15 and 16, in that
      // constructor order.
      info.setReminder(new Reminder(cursor.getLong(14), cursor.getLong(15), cursor.getLong(16)));
      info.setPosition(positionFromCursor(cursor));
   }

   /**
    * A position exists only when both latitude and longitude are non-null; altitude is optional
    * and stays null when its column is null, as with a row of 51.5, -0.1, null.
    */
   public static Position positionFromCursor(Cursor cursor) {
      Object position;
      if (!cursor.isNull(9) && !cursor.isNull(10)) {
         double latitude = cursor.getDouble(9);
         double longitude = cursor.getDouble(10);
         Double altitude;
         if (cursor.isNull(11)) {
            altitude = null;
         } else {
            altitude = cursor.getDouble(11);
         }

         position = new Position(latitude, longitude, altitude);
      } else {
         // If either coordinate is missing, the shared Position.EMPTY is used rather than a
         // partial position.
         position = Position.EMPTY;
      }

      return (Position)position;
   }
}
