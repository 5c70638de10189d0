package com.evernote.ui.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.EmailActivity;
import com.evernote.util.SystemUtils;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;

/**
 * Note lookups for one account, reading either the personal tables or the linked-notebook tables
 * depending on the caller's flag.
 */
public interface NoteUtil {

    /**
     * Most methods here log or report failures and return a fallback value (-1, null, 0 or an
     * empty list) rather than throwing; getNotebookUsn is the exception and throws.
     */
    public static final class NoteUtilImpl implements NoteUtil {

        public static final Logger LOGGER = Logger.getLogger(NoteUtil.class);
        public final AppAccount mAccount;
        public final AppAccountInfo mAccountInfo;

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
                        // A stored 0 or negative timestamp is reported the same as "never viewed"
                        // or "not found": -1.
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

        @Override
        public String getNotebookGuidForNote(final String noteGuid, final boolean isLinkedNote) {
            try {
                final SQLiteDatabase db = getWritableDatabase();

                // The database is opened before this check, so a failed open is logged even when
                // noteGuid is null.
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

        @Override
        public int getNotebookUsn(final String noteGuid, final boolean isLinkedNote) throws Exception {

            Cursor cursor = null;
            try {
                if (isLinkedNote) {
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

                // Reached only when the note row itself is absent. Because of the LEFT JOIN, a
                // note whose notebook row is missing still yields a row, with a null usn.
                throw new IllegalStateException("not found");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public List<String> getNotesOfSource(final String source, final boolean isLinkedNote,
                                             final int limit) {
            try {
                final SQLiteDatabase db = getWritableDatabase();
                Cursor cursor;
                // A limit of 0 or less means no LIMIT clause. Results are newest first by creation
                // time.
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
            // Also returned when the query throws, for example when the cursor is null.
            return Collections.emptyList();
        }

        public final SQLiteDatabase getReadableDatabase() throws Exception {
            return getDatabaseHelper().getReadableDatabase();
        }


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
				// Both maps are still empty here, so the caller gets an empty result rather than
				// an exception.
				return new GetRecipientsOfNoteResult(resolvedRecipientMap, unresolvedRecipientMap);
            }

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
                cursor = db.rawQuery(query, new String[]{guid});
                LOGGER.debug("ANDROID-1356,get note share db:" + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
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
                        // A LEFT JOIN row with no matching identity reads identity_id as 0, so the
                        // id falls back to the share's own recipient_identity.
                        if (singleNoteShareRecipient.identityId == 0) {
                            singleNoteShareRecipient.identityId = cursor.getInt(9);
                        }
                        // Rows with a positive identities.user_id are grouped per user, so one
                        // person with several contact rows appears once. All other rows are keyed
                        // by identity id, and a later row with the same id replaces the earlier
                        // one.
                        if (userId > 0) {
                            // For multiple contact emails of resolved recipient, the one with highest priority will be shown.
                            NotesHelper.SingleNoteShareRecipient existedRecipient = resolvedRecipientMap.get(userId);
                            if (existedRecipient == null) {
                                resolvedRecipientMap.put(userId, singleNoteShareRecipient);
                            } else {
                                ContactType existedContactType = existedRecipient.contact.getType();
                                ContactType highestPriorityContactType = shareUtil.getPreferredContactType(existedContactType, simplePublicContact.getType());
                                // The newer row wins only when the preferred type differs from the
                                // stored one. Equal priority keeps the first row seen.
                                if (highestPriorityContactType != existedContactType) {
                                    resolvedRecipientMap.put(userId, singleNoteShareRecipient);
                                }
                            }
                        } else {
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

                    // An empty or null cursor returns the empty list. An exception is swallowed
                    // and whatever guids were read so far are returned.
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

                    // Same rule as getResGuids: nothing found gives an empty list, and a failure
                    // mid-read keeps the sizes already collected.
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

        @Override
        public ArrayList<Uri> getResourceHashUris(final String noteGuid, final boolean isLinkedNote) {
            Cursor cursor = null;
            final int userId = mAccountInfo.getUserId();
            // The query and the built URIs use the guid from getUpdatedGuid, which may differ from
            // noteGuid. The difference is only logged.
            String newGuid = EvernoteService.getUpdatedGuid(mAccount, noteGuid, 0);


            if (!TextUtils.equals(newGuid, noteGuid)) {
                LOGGER.info("taking newGuid=" + newGuid);
            }

            final Uri contentUri = isLinkedNote ? EvernoteContract.LinkedResources.CONTENT_URI : EvernoteContract.Resources.CONTENT_URI;
            final ArrayList<Uri> imageHashUris = new ArrayList<Uri>();
            final long current = System.currentTimeMillis();
            try {
                cursor = mAccount.getQueryHelper().query(contentUri,
                        new String[] { "hash", "mime" }, "note_guid=" + DatabaseUtils.sqlEscapeString(newGuid),
                        null, "timestamp ASC ");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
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
                // Runs on every path, including errors, so the timing log always appears.
                LOGGER.debug("getImageHashUris()::took" + (System.currentTimeMillis() - current) + "ms");
            }
            return imageHashUris;
        }

        @Override
        public Intent getShareViaEmailIntent(final Context context, final String title, final String guid,
                                             final boolean isLinked, final String linkedNotebookGuid) {
            // The linked notebook guid is attached only for linked notes. Title and guid are
            // always added.
            final Intent intent = getShareViaEmailIntentShared(context, isLinked, linkedNotebookGuid);
            intent.putExtra("NOTE_TITLE", title);
            intent.putExtra("GUID", guid);
            return intent;
        }

        public final Intent getShareViaEmailIntentShared(final Context context, final boolean isLinked,
                                                         final String linkedNotebookGuid) {
            final Intent intent = new Intent(context, EmailActivity.class);
            if (isLinked) {
                intent.putExtra("LINKED", linkedNotebookGuid);
            }
            return intent;
        }

        @Override
        public String getSnippet(String noteGuid) {
            // A local snippet is returned first. Otherwise a download is tried, and the final
            // local read is the last fallback, so null means all three attempts gave nothing.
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

        @Override
        public Pair<Integer, String> getSpaceRoleInfoByNoteGuid(String noteGuid) {
            CoSpaceNoteHelper noteHelper = new CoSpaceNoteHelper();
            // blockingSingle waits on the calling thread. It yields (0, "") when the source
            // completes without emitting.
            return noteHelper.getRoleInfoInSpaceByNoteId(noteGuid).blockingSingle(new Pair<>(0, ""));
        }

        @Override
        public @Nullable StringBuilder getTags(final String noteGuid, final boolean isLinkedNote) {
            return getTagsAsString(noteGuid, " ", isLinkedNote);
        }

        @Override
        public @Nullable StringBuilder getTagsAsString(String noteGUID, String separator,
                                                       boolean isLinkedNote) {
            // Personal notes go through the active-notes URI. The guid is appended encoded as
            // given, then the "tags" segment is added.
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
            // Drops the separator appended after the last tag. Example: tags "a" and "b" with ", "
            // build "a, b, ", which becomes "a, b". No tags leaves an empty builder, never null.
            if (!TextUtils.isEmpty(tags) && !TextUtils.isEmpty(separator)
                    && tags.length() > separator.length()) {
                // The length check keeps a result that is no longer than one separator from being
                // cut to nothing.
                tags = new StringBuilder(tags.substring(0, tags.length() - separator.length()));
            }
            return tags;
        }

        @Override
        public long getTotalNoteSize(final String noteGuid, final String linkedNotebookGuid) {
            long noteWithResSize = 0;
            Cursor c = null;
            try {
                final SQLiteDatabase db = getWritableDatabase();
                try {
                    // A null linkedNotebookGuid selects the personal tables. Its value is
                    // otherwise unused.
                    c = linkedNotebookGuid == null ? db.query("resources",
                            new String[] { "length" }, "note_guid=?",
                            new String[] { noteGuid }, null, null, null) : db.query(
                            "linked_resources", new String[] { "length" },
                            "note_guid=?",
                            new String[] { noteGuid }, null, null, null);
                    if ((c != null) && c.moveToFirst()) {
                        do {
                            // Sums every resource length, then adds the note's content length.
                            // Example: resources of 1000 and 2000 bytes plus content_length 500
                            // give 3500.
                            noteWithResSize += c.getInt(0);
                        } while (c.moveToNext());
                    }
                } finally {
                    if (c != null) {
                        c.close();
                        // Cleared so the second query starts from no cursor and the next finally
                        // block sees only that cursor.
                        c = null;
                    }
                }

                try {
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
                // Any failure returns 0, discarding a partial sum.
                LOGGER.error("getTotalNoteSize()", e);
            }
            return 0;
        }

        @Override
        public int getUnSyncedNoteCount() {
            Cursor cursor = null;
            int count = 0;
            try {
                cursor = mAccount.getQueryHelper().query(EvernoteContract.Notes.CONTENT_URI_ACTIVE, null,
                        "dirty = 1", null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The count is taken only after moveToFirst succeeds, so an empty cursor
                    // leaves count at 0.
                    count = cursor.getCount();
                }
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                // Linked notes are counted only when no personal note is dirty. A nonzero result
                // therefore counts one table, not the sum of both.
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

    }

}
