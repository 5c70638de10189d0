package com.evernote.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.data.Optional;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.NoteRestrictionsUtil;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.type.NoteRestrictions;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.DatabaseTables;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.util.StringUtils;
import io.reactivex.Single;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public interface NoteUtil {

    final class NoteUtilImpl implements NoteUtil {

        public static final Logger LOGGER = Logger.getLogger(NoteUtil.class);

        public final AppAccount mAccount;
        public final AppAccountInfo mAccountInfo;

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
                // Only the first matching row is read. No match yields null.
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
            // The content class string is the key into the note's app data. Without a class there
            // is no key to look up.
            final String contentClass = getContentClass(noteGuid, isLinkedNote);
            if (TextUtils.isEmpty(contentClass)) {
                return null;
            }

            final Map<String, String> appData = getAppData(noteGuid, isLinkedNote);
            if (appData == null) {
                return null;
            }

            return appData.get(contentClass);
        }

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
            // An empty array means no row matched, so a missing note never yields null here. A row
            // with a NULL hash is returned as getBlob reads it.
            return new byte[0];
        }

        @Override
        public long getCreated(String noteGuid, boolean isLinkedNote) {
            // 0 is returned when the note is missing or when any error occurs. Errors are logged
            // and never thrown.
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
            // A -1 from the personal lookup triggers a second lookup against linked notes. If that
            // also misses, its result is returned unchanged.
            int usn = getCurrentUsn(noteGuid, false);
            if (usn == -1) {
                usn = getCurrentUsn(noteGuid, true);
            }
            return usn;
        }

        public final SQLiteOpenHelper getDatabaseHelper() throws Exception {
            return mAccount.getDatabaseHelper();
        }

        @Override
        public int getDeletedNoteCount(boolean trash) {
            int result = 0;
            NotesFilter filter = new NotesFilter(mAccount);
            filter.setFilter(trash ? 15 : 14, null, null);
            NotesHelper notesHelper = new NotesHelper(mAccount, 1, NotesHelper.Sort.BY_DATE_CREATED_19,
                    filter, true);
            // When the chunked list cannot be built, the count stays 0.
            if (notesHelper.createChunkedList(1)) {
                result = notesHelper.getCount();
            }
            notesHelper.clean();
            return result;
        }

        @Override
        public long getLatestContentClassCreationDate(@NonNull ContentClass contentClass) {
            Cursor cursor = null;
            try {
                // The aggregate always returns exactly one row. When neither table has a note of
                // this class, max() is NULL and getLong reads it as 0. The class string is bound
                // twice, once for each placeholder.
                cursor = getWritableDatabase().rawQuery(
                        "SELECT max(created_new) from("
                                + "SELECT created AS created_new FROM notes WHERE content_class = ? "
                                + "UNION ALL " +
                                "SELECT created AS created_new FROM linked_notes WHERE content_class = ? )",
                        new String[]{contentClass.toString(), contentClass.toString()});

                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }

                return 0;
            } catch (Exception e) {
                // Only the message is logged, without the exception, and the result falls back to
                // 0.
                LOGGER.error("Failed to get last creation date for a content class");
                return 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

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

        @Override
        public String getLinkedNotebookGuidForNote(String noteGuid) {

            try {
                // A missing row or any error gives null.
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

        @Override
        public String getLinkedNotebookGuidForNotebook(String notebookGuid) {
            try {
                // A missing row or any error gives null.
                return ENQueryBuilder.db("remote_notebooks")
                        .projection("notebook_guid")
                        .select("guid", notebookGuid)
                        .fetch(mAccount)
                        .toValue(Converter.STRING)
                        .orNull();
            } catch (Throwable t) {
                LOGGER.error("getLinkedNotebookGuidForNotebook()", t);
                return null;
            }
        }

        @Override
        public List<NotesHelper.SingleNoteShareRecipient> getListOfRecipientsOfNote(String noteGuid) {
            GetRecipientsOfNoteResult resultMaps = getRecipientsOfNote(noteGuid);
            // The list is presized to hold both groups. Resolved recipients come first, then
            // unresolved ones.
            int listSize = resultMaps.getRecipientsResolvedByUserId().size()
                    + resultMaps.getUnresolvedRecipients().size();
            List<NotesHelper.SingleNoteShareRecipient> result = new ArrayList<>(listSize);
            result.addAll(resultMaps.getRecipientsResolvedByUserId().values());
            result.addAll(resultMaps.getUnresolvedRecipients().values());
            return result;
        }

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
            String[] split = tagGuids.split(",");
            boolean first = true;
            if (split.length > 0) {
                for (String tagGuid : split) {
                    if (!first) {
                        sb.append(" AND ");
                    }
                    // quotes are doubled so a guid cannot end the SQL string literal
                    sb.append("EXISTS (").append("SELECT * ").append("FROM ").append(noteTagTable).append(" AS nt ").append("WHERE nt.").append("note_guid").append("=").append(notesTable).append(".").append("guid").append(" AND nt.").append("tag_guid").append("='").append(tagGuid.replace("'", "''")).append("'").append(")");
                    first = false;
                }
                tagGuidsClause = sb.toString();
            }
            return tagGuidsClause;
        }

        @Override
        public long getNoteCreationDate(String noteGuid, boolean isLinkedNote) {
            try {
                // A null guid returns 0 before any query runs.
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

                // A missing row also gives 0, the same value as the error path.
                return select.fetch(mAccount)
                        .toValue(Converter.LONG)
                        .orElse(0L);

            } catch (Throwable t) {
                LOGGER.error("Failed to get note creation date", t);
                return 0;
            }
        }

        @Override
        public String getNoteFilterPrintableString(NoteFilter filter) {
            // String concatenation prints a null field as "null", so this never fails on an unset
            // filter field.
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
            // Nothing runs until subscription. Both queries then run on the subscribing thread.
            // For a personal note the linked notebook guid is null and is passed on as such.
            return Single.fromCallable(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return getNoteLink(guid, getLinkedNotebookGuidForNote(guid));
                }
            });
        }

        @Override
        public NoteRestrictions getNoteRestrictions(String noteGuid, boolean isLinked) throws Exception {
            // A null guid and a missing row both give null.
            if (noteGuid == null) {
                return null;
            }

            if (!isLinked) {
                Cursor cursor = null;
                try {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.Notes.getContentUri(noteGuid),
                            new String[]{"note_restrictions"}, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {

                        // The stored column is an int mask, converted into a NoteRestrictions
                        // object here.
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
                // On a fresh cursor, moveToNext lands on the first row. A NULL column yields null
                // rather than 0, so callers can tell an unset level from level 0.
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

        @Override
        public Set<NotesHelper.ShareType> getNoteShareTypes(String noteGuid, boolean isLinked) {
            return getNoteShareTypes(noteGuid, null, isLinked);
        }

        @Override
        public long getNoteSize(String guid) {
            // -1 marks an empty guid or a missing row, which keeps both apart from a real size of
            // 0.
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

        @Override
        public String getNoteSourceByGuid(String guid, boolean isLinked) {
            try {
                // The database is opened before the null check, so a failure to open is logged
                // even for a null guid.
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

        @Override
        public int getNoteStateMask(String noteGuid, boolean isLinked) {
            // 0 stands for a missing note or a failed query.
            return getNoteStateMaskInternal(noteGuid, isLinked).orElse(0);
        }

        public final Optional<Integer> getNoteStateMaskInternal(String noteGuid, boolean isLinked) {
            try {
                // The table is chosen by the flag. An error is logged and turned into an empty
                // Optional.
                return ENQueryBuilder.db(isLinked ? "linked_notes" : "notes")
                        .projection("state_mask")
                        .select("guid", noteGuid)
                        .fetch(mAccount).toValue(Converter.INT);
            } catch (Exception e) {
                LOGGER.error("getNoteStateMaskInternal()", e);
            }
            return Optional.empty();
        }

        @Override
        public List<String> getNoteTagGuids(String noteGuid, boolean isLinked) {

            Cursor cursor = null;
            // The result is null, not an empty list, when the cursor is null or has no rows, so
            // callers must check for null. Personal tags come from the note's "/tags" path and its
            // guid column. Linked tags come from the tag table's tag_guid column.
            List<String> result = null;
            try {
                if (isLinked) {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedNoteTags.CONTENT_URI,
                            new String[]{"tag_guid"}, "note_guid=?",
                            new String[]{noteGuid}, null);
                } else {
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


        @Override
        public String getNoteTitle(String guid, boolean isLinked) {
            try {
                if (isLinked) {
                    // A missing row or any error gives null.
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

        @Override
        @NonNull
        public NotesHelper.NoteType getNoteType(String noteGuid) throws Exception {
            // checking the note is linked
            {
                // The LEFT JOIN keeps a linked note even when it has no remote_notebooks row. In
                // that case business_id is NULL, getInt reads it as 0, and isUserBusinessId
                // decides with that 0.
                final String table = "linked_notes AS notes "
                        + " LEFT JOIN remote_notebooks AS notebooks "
                        + " ON notes.linked_notebook_guid=notebooks.guid";
                Cursor cursor = null;
                try {
                    cursor = getReadableDatabase().query(table, new String[]{"notebooks.business_id"},
                            "notes.guid=?", new String[]{noteGuid}, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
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
                // Only spaces whose owner differs from the current user match. Notes in the user's
                // own spaces fall through to the personal check.
                final String query = "SELECT co_space.shardId " +
                        "FROM co_space " +
                        "JOIN co_space_note ON co_space.guid=co_space_note.space_id " +
                        "WHERE co_space_note.guid=? AND co_space.owner_user_id!=?;";
                Cursor cursor = null;
                try {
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

                        // A set restriction mask wins over a public link. getPublicNoteUrl is
                        // called only when the mask has no restrictions set.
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
    }
}
