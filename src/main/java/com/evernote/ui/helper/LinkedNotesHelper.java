/*
 * Notes-list helper for notes in linked notebooks. It repoints the base note, tag and resource
 * URIs at the linked tables and widens the projection with permission, linked-notebook-guid and
 * business-id columns. Permission checks combine per-note restrictions with notebook restrictions
 * decoded from the permissions column. When the helper aggregates child helpers in mHelpers,
 * getCursor resolves which child's cursor holds a position and falls back to its own cursor. Tag
 * lookups first check whether the linked notebook belongs to the account's business and, if it
 * does, filter by the business id instead of the notebook guid.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.client.AppAccount;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.edam.type.NoteRestrictions;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;

import java.util.ArrayList;
import java.util.List;

// Acts as the logic, processing and storage for the notes list
public class LinkedNotesHelper extends NotesHelper {

    public static final Logger LOGGER = Logger.getLogger(LinkedNotesHelper.class);

    public static final Uri[] LINKED_CONTENT_URIS = {
            EvernoteContract.LinkedNotes.CONTENT_URI,
            EvernoteContract.LinkedNotes.CONTENT_URI_ALL_NOTES,
            EvernoteContract.LinkedNotes.CONTENT_URI_ALL_BUSINESS_NOTES
    };

    /**
     * Delegates with attachmentShare set to false.
     */
    public LinkedNotesHelper(@NonNull final AppAccount account, final int listType, @NonNull Sort sort, Filter filter) {
        this(account, listType, sort, filter, false);
    }

    public LinkedNotesHelper(@NonNull final AppAccount account, final int listType, @NonNull Sort sort, Filter filter, boolean attachmentShare) {
        super(account, listType, sort, filter, attachmentShare);
    }

    public LinkedNotesHelper(@NonNull final AppAccount account) {
        super(account);
    }

    public LinkedNotesHelper(@NonNull final AppAccount account, final List<NotesHelper> helpers, final int listType) {
        super(account, helpers, listType);
    }

    @Override
    public boolean isLinked() {
        return true;
    }

    @Override
    public void initLocalUris() {
        mBaseNoteUri = EvernoteContract.LinkedNotes.CONTENT_URI;
        mBaseTagUri = EvernoteContract.LinkedTags.CONTENT_URI;
        mBaseResourceUri = EvernoteContract.LinkedResources.CONTENT_URI;
    }

    /**
     * Because && binds tighter than ||, this returns true when note restrictions exist and allow
     * sharing; in every other case the notebook-level restriction decides, including when note
     * restrictions are null. The four checks below follow the same pattern with their own flags.
     */
    @Override
    public boolean canShare(int position) {
        final NoteRestrictions noteRestrictions = getNoteRestrictions(position);
        return noteRestrictions != null && !noteRestrictions.isNoShare() || !getNotebookRestrictionsObject(position).isNoShareNotes();
    }

    @Override
    public boolean canSharePublicly(int position) {
        final NoteRestrictions noteRestrictions = getNoteRestrictions(position);
        return noteRestrictions != null && !noteRestrictions.isNoSharePublicly() || !getNotebookRestrictionsObject(position).isNoShareNotes();
    }

    @Override
    public boolean canEmail(int position) {
        final NoteRestrictions noteRestrictions = getNoteRestrictions(position);
        return noteRestrictions != null && !noteRestrictions.isNoEmail() || !getNotebookRestrictionsObject(position).isNoEmailNotes();
    }

    @Override
    public boolean canUpdateContent(int position) {
        final NoteRestrictions noteRestrictions = getNoteRestrictions(position);
        return noteRestrictions != null && !noteRestrictions.isNoUpdateContent() || !getNotebookRestrictionsObject(position).isNoUpdateNotes();
    }

    @Override
    public boolean canUpdateTitle(int position) {
        final NoteRestrictions noteRestrictions = getNoteRestrictions(position);
        return noteRestrictions != null && !noteRestrictions.isNoUpdateTitle() || !getNotebookRestrictionsObject(position).isNoUpdateNotes();
    }

    @Override
    public ArrayList<String> getTags(final int position) {
        return getTags(getGuid(position), getNotebookGuid(position));
    }

    /**
     * Returns tag names sorted case-insensitively, or an empty list if the query throws.
     */
    @Override
    public ArrayList<String> getTags(String noteGuid, String linkedNotebookGuid) {

        if (mAccount != null) {
            final int businessId = mAccount.info().getBusinessId();
            Cursor cursor = null;
            try {
                cursor = mAccount.getQueryHelper().query(
                        EvernoteContract.LinkedNotebooks.getContentUri(linkedNotebookGuid), new String[]{"business_id"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Requiring businessId > 0 stops accounts without a positive business id from
                    // substituting. For example, with account business 42 and a notebook row whose
                    // business_id is 42, tags are filtered with linked_notebook_guid "42".
                    if (businessId > 0 && cursor.getInt(0) == businessId) {
                        linkedNotebookGuid = String.valueOf(businessId);
                    }
                }
            } catch (Exception e) {
                LOGGER.error("getTags()::failed to retrieve business id", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // The tags URI is the note URI with the note guid and a "tags" segment appended.
        Uri baseNoteTagsUri = mBaseNoteUri.buildUpon().appendEncodedPath(noteGuid).appendPath("tags").build();
        LOGGER.info("getTags Uri: " + baseNoteTagsUri);
        try {
            return ENQueryBuilder.qh(baseNoteTagsUri)
                    .projection("name")
                    .select("linked_notebook_guid", linkedNotebookGuid)
                    .sortOrder(" UPPER (name) COLLATE LOCALIZED ASC")
                    .fetch(mAccount)
                    .toCollection(Converter.STRING, new ArrayList<>());
        } catch (Exception e) {
            LOGGER.error("getTags()::failed to retrieve tags", e);
        }
        return new ArrayList<>(0);
    }

    /**
     * Stores the projection in mProjection before querying so later column lookups use the same
     * column set; returns whether a cursor came back.
     */
    @Override
    public boolean createList(Uri uri) {

        mProjection = getProjection(getSortCriteria(), null);
        mCursor = queryInSegments(uri, mProjection.getProjection(), null, null, null, 0, 100000, 0);
        return (mCursor != null);
    }

    @Override
    public int getNotebookRestrictions(int position) {
        // Reads the permissions column from the cursor that owns this position, which may be a
        // child helper's cursor.
        return getInt(position, getCursor(position).getColumnIndex("permissions"));
    }

    @Override
    public String getNotebookGuid(int position) {
        final Cursor cursor = getCursor(position);
        // moveToFirst serves only as a non-null, non-empty check; the value itself is read at
        // position through getString.
        if (cursor != null && cursor.moveToFirst()) {
            return getString(position, cursor.getColumnIndex("linked_notebook_guid"));
        }
        return null;
    }

    @Override
    public String getOriginalNotebookGuid(final int position) {
        final Cursor cursor = getCursor(position);
        // Reads notebook_guid, which is a separate column from the linked_notebook_guid returned
        // by getNotebookGuid.
        return getString(position, cursor.getColumnIndex("notebook_guid"));
    }

    /**
     * Retrieves the {@link Cursor} object from the {@link NotesHelper} which is at the given pos. It returns the
     * caller {@link NotesHelper} {@link Cursor} in case the {@link Cursor} from the {@link #mHelpers} is null
     */
    public final Cursor getCursor(int pos) {

        Cursor cursor = null;

        // A non-null mHelpers means this helper aggregates others, and getNotesHelper maps the
        // overall position to the child that holds it.
        if (mHelpers != null) {
            final NotesHelperId notesHelperId = getNotesHelper(pos);
            if (notesHelperId != null) {
                cursor = notesHelperId.notesHelper.mCursor;
            }
        } else {
            cursor = mCursor;
        }

        return cursor == null ? mCursor : cursor;
    }

    public final NotebookRestrictions getNotebookRestrictionsObject(final int position) {
        // Decodes the int read by getNotebookRestrictions into a restrictions object; the can*
        // checks call it.
        return LinkedNotebookRestrictionsUtil.getNotebookRestrictions(getNotebookRestrictions(position));
    }

    /**
     * Both branches return a new LinkedNotebookProjection, and sort plays no part in the choice.
     */
    @Override
    public Projection getProjection(@NonNull Sort sort, Filter filter) {

        if (filter != null && filter instanceof NotesFilter && ((NotesFilter) filter).getFilterBy() == NotesFilter.FILTER_BY_TAGS) {
            return new LinkedNotebookProjection();
        }

        return LINKED_SORT.getProjection();
    }

    /**
     * Appends three columns after the inherited ones; with 10 base columns they land at indices
     * 10, 11 and 12. Other methods look them up by name through getColumnIndex.
     */
    public static final class LinkedNotebookProjection extends NotebookProjection {

        public LinkedNotebookProjection() {
            super();
            final int start = mProjection.length;
            String[] strings = new String[start + 3];
            System.arraycopy(mProjection, 0, strings, 0, mProjection.length);
            strings[start] = "permissions";
            strings[start + 1] = "linked_notebook_guid";
            strings[start + 2] = "remote_notebooks.business_id";
            mProjection = strings;
        }
    }

    public static class LINKED_SORT {

        public static Projection getProjection() {
            return new LinkedNotebookProjection();
        }
    }
}
