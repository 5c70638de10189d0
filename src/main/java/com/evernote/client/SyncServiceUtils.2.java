package com.evernote.client;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.location.Address;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ThumbnailUtils;

import ext.android.content.ContextKt;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that turn synced notes and resources into ContentValues rows and write them to
 * the account's local provider tables.
 */
public class SyncServiceUtils {
	public static final Logger LOGGER = Logger.getLogger(SyncServiceUtils.class);
	/**
	 * Stores each note with its attributes, tags, resources, resource app data and shared-note
	 * rows, plus a snippet row. A null collection returns without writing anything. Notebook sizes
	 * and third-party app updates run only after every note has been stored.
	 */
	public static void addNotes(@NonNull final AppAccount account, Collection<Note> fullNotes, 
			BaseSession session, NoteStoreSyncConnection connection, boolean isNoteCached) throws Exception {

		if (fullNotes == null) {
			return;
		}
		
		LOGGER.debug("addNotes()::bulk inserting notes::" + fullNotes.size());
		
		// These lists are shared across the whole loop, so each note's rows are appended to
		// whatever the earlier notes left in them.
		final ArrayList<ContentValues> tagValues = new ArrayList<>();
		final ArrayList<ContentValues> resValues = new ArrayList<>();
		final ArrayList<ContentValues> noteValues = new ArrayList<>();
		final ArrayList<ContentValues> noteAttrValues = new ArrayList<>();
	    final ArrayList<ContentValues> noteAttrBlobValues = new ArrayList<>();
        final ArrayList<ContentValues> resAppDataValues = new ArrayList<>();
        final ArrayList<ContentValues> sharedNoteValues = new ArrayList<>();
		
		// Running total of stored size per notebook guid. Two notes in one notebook of 1,000 and
		// 2,500 give 3,500, and updateSize is called once for that notebook.
		final Map<String, Long> notebookSizeMap = new HashMap<String, Long>();
		for (final Note fullNote : fullNotes) {
			// Created fresh for each note and holds only that note's single snippet row.
			final ArrayList<ContentValues> snippetValues = new ArrayList<>();
			final Long varlen = getNoteAndAssociatedValues(account, fullNote, session, connection,
					noteValues, noteAttrValues, noteAttrBlobValues,
					tagValues, resValues, resAppDataValues, sharedNoteValues,
                    isNoteCached);
			
			Long notebookTotalSize = notebookSizeMap.get(fullNote.getNotebookGuid());
			if (notebookTotalSize == null) { 
				notebookSizeMap.put(fullNote.getNotebookGuid(), Long.valueOf(varlen));
			} else {
				notebookSizeMap.put(fullNote.getNotebookGuid(), Long.valueOf(notebookTotalSize.longValue() + varlen.longValue()));
			}

			// Inside the loop the lists are passed with false after every note. The calls with
			// true after the loop then write whatever is still in the lists.
			Utils.bulkInsert(account, noteAttrValues, false, EvernoteContract.NoteAttributesData.CONTENT_URI);
			Utils.bulkInsert(account, noteAttrBlobValues, false, EvernoteContract.NoteAttributesData.CONTENT_URI);
			Utils.bulkInsert(account, tagValues, false, EvernoteContract.NoteTags.CONTENT_URI);
			Utils.bulkInsert(account, resValues, false, EvernoteContract.Resources.CONTENT_URI);
			Utils.bulkInsert(account, resAppDataValues, false, EvernoteContract.ResourceAppData.CONTENT_URI);
			Utils.bulkInsert(account, noteValues, false, EvernoteContract.Notes.CONTENT_URI_ACTIVE);
            Utils.bulkInsert(account, sharedNoteValues, false, EvernoteContract.SharedNotes.CONTENT_URI);

			// Only a note that is active and has no deleted time raises its notebook's count, one
			// note at a time.
			if (fullNote.isActive() && fullNote.getDeleted() == 0) {
				account.notebooks().setNoteCount(fullNote.getNotebookGuid(), false, true, 1);
			}

			// Derive the snippet information from the full note's resources.
			Integer snippetBitMask = null;
			String snippetMimeType = null;
			List<Resource> resourceList = fullNote.getResources();
			Iterator<Resource> mimeToGuids = (resourceList == null) ? null : resourceList.iterator();
			ThumbnailUtils.ResourceDesc resourceDesc = ThumbnailUtils.getThumbnailMimeType(
					fullNote.getAttributes().getContentClass(), mimeToGuids, 
					fullNote.getGuid());
			if (resourceDesc != null) {
				snippetMimeType = resourceDesc.mimeType;
			}

			final ContentValues noteSnippetValues = new ContentValues();
			noteSnippetValues.put("note_guid", fullNote.getGuid());
			// A usn of 0 marks the snippet for being rebuilt later
			noteSnippetValues.put("usn", TextUtils.isEmpty(snippetMimeType) ? fullNote.getUpdateSequenceNum() : 0);
			noteSnippetValues.putNull("snippet");
			noteSnippetValues.put("res_count", (resourceList == null) ? 0 : resourceList.size());
			noteSnippetValues.put("has_multiple_mime_types", ThumbnailUtils.hasMultipleMimes(mimeToGuids));
			noteSnippetValues.put("mime_type", snippetMimeType);

			if (resourceDesc != null) {
				noteSnippetValues.put("res_guid", resourceDesc.mGuid);
				noteSnippetValues.put("bit_mask", resourceDesc.mBitMask);
			} else {
				noteSnippetValues.putNull("res_guid");
				snippetBitMask = 0;
				noteSnippetValues.put("bit_mask", snippetBitMask);
			}
			
			snippetValues.add(noteSnippetValues);

			for (final ContentValues snippetVal : snippetValues) {
				// Keyed on note_guid, so syncing the same note again updates its snippet row
				// instead of adding a second one.
				account.getWriteHelper().insertOrUpdateExisting(snippetVal, EvernoteContract.Snippets.CONTENT_URI, "note_guid");
			}
		}
		
		// Bulk insert the remaining values

		Utils.bulkInsert(account, noteAttrValues, true, EvernoteContract.NoteAttributesData.CONTENT_URI);
		Utils.bulkInsert(account, noteAttrBlobValues, true, EvernoteContract.NoteAttributesData.CONTENT_URI);
		Utils.bulkInsert(account, tagValues, true, EvernoteContract.NoteTags.CONTENT_URI);
		Utils.bulkInsert(account, resValues, true, EvernoteContract.Resources.CONTENT_URI);
		Utils.bulkInsert(account, resAppDataValues, true, EvernoteContract.ResourceAppData.CONTENT_URI);
		Utils.bulkInsert(account, noteValues, true, EvernoteContract.Notes.CONTENT_URI_ACTIVE);
        Utils.bulkInsert(account, sharedNoteValues, true, EvernoteContract.SharedNotes.CONTENT_URI);

		// Runs after all rows are written, using the totals summed above.
		for (Map.Entry<String, Long> entry: notebookSizeMap.entrySet()) {
			account.notebooks().updateSize(entry.getKey(), entry.getValue());
		}

		// update thirdparty app when adding note
		for (Note fullNote : fullNotes) {
			if (fullNote.isActive()) {
				final ContentClassAppHelper contentClassAppHelper = ContentClassAppHelper.
						getInstance(fullNote.getAttributes().getContentClass());
				// Not every content class has a helper.
				if (contentClassAppHelper != null) {
					contentClassAppHelper.appendNoteAdded(null, fullNote, true);
				}
			}
		}
	}
	/**
	 * Wraps the single resource in a list so the shared list-based builder can be reused. App data
	 * rows are written before the resource rows.
	 */
	public static void addResource(@NonNull AppAccount account, BaseSession session,
			NoteStoreSyncConnection connection,
			Resource fullResource, boolean isNoteCached) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
		ArrayList<Resource> fullResourceList = new ArrayList<>(1);
		fullResourceList.add(fullResource);
		
		final ArrayList<ContentValues> resValues = new ArrayList<>(1);
		final ArrayList<ContentValues> resAppDataValues = new ArrayList<>();

		getResourceValues(session, connection, fullResourceList, false, resValues, resAppDataValues);
		
		Utils.bulkInsert(account, resAppDataValues, true, EvernoteContract.ResourceAppData.CONTENT_URI);
		Utils.bulkInsert(account, resValues, true, EvernoteContract.Resources.CONTENT_URI);
	}

	/**
	 * Builds the row for a note in a linked notebook. Address columns are cleared and refilled
	 * from the cache only when bCheckForCachedAddress is true.
	 */
	public static ContentValues buildLinkedNoteValues(final @NonNull AppAccount account,
                                                      final Note fullEvernoteNote,
			                                          final boolean bIsNoteCached,
                                                      final boolean bCheckForCachedAddress)
			throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
		
		final ContentValues noteValues = new ContentValues();
		//Default values
		noteValues.put("guid", fullEvernoteNote.getGuid());
		noteValues.put("usn", fullEvernoteNote.getUpdateSequenceNum());
		noteValues.put("title", fullEvernoteNote.getTitle());
		noteValues.put("notebook_guid", fullEvernoteNote.getNotebookGuid());
		noteValues.put("content_length", fullEvernoteNote.getContentLength());
		noteValues.put("content_hash", fullEvernoteNote.getContentHash());
		noteValues.put("created", fullEvernoteNote.getCreated());
		noteValues.put("deleted", fullEvernoteNote.getDeleted());
		noteValues.put("updated", fullEvernoteNote.getUpdated());
		noteValues.put("is_active", fullEvernoteNote.isActive());
		noteValues.put("cached", bIsNoteCached);
		noteValues.put("note_restrictions", NoteRestrictionsUtil.getNoteRestrictionsDBValue(fullEvernoteNote.getRestrictions()));

		// Nullable values
		final NoteAttributes attrs = fullEvernoteNote.getAttributes();
		noteValues.put("author", attrs.getAuthor());
		noteValues.put("creator_id", attrs.getCreatorId());
		noteValues.put("last_editor_id", attrs.getLastEditorId());
		// Latitude and longitude stay null unless the attribute is set. This keeps a missing value
		// apart from a real zero.
		Double latitude = null; 
		if (attrs.isSetLatitude()) {
			latitude = attrs.getLatitude();
		}
		
		Double longitude = null;
		if (attrs.isSetLongitude()) {
			longitude = attrs.getLongitude(); 
		}
		
		// A location of exactly 0,0 is treated as unset
		if (latitude != null && longitude != null) {
			if( latitude.doubleValue() == 0.0 && longitude.doubleValue() == 0.0 ) {
				latitude = null;
				longitude = null;
			}
		}

		if (attrs.isSetAltitude()) { 
			noteValues.put("altitude", attrs.getAltitude());
		}
		noteValues.put("latitude", latitude);
		noteValues.put("longitude", longitude);

			if (attrs.isSetNoteTitleQuality()) {
				noteValues.put("titleQuality", attrs.getNoteTitleQuality());
			}

			if (bCheckForCachedAddress) {
				// Cleared first, so a note with no usable location or no cached address ends up
				// with no city, state or country.
				noteValues.putNull("city");
				noteValues.putNull("state");
				noteValues.putNull("country");
				
				if (latitude != null && longitude != null) {
					Address cachedAddress = getCachedAddress(account, latitude.doubleValue(), longitude.doubleValue());
					if (cachedAddress != null) {
						cachedAddress.fillIn(noteValues, true);
					}
				}
			}

			noteValues.put("source", attrs.getSource());

			noteValues.put("source_app", attrs.getSourceApplication());
			noteValues.put("source_url", attrs.getSourceURL());
			noteValues.put("subject_date", attrs.getSubjectDate());
			noteValues.put("conflict_guid", attrs.getConflictSourceNoteGuid());
			if (attrs.isSetContentClass()) {
				noteValues.put("content_class", attrs.getContentClass());
			} else {
				noteValues.put("content_class", (String) null);
			}
			if (attrs.isSetPlaceName()) {
				noteValues.put("place_name", attrs.getPlaceName());
			} else {
				noteValues.put("place_name", (String) null);
			}
			if (attrs.isSetReminderTime()) {
				// Drops seconds and milliseconds so the due date falls on a whole minute. For
				// example, 90,500 ms becomes 60,000 ms.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(attrs.getReminderTime());
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				noteValues.put("task_due_date", cal.getTimeInMillis());
			} else {
				noteValues.put("task_due_date", (String) null);
			}
			if (attrs.isSetReminderDoneTime()) {
				noteValues.put("task_complete_date", attrs.getReminderDoneTime());
			} else {
				noteValues.put("task_complete_date", (String) null);
			}
			if (attrs.isSetReminderOrder()) {
				noteValues.put("task_date", attrs.getReminderOrder());
			} else {
				noteValues.put("task_date", (String) null);
			}
			if (attrs.isSetSubjectDate()) {
				noteValues.put("subject_date", attrs.getSubjectDate());
			} else {
				noteValues.put("subject_date", (String) null);
			}
			if (attrs.isSetFormerServiceLevel()) {
                noteValues.put("highest_service_level", attrs.getFormerServiceLevel());
			} else {
				noteValues.put("highest_service_level", (String) null);
			}
			try {
				if (attrs.isSetShareDate() && fullEvernoteNote.isActive()) {
					noteValues.put("note_share_date", attrs.getShareDate());
				}
			}
			catch (Exception e) {
				LOGGER.error("buildLinkedNoteValues()::error consumed", e);
			}
			finally {
				noteValues.put("note_share_date", (String) null);
				noteValues.put("note_share_key", (String) null);
			}
		return noteValues;
	}

	public static ContentValues buildLinkedResourceValues(final @NonNull Resource res) {
		final ContentValues resValues = new ContentValues();
		resValues.put("guid", res.getGuid());
		resValues.put("note_guid", res.getNoteGuid());
		resValues.put("mime", res.getMime());
		resValues.put("width", res.getWidth());
		resValues.put("height", res.getHeight());
		resValues.put("usn", res.getUpdateSequenceNum());
		resValues.put("length", res.getData().getSize());
		resValues.put("has_recognition", getRecognitionTypeFromResource(res).getValue());
		resValues.put("hash", res.getData().getBodyHash());
	
		final ResourceAttributes attrs = res.getAttributes();
	
		// Optional attribute fields are only stored when set
		if (attrs.isSetAltitude()) { 
			resValues.put("altitude", attrs.getAltitude());
		}
		resValues.put("camera_make", attrs.getCameraMake());
		resValues.put("camera_model", attrs.getCameraModel());
		resValues.put("filename", attrs.getFileName());
		if (attrs.isSetLatitude()) { 
			resValues.put("latitude", attrs.getLatitude());
		}
		if (attrs.isSetLongitude()) { 
			resValues.put("longitude", attrs.getLongitude());
		}
		resValues.put("source_url", attrs.getSourceURL());
		if (attrs.isSetTimestamp()) {
			resValues.put("timestamp", attrs.getTimestamp());
		}
		resValues.put("attachment", attrs.isAttachment());
		return resValues;
	}

	/**
	 * Stores and returns the note body length plus the data sizes of all its resources. A body of
	 * 2,000 with resources of 300,000 and 50,000 gives 352,000. Null resources and resources
	 * without data add nothing.
	 */
	public static long buildNoteSizeValues(final Note fullEvernoteNote, final ContentValues noteValues) {
		long noteBodyLength = fullEvernoteNote.getContentLength();
		long resSizes = 0;
		if (fullEvernoteNote.isSetResources() && fullEvernoteNote.getResources() != null) {
			for(Resource r: fullEvernoteNote.getResources()) {
				if (r != null && r.getData() != null) {
					resSizes += r.getData().getSize(); 
				}
			}
		}

		long totalLength = noteBodyLength + resSizes;
		noteValues.put("size", Long.valueOf(totalLength));
		return totalLength;
	}


	/**
	 * Builds the row for a note in the user's own notebooks. Address columns are touched only when
	 * bMakeAddressNull is true.
	 */
	public static ContentValues buildNoteValues(final @NonNull AppAccount account, final Note fullEvernoteNote, final boolean bIsNoteCached, final boolean bMakeAddressNull) 
	throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException {
		
		// The argument is only an initial capacity hint. The map grows past it if needed.
		final ContentValues noteValues = new ContentValues(32);
		//Default values
		noteValues.put("guid", fullEvernoteNote.getGuid());
		noteValues.put("usn", fullEvernoteNote.getUpdateSequenceNum());
		noteValues.put("title", fullEvernoteNote.getTitle());
		noteValues.put("notebook_guid", fullEvernoteNote.getNotebookGuid());
		noteValues.put("content_length", fullEvernoteNote.getContentLength());
		noteValues.put("content_hash", fullEvernoteNote.getContentHash());
		noteValues.put("created", fullEvernoteNote.getCreated());
		noteValues.put("deleted", fullEvernoteNote.getDeleted());
		noteValues.put("updated", fullEvernoteNote.getUpdated());
		noteValues.put("is_active", fullEvernoteNote.isActive());
		noteValues.put("cached", bIsNoteCached);
		int restrictions = NoteRestrictionsUtil.getNoteRestrictionsDBValue(fullEvernoteNote.getRestrictions());
		// A note with no restrictions of its own gets 1 when it is stored locally as a cooperation
		// space shared note. If that lookup throws, the error is printed and 0 is kept.
		if (0 == restrictions) {
			try {
				if (account.notes().getNoteType(fullEvernoteNote.getGuid()) == NotesHelper.NoteType.COOPERATION_SPACE_SHARE_NOTE) {
					restrictions = 1;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		noteValues.put("note_restrictions", restrictions);

		// Nullable values
		final NoteAttributes attrs = fullEvernoteNote.getAttributes();
		Double latitude = null; 
		if (attrs.isSetLatitude()) {
			latitude = Double.valueOf(attrs.getLatitude());
		}
		
		Double longitude = null;
		if (attrs.isSetLongitude()) {
			longitude = Double.valueOf(attrs.getLongitude()); 
		}
		
		// A location of exactly 0,0 is treated as unset
		if (latitude != null && longitude != null) {
			if( latitude.doubleValue() == 0.0 && longitude.doubleValue() == 0.0 ) {
				latitude = null;
				longitude = null;
			}
		}

		if(attrs.isSetNoteTitleQuality()) {
		    noteValues.put("titleQuality", attrs.getNoteTitleQuality());
        }
		noteValues.put("latitude", latitude);
		noteValues.put("longitude", longitude);

		// Address columns are cleared before the cache lookup, so stale values do not survive when
		// no cached address matches.
		if (bMakeAddressNull) {
			noteValues.putNull("city");
			noteValues.putNull("state"); 
			noteValues.putNull("country");
		}
		
		if (bMakeAddressNull && latitude != null && longitude != null) {
			Address cachedAddress = getCachedAddress(account, latitude.doubleValue(), longitude.doubleValue());
			if(cachedAddress != null)
				cachedAddress.fillIn(noteValues, false);
		}

		noteValues.put("altitude", attrs.getAltitude());
		noteValues.put("author", attrs.getAuthor());
		noteValues.put("source", attrs.getSource());
		noteValues.put("source_app", attrs.getSourceApplication());
		noteValues.put("source_url", attrs.getSourceURL());
		noteValues.put("conflict_guid", attrs.getConflictSourceNoteGuid());

		if (attrs.isSetSubjectDate()) {
			noteValues.put("subject_date", attrs.getSubjectDate());
		} else {
			noteValues.put("subject_date", (String) null);
		}
		
		// If a share date is set but the note is inactive, neither share column is written, so an
		// update leaves the stored values as they were. If no share date is set, both columns are
		// cleared.
		if (attrs.isSetShareDate()) {
			if(fullEvernoteNote.isActive())
				noteValues.put("note_share_date", attrs.getShareDate());
		} else {
			noteValues.put("note_share_date", (String) null);
			noteValues.put("note_share_key", (String) null);
		}
		
		if (attrs.isSetContentClass()) {
			noteValues.put("content_class", attrs.getContentClass());
		} else {
			noteValues.put("content_class", (String) null);
		}
		// Written only when set, so an update never blanks an existing last editor.
		if (attrs.isSetLastEditorId()) {
			noteValues.put("last_editor_id", attrs.getLastEditorId());
		}
		if (attrs.isSetPlaceName()) {
			noteValues.put("place_name", attrs.getPlaceName());
		} else {
			noteValues.put("place_name", (String) null);
		}
		if (attrs.isSetReminderTime()) {
			// Truncated to the whole minute. For example, 90,500 ms is stored as 60,000 ms.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(attrs.getReminderTime());
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			noteValues.put("task_due_date", cal.getTimeInMillis());
		} else {
			noteValues.put("task_due_date", (String) null);
		}
		if (attrs.isSetReminderDoneTime()) {
			noteValues.put("task_complete_date", attrs.getReminderDoneTime());
		} else {
			noteValues.put("task_complete_date", (String) null);
		}
		if (attrs.isSetReminderOrder()) {
			noteValues.put("task_date", attrs.getReminderOrder());
		} else {
			noteValues.put("task_date", (String) null);
		}
		if (attrs.isSetFormerServiceLevel()) {
            noteValues.put("highest_service_level", attrs.getFormerServiceLevel());
		} else {
			noteValues.put("highest_service_level", (String) null);
		}
		return noteValues;
	}

	/**
	 * The resource must have data and attributes, because both are dereferenced without a check.
	 * Optional numeric attributes are left out when unset, not stored as null.
	 */
	public static ContentValues buildResourceValues(final @NonNull Resource res) {
		final ContentValues resValues = new ContentValues(25);
		resValues.put("guid", res.getGuid());
		resValues.put("note_guid", res.getNoteGuid());
		resValues.put("mime", res.getMime());
		resValues.put("width", res.getWidth());
		resValues.put("height", res.getHeight());
		resValues.put("usn", res.getUpdateSequenceNum());
		resValues.put("length", res.getData().getSize());
		resValues.put("has_recognition", getRecognitionTypeFromResource(res).getValue());
		resValues.put("hash", res.getData().getBodyHash());

		final ResourceAttributes attrs = res.getAttributes();

		// Optional attribute fields are only stored when set
		if (attrs.isSetAltitude()) { 
			resValues.put("altitude", attrs.getAltitude());
		}
		resValues.put("camera_make", attrs.getCameraMake());
		resValues.put("camera_model", attrs.getCameraModel());
		resValues.put("filename", attrs.getFileName());
		if (attrs.isSetLatitude()) { 
			resValues.put("latitude", attrs.getLatitude());
		}
		if (attrs.isSetLongitude()) { 
			resValues.put("longitude", attrs.getLongitude());
		}
		resValues.put("source_url", attrs.getSourceURL());
		if (attrs.isSetTimestamp()) {
			resValues.put("timestamp", attrs.getTimestamp());
		}
		resValues.put("attachment", attrs.isAttachment());
		return resValues;
	}

	/**
	 * Inserts the snippet row if it is missing, otherwise nulls the existing snippet for that
	 * note.
	 */
	public static void clearSnippet(final @NonNull AppAccount account, String note_guid) throws Exception {
		ContentValues noteSnippetValues = new ContentValues();
		noteSnippetValues.put("note_guid", note_guid);
		noteSnippetValues.putNull("snippet");
		account.getWriteHelper().insertOrUpdateExisting(noteSnippetValues, EvernoteContract.Snippets.CONTENT_URI, "note_guid");
		
	    // Tell anyone who cares that the snippet has been updated
	    Intent intent = new Intent("com.obnevio.everconnection.action.ACTION_SNIPPET_UPDATED");
	    intent.putExtra("guid", note_guid);
	    ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), intent);
	}

	/**
	 * True only when the note's content length equals totalSize and its content hash matches
	 * checksum byte for byte. A null note or checksum gives false.
	 */
	public static boolean contentsEqual(Note note, byte[] checksum, long totalSize) {
		if((note == null) || (checksum == null))
			return false;

		// first test the lengths
		byte[] noteChecksum = note.getContentHash();

		// Compared against the note body length alone. Resource sizes are not included.
		if(note.getContentLength() != totalSize)
			return false;
		if(noteChecksum.length != checksum.length)
			return false;

		for(int ii = noteChecksum.length - 1; ii >= 0; ii--) {
			if(noteChecksum[ii] != checksum[ii])
				return false;
		}

		return true;
	}
}
