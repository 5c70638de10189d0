/*
 * Wraps a notes database cursor, or a list of child helpers whose rows are read as one flat list,
 * and turns it into a grouped list for display. Loading goes through createList and
 * createChunkedList, which pick a column projection and a sort. queryInSegments then pages the
 * content provider and merges the pages into one cursor, and setNextChunk later re-queries without
 * a cap and swaps the cursor on a UI Handler. groupBy and buildGroups ask the provider for
 * per-group counts, turn them into GroupItem ranges of startOffset and itemCount, and correct them
 * against the real row count, while row accessors map a flat position to its owning child through
 * getNotesHelper. CURSOR_LOCK guards cursor replacement, group building and refresh, and
 * mCursorCount caches the row count, so it is reset to -1 whenever a cursor or the child list
 * changes.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.NoteRestrictionsUtil;
import com.evernote.edam.notestore.NoteInvitationShareRelationship;
import com.evernote.edam.notestore.NoteMemberShareRelationship;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.NoteRestrictions;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.enml.ENMLInfo;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.messaging.MessageContact;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.NoteListFragment;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ossupport.MethodHelper;
import com.obnevio.everconnection.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides thread-safe layer to access cursor data loaded from the database
 */

public class NotesHelper extends EntityHelper {

    /**
     * One entry of the reminder reorder cache. index is the row in this helper's cursor, and
     * reminderOrder is a pending order value that overrides the cursor's value; -1 means there is
     * none, so the cursor value is read instead.
     */
    public static class ReminderCacheItem {
        public long reminderOrder;
        public int index;

        public ReminderCacheItem(int anIndex) {
            index = anIndex;
            reminderOrder = -1;
        }
    }

    public static final Logger LOGGER = Logger.getLogger(NotesHelper.class);
    public static final boolean DEBUG = false;

    /**
     * Load modes. MODE_CHUNK caps the first query and lets setNextChunk fetch the rest later. Only
     * chunk mode saves the query parameters for a later re-query and ever reports more chunks.
     */
    public static final int MODE_COMPLETE = 0;
    public static final int MODE_CHUNK = 1;

    /**
     * getBoundaryForMaxSize rounds chunk sizes up to a multiple of MAX_SIZE_BOUNDARY.
     * MAX_DB_QUERY_LIMIT is both the uncapped segment size and the largest per-segment limit.
     */
    public static final int MAX_SIZE_BOUNDARY = 1000;
    public static final int MAX_DB_QUERY_LIMIT = 100000;
    public static final int MAX_NOTE_IMAGE_SIZE = 100 * 1024 * 1024;
    /**
     * Title of the one group that buildGroups returns when mSingleGroup is set.
     */
    public static final String SINGLE_GROUP = "SingleGroup";

    public static enum ShareType {
        NOTEBOOK_SHARE_RECIPIENT,
        NOTEBOOK_SHARE_OWNER,
        SINGLE_SHARE_RECIPIENT,
        SINGLE_SHARE_OWNER
    }

    /**
     * Column positions into the array returned by getProjection. NormalProjection lists its
     * columns in exactly this order, so any name added or moved there must be matched here. The
     * names differ from the constants in places: REMINDER_ORDER (22) reads the column task_date,
     * and TASK_COMPLETED_DATE (21) reads task_complete_date.
     */
    public static interface Projection {
        String[] getProjection();

        static final int GUID = 0;
        static final int TITLE = 1;
        static final int DATE_CREATED = 2;
        static final int DATE_UPDATED = 3;
        static final int LATITUDE = 4;
        static final int LONGITUDE = 5;
        static final int ALTITUDE = 6;
        static final int NOTE_USN = 7;
        static final int AUTHOR = 8;
        static final int CITY = 9;
        static final int COUNTRY = 10;
        static final int SOURCE = 11;
        static final int SOURCE_URL = 12;
        static final int STATE = 13;
        static final int DIRTY = 14;
        static final int NOTEBOOK_GUID = 15;
        static final int CONTENT_CLASS = 16;
        static final int CONTENT_LENGTH = 17;
        static final int CONTENT_HASH = 18;
        static final int CACHED = 19;
        static final int TASK_DUE_DATE = 20;
        static final int TASK_COMPLETED_DATE = 21;
        static final int REMINDER_ORDER = 22;
        static final int STATE_MASK = 23;
        static final int NOTE_TITLE_QUALITY = 24;
        static final int NOTE_RESTRICTIONS = 25;
        static final int THUMBNAIL_MIME = 26;
        static final int RESOURCE_COUNT = 27;
        static final int HAS_MULTIPLE_MIME_TYPES = 28;
        static final int THUMBNAIL_USN = 29;
        static final int SNIPPET = 30;
        static final int RESOURCE_GUID = 31;
        static final int BITMASK = 32;
        static final int SOURCE_APP = 33;
    }

    /**
     * Index 34 exists only in projections that append a notebook name column, such as
     * NotebookProjection; NormalProjection stops at index 33.
     */
    public static interface FullProjection extends Projection {
        static final int NOTEBOOK_NAME = 34;
    }

    /**
     * Sort modes for note lists. Each constant is persisted by its ordinal through save and load.
     * Each _19 and _91 pair shares one label string, so the label alone does not tell the two
     * apart.
     */
    public static enum Sort {

        // NOTE: any changes to Sort order will result in loss of saved sort order
        BY_TITLE_AZ("sort_title"),
        BY_DATE_CREATED_19("sort_date_created"),
        BY_DATE_CREATED_91("sort_date_created"),
        BY_DATE_UPDATED_19("sort_date_updated"),
        BY_DATE_UPDATED_91("sort_date_updated"),
        BY_NOTEBOOK_AZ("sort_notebook"),
        BY_TASK_DUE_DATE_19("sort_task_due_date"),
        BY_TASK_DATE_19("sort_task_date"),
        BY_REMINDER_DATE_SECTIONS("sort_reminder_date_sections"),
        BY_REMINDER_NOTEBOOK("sort_reminder_notebook"),
        BY_NOTE_SIZE("sort_note_size"), ;

        public static final String SORT_BY = "SORT_BY";

        private String analyaticsLabel;

        Sort(String analyticsLabel) {
            this.analyaticsLabel = analyticsLabel;
        }

        /**
         * The key is the tag with SORT_BY appended, so each list tag keeps its own saved sort.
         */
        public static String getPrefKeyForTag(@NonNull String tag) {
            return tag + SORT_BY;
        }

        /**
         * When no value is stored, the ordinal read is -1. That matches no constant, so
         * defaultSort is returned.
         */
        public static Sort load(@NonNull String tag, @NonNull Sort defaultSort) {
            int sort = Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).getInt(
                    getPrefKeyForTag(tag), -1);
            return restoreFromId(sort, defaultSort);
        }

        /**
         * A null sort removes the key, so the next load falls back to its default. Otherwise the
         * ordinal is written asynchronously through apply().
         */
        public static void save(@NonNull String tag, @Nullable Sort sort) {
            final SharedPreferences preferences = Preferences.getPreferences(Evernote.getEvernoteApplicationContext());
            if (sort == null) {
                preferences.edit().remove(getPrefKeyForTag(tag)).apply();
            } else {
                preferences.edit().putInt(getPrefKeyForTag(tag), sort.ordinal()).apply();

            }
        }

        /**
         * Linear search by ordinal. Any id outside 0 to values().length - 1 yields defaultSort;
         * for example, 4 gives BY_DATE_UPDATED_91.
         */
        public static Sort restoreFromId(int id, @NonNull Sort defaultSort) {
            for (Sort sort : Sort.values()) {
                if (sort.ordinal() == id) {
                    return sort;
                }
            }
            return defaultSort;
        }

        public String getAnalyaticsLabel() {
            return this.analyaticsLabel;
        }

        /**
         * Builds the aggregate query that buildGroups turns into groups. A non-empty filter URI
         * replaces baseUri, and the filter's where clause becomes the selection. ProjectionUtil
         * supplies the group-by column, the projection and the order for this sort and linked
         * flag; the group-by column and the sort name travel as the groupby and sort_criteria
         * query parameters. Returns null when the sort has no group-by info. The caller owns the
         * returned cursor and must close it.
         */
        public static Cursor getGroupByCursor(@NonNull AppAccount account, Uri baseUri,
                NotesFilter filter, boolean linkedNotes, Sort mCurrentSortCriteria) {
            Cursor groupByCursor = null;
            Uri uri = baseUri;
            String selection = null;
            if (filter != null) {
                final String filterUri = filter.getUri();
                uri = TextUtils.isEmpty(filterUri) ? uri : Uri.parse(filterUri);
                selection = filter.getWhereClause();
            }
            ProjectionUtil.GroupByProjectionInfo info =
                    ProjectionUtil.getGroupByProjectionInfo(linkedNotes,
                            mCurrentSortCriteria);
            if (info != null) {
                Uri.Builder builder = uri.buildUpon();
                builder.appendQueryParameter("groupby", info.groupBy);
                if (mCurrentSortCriteria != null) {
                    builder.appendQueryParameter("sort_criteria", mCurrentSortCriteria.toString());
                }
                groupByCursor = account.getQueryHelper()
                        .query(builder
                                .build(), info.projection, selection, null,
                                info.sortBy);
            }
            return groupByCursor;
        }

        /**
         * Title, date and size sorts read the plain columns. Every other sort, including the
         * notebook and reminder sorts, gets NotebookProjection with its two extra notebook
         * columns.
         */
        public static Projection getProjection(NotesHelper.Sort sortCriteria) {
            switch (sortCriteria) {
                case BY_TITLE_AZ:
                case BY_DATE_CREATED_19:
                case BY_DATE_CREATED_91:
                case BY_DATE_UPDATED_19:
                case BY_DATE_UPDATED_91:
                case BY_NOTE_SIZE:
                    return new NotesHelper.NormalProjection();
            }

            return new NotesHelper.NotebookProjection();
        }
    }

    /**
     * A section of the flat note list. startOffset is the flat position of the group's first note
     * and itemCount is how many notes follow, so the next group normally starts at startOffset +
     * itemCount. index is the group's own slot in its list, set by addToGroupList, and rawPosition
     * is the value findGroupUsingRawIndex compares against.
     */
    public class GroupItem extends EntityHelper.Item implements ListItem {
        public String title;
        public int startOffset = -1;
        public int itemCount = 0;
        public int rawPosition = 0; // index in the original cursor
        public boolean isReminderGroup;
        public boolean isDueReminderGroup;
        /**
         * groupType stays NORMAL_GROUP unless the four-argument constructor sets REMINDER_HEADER,
         * which addReminderHeaderGroup uses for its empty header row.
         */
        public int groupType = NORMAL_GROUP;

        public static final int NORMAL_GROUP = 0;
        public static final int REMINDER_HEADER = 1;

        public int index;

        public GroupItem(String aTitle, int aStartOffset, int aItemCount) {
            super();
            title = aTitle;
            startOffset = aStartOffset;
            itemCount = aItemCount;
        }

        public GroupItem(String aTitle, int aStartOffset, int aItemCount, int aType) {
            this(aTitle, aStartOffset, aItemCount);
            groupType = aType;
        }

        public boolean isReminderHeader() {
            return groupType == REMINDER_HEADER;
        }

        @Override
        public String toString() {
            return "title=" + title +
                    " startOffset=" + startOffset + " itemCount=" + itemCount +
                    " rawPosition=" + rawPosition + " index=" + index;
        }

        /**
         * Orders groups by startOffset plus index. A null or a non-GroupItem compares as equal.
         * For example, a header at offset 0 with index 0 sorts before a group at offset 0 with
         * index 1.
         */
        @Override
        public int compareTo(EntityHelper.Item object) {
            if (object == null || !(object instanceof GroupItem)) {
                return 0;
            }
            final GroupItem other = (GroupItem) object;
            return (startOffset + index) - (other.startOffset + other.index);
        }
    }

    /**
     * Column list for queries that need no notebook columns. Its order defines the Projection
     * indices, with source_app last at index 33.
     */
    public static class NormalProjection implements Projection {
        public String[] mProjection = new String[] {
                "guid", "title", "created", "updated",
                "latitude", "longitude", "altitude", "usn",
                "author", "city", "country", "source",
                "source_url", "state", "dirty",
                "notebook_guid", "content_class",
                "content_length", "content_hash", "cached",
                "task_due_date", "task_complete_date", "task_date",
                "state_mask", "titleQuality", "note_restrictions",
                "thumbnail_mime", "resource_count", "has_multiple_mime_types",
                "thumbnail_usn", "snippet", "res_guid", "bit_mask",
                "source_app"
        };

        @Override
        public String[] getProjection() {
            return mProjection;
        }

    }

    /**
     * Copies the parent's array, then appends notebook_name at index 34
     * (FullProjection.NOTEBOOK_NAME) and notebook_str_grp at index 35. The parent constructor runs
     * first, so mProjection already holds the base columns that are copied.
     */
    public static class NotebookProjection extends NormalProjection implements FullProjection {
        public NotebookProjection() {
            super();

            String[] notebookProjection = new String[mProjection.length + 2];
            System.arraycopy(mProjection, 0, notebookProjection, 0, mProjection.length);
            notebookProjection[mProjection.length] = "notebook_name";
            notebookProjection[mProjection.length + 1] = "notebook_str_grp";
            mProjection = notebookProjection;
        }
    }

    /**
     * Current groups. createGroups replaces them, and closeCursorInternal and cleanInternal set
     * them to null, so readers must handle null.
     */
    public List<GroupItem> mGroupItemList = new ArrayList<>();

    // below fields used for chunking
    public int mMode = MODE_COMPLETE;
    /**
     * Display-order view of the reminder rows, built by writeRemindersCache. Entry i says which
     * cursor row appears at position i and whether it has a pending order value.
     */
    public ArrayList<ReminderCacheItem> mReminderPointers;
    /**
     * Projection of the current cursor. setNextChunkInternal reuses it, so a chunk re-query
     * returns the same column layout.
     */
    public Projection mProjection = null;
    public boolean mSingleGroup;
    /**
     * When non-null, this helper is a composite: reads, counts, refresh, chunking and cleanup are
     * routed to these children in list order.
     */
    public List<NotesHelper> mHelpers;
    /**
     * initLocalUris sets these base URIs from the local note, resource and tag content URIs.
     */
    public Uri mBaseNoteUri;
    public Uri mBaseResourceUri;
    public Uri mBaseTagUri;

    public Sort mCurrentSortCriteria = Sort.BY_DATE_UPDATED_91;
    public Filter mCurrentFilter = null;

    // below fields used only for chunking
    // (they start with initial call to createList() and can be used to re-create the list)

    public Uri mCurrentUri = null;
    /**
     * Saved by queryInSegments in chunk mode, so that setNextChunkInternal can repeat the same
     * query without a cap.
     */
    public String mCurrentSelection = null;
    public String[] mCurrentSelectionArg = null;
    /**
     * Reminder children removed by disableRemindersHelpers and held here until
     * enableRemindersHelpers puts them back.
     */
    public List<NotesHelper> mDisabledHelpers;

    /**
     * Set by queryInSegments. With a cap, it is true when the rows fetched reached the cap;
     * without a cap, it is set to true. It only counts in MODE_CHUNK (see hasNextChunkInternal).
     */
    public boolean mHasMore = true;
    /**
     * Index into mHelpers of the child whose own row count getDisplayableCount reports; -1 means
     * there is none.
     */
    public int mMainNoteHelper = -1;

    /**
     * Set by cleanInternal. queryInSegments checks it after each page and abandons the query when
     * it is set.
     */
    public boolean mCleaned;
    /**
     * Cached result of getCount; -1 means stale. Every path that swaps a cursor or changes the
     * child list resets it.
     */
    public int mCursorCount = -1;

    public enum NoteType {
        UNKNOWN, PERSONAL, LINKED, BUSINESS, SINGLE, COOPERATION_SPACE_SHARE_NOTE, PUBLIC_SHARE
    }

    public NotesHelper(@NonNull AppAccount account) {
        super(account);
        initLocalUris();
    }

    /**
     * Picks the linked all-notes URI or the local notes URI, then appends the guid.
     */
    public static NotesHelper create(@NonNull AppAccount account, String guid, boolean linked) {
        return create(account, linked ? EvernoteContract.LinkedNotes.CONTENT_URI_ALL_NOTES
                : EvernoteContract.Notes.CONTENT_URI, guid);
    }

    public static NotesHelper create(@NonNull AppAccount account, Uri baseUri, String guid) {
        final Uri uri = baseUri.buildUpon().appendEncodedPath(guid).build();
        return create(account, uri);
    }

    /**
     * The account decides from the URI whether the note is linked, and LinkedNotesHelper is chosen
     * if so. Returns null when createList produces no cursor.
     */
    @Nullable
    public static NotesHelper create(@NonNull AppAccount account, Uri uri) {
        NotesHelper helper;
        if (account.notes().isLinked(uri)) {
            helper = new LinkedNotesHelper(account);
        } else {
            helper = new NotesHelper(account);
        }
        if (helper.createList(uri)) {
            return helper;
        }
        return null;
    }

    /**
     * Unlike create, this returns the helper even when createList fails, leaving its cursor null.
     * The local path uses the active-notes URI.
     */
    public static NotesHelper generateHelperForNoteGUID(@NonNull AppAccount account, String guid,
            boolean linkedNotes) {

        NotesHelper helper;
        if (linkedNotes) {
            helper = new LinkedNotesHelper(account);
            Uri uri = EvernoteContract.LinkedNotes.CONTENT_URI.buildUpon().appendEncodedPath(guid).build();
            helper.createList(uri);
        } else {
            helper = new NotesHelper(account);
            Uri uri = EvernoteContract.Notes.CONTENT_URI_ACTIVE.buildUpon().appendEncodedPath(guid).build();
            helper.createList(uri);
        }

        return helper;

    }

    public NotesHelper(@NonNull AppAccount account, int mode, @NonNull Sort sortCriteria, Filter filter) {
        this(account, mode, sortCriteria, filter, false);
    }

    /**
     * Composite constructor. mainHelper indexes into helpers, or is -1 for none.
     */
    public NotesHelper(@NonNull AppAccount account, List<NotesHelper> helpers, int mainHelper) {
        this(account);
        mHelpers = helpers;
        mMainNoteHelper = mainHelper;
    }

    /**
     * mode is MODE_COMPLETE or MODE_CHUNK. singleGroup makes buildGroups return one group titled
     * SINGLE_GROUP whatever the sort.
     */
    public NotesHelper(@NonNull AppAccount account, int mode, @NonNull Sort sortCriteria, Filter filter, boolean singleGroup) {
        this(account);
        mCurrentSortCriteria = sortCriteria;
        mSingleGroup = singleGroup;
        mCurrentFilter = filter;
        mMode = mode;
    }

    /**
     * Every note, resource and tag query in this class starts from these URIs.
     */
    public void initLocalUris() {
        mBaseNoteUri = EvernoteContract.Notes.CONTENT_URI_ACTIVE;
        mBaseResourceUri = EvernoteContract.Resources.CONTENT_URI;
        mBaseTagUri = EvernoteContract.Tags.CONTENT_URI;
    }

    public AppAccount getAccount() {
        return mAccount;
    }

    /**
     * Queries the tags sub-path of the note's URI for tag names, ordered case-insensitively with
     * localized collation. Any failure is logged and yields an empty list rather than null.
     */
    public ArrayList<String> getTags(String guid, String notebookGuid) {
        Uri uri = mBaseNoteUri.buildUpon().appendEncodedPath(guid).appendPath("tags").build();
        try {
            return ENQueryBuilder.qh(uri)
                    .projection("name")
                    .sortOrder(" UPPER (name) COLLATE LOCALIZED ASC")
                    .fetch(mAccount)
                    .toCollection(Converter.STRING, new ArrayList<>());
        } catch (Exception e) {
            LOGGER.error("getTags() failed to retrieve tags", e);
            return new ArrayList<>(0);
        }
    }

    @Override
    public String getGuid(int position) {
        return getString(position, Projection.GUID);
    }

    @Override
    public String getTitle(int position) {
        return getString(position, Projection.TITLE);
    }

    /**
     * In a composite, the flat position is resolved to a child and its local position. A position
     * past the total returns -1 rather than throwing.
     */
    @Override
    public int getInt(int pos, int id) {
        if (mHelpers != null) {
            NotesHelperId helperId = getNotesHelper(pos);
            if (helperId != null) {
                return helperId.notesHelper.getInt(helperId.pos, id);
            } else {
                return -1;
            }
        } else {
            return super.getInt(pos, id);
        }
    }

    @Override
    public int getUSN(int pos) {
        return getInt(pos, Projection.NOTE_USN);
    }

    /**
     * A positive USN means the note exists on the server; 0 means it was never uploaded.
     */
    public boolean isExistsOnServer(int pos) {
        return getInt(pos, Projection.NOTE_USN) > 0;
    }

    public boolean isDirty(int pos) {
        return getInt(pos, Projection.DIRTY) != 0;
    }

    /**
     * A note is local-only when its USN is 0 and its dirty flag is set.
     */
    public boolean isNoteLocal(int pos) {
        return getUSN(pos) == 0 && isDirty(pos);
    }

    @Override
    public long getDateCreatedMs(int position) {
        return getLong(position, Projection.DATE_CREATED);
    }

    @Override
    public String getDateCreated(int position) {
        return getDateString(position, Projection.DATE_CREATED);
    }

    @Override
    public long getDateUpdatedMs(int position) {
        return getLong(position, Projection.DATE_UPDATED);
    }

    /**
     * An empty updated-date string falls back to the created date.
     */
    @Override
    public String getDateUpdated(int position) {
        String dateString = getDateString(position, Projection.DATE_UPDATED);
        return TextUtils.isEmpty(dateString) ? getDateCreated(position) : dateString;
    }

    public int getThumbnailBitmask(int pos) {
        return getInt(pos, Projection.BITMASK);
    }

    public int getNoteRestrictionsInt(int position) {
        return getInt(position, Projection.NOTE_RESTRICTIONS);
    }

    /**
     * Decodes the stored restriction bits through NoteRestrictionsUtil. Each can* method below
     * treats a null result as no restriction and allows the action.
     */
    public NoteRestrictions getNoteRestrictions(int position) {
        return NoteRestrictionsUtil.getNoteRestrictions(getNoteRestrictionsInt(position));
    }

    public boolean canEmail(int position) {
        NoteRestrictions restrictions = getNoteRestrictions(position);
        return restrictions == null || !restrictions.isNoEmail();
    }

    public boolean canShare(int position) {
        NoteRestrictions restrictions = getNoteRestrictions(position);
        return restrictions == null || !restrictions.isNoShare();
    }

    public boolean canSharePublicly(int position) {
        NoteRestrictions restrictions = getNoteRestrictions(position);
        return restrictions == null || !restrictions.isNoSharePublicly();
    }

    public boolean canUpdateContent(int position) {
        NoteRestrictions restrictions = getNoteRestrictions(position);
        return restrictions == null || !restrictions.isNoUpdateContent();
    }

    public boolean canUpdateTitle(int position) {
        NoteRestrictions restrictions = getNoteRestrictions(position);
        return restrictions == null || !restrictions.isNoUpdateTitle();
    }

    /**
     * Always returns 0 in this class.
     */
    public int getNotebookRestrictions(int position) {
        return 0;
    }

    /**
     * In a composite, unlike getInt, a position that maps to no child throws
     * IllegalArgumentException.
     */
    @Override
    public Double getNullableDouble(int pos, int id) {
        if (mHelpers != null) {
            NotesHelperId helperId = getNotesHelper(pos);
            if (helperId != null) {
                return helperId.notesHelper.getNullableDouble(helperId.pos, id);
            } else {
                throw new IllegalArgumentException("Could not find helper for position " + pos);
            }
        } else {
            return super.getNullableDouble(pos, id);
        }
    }

    /**
     * A position needs both latitude and longitude; altitude may stay null. If either of the first
     * two is missing, the result is Position.EMPTY.
     */
    public Position getPosition(int position) {
        Double latitude = getNullableDouble(position, Projection.LATITUDE);
        Double longitude = getNullableDouble(position, Projection.LONGITUDE);
        Double altitude = getNullableDouble(position, Projection.ALTITUDE);
        if (latitude != null && longitude != null) {
            return new Position(latitude, longitude, altitude);
        } else {
            return Position.EMPTY;
        }
    }

    public Address getAddress(int pos) {
        Address address = new Address(getString(pos, Projection.CITY),
                getString(pos, Projection.STATE),
                getString(pos, Projection.COUNTRY));
        return address;
    }

    public String getSource(int position) {
        return getString(position, Projection.SOURCE);
    }

    public String getSourceApp(int position) {
        return getString(position, FullProjection.SOURCE_APP);
    }

    public String getSourceLink(int position) {
        return getString(position, Projection.SOURCE_URL);
    }

    /**
     * The literal notebook guid DEFAULT_GUID maps to the localized default notebook name. Any
     * other guid reads FullProjection.NOTEBOOK_NAME, which exists only when the projection appends
     * notebook columns.
     */
    public String getNotebook(int position) {
        return "DEFAULT_GUID".equals(getNotebookGuid(position)) ? mContext.getString(R.string.default_notebook) : getString(position, FullProjection.NOTEBOOK_NAME);
    }

    public String getNotebookGuid(int position) {
        return getString(position, Projection.NOTEBOOK_GUID);
    }

    public String getOriginalNotebookGuid(int position) {
        return getNotebookGuid(position);
    }

    public String getContentClass(int position) {
        return getString(position, Projection.CONTENT_CLASS);
    }

    public ContentClass getContentClassObject(int position) {
        final String contentClass = getContentClass(position);
        return ContentClass.of(contentClass);
    }

    public int getContentLength(int position) {
        return getInt(position, Projection.CONTENT_LENGTH);
    }

    public byte[] getContentHash(int position) {
        return getBlob(position, Projection.CONTENT_HASH);
    }

    public boolean isCached(int position) {
        return getInt(position, Projection.CACHED) != 0;
    }

    /**
     * Scans the children in order. The first reminders-filtered child that has a row with an empty
     * completed date supplies that row's title, read with the child's own row index. A
     * non-composite helper, or no match, returns null.
     */
    public String getReminderPreviewTitle() {
        if (mHelpers != null) {
            for (NotesHelper help : mHelpers) {
                Filter filter = help.mCurrentFilter;
                if (filter != null
                        && filter instanceof NotesFilter
                        && ((NotesFilter) filter).isRemindersFilter()) {

                    // find the first reminder that has not been completed
                    for (int i = 0; i < help.getCount(); i++) {
                        if (TextUtils.isEmpty(help.getString(i, Projection.TASK_COMPLETED_DATE))) {
                            return help.getString(i, Projection.TITLE);
                        }
                    }

                }
            }
        }

        return null;
    }

    /**
     * Returns -1 when there is no snippet. Counting only visible characters removes all whitespace
     * first, so a snippet of "a b c" counts 3 instead of 5.
     */
    public int getSnippetLength(int position, boolean countOnlyVisibleCharacters) {
        String s = getSnippet(position);
        if (s == null) {
            return -1;
        }
        if (countOnlyVisibleCharacters) {
            return s.replaceAll("\\s+", "").length();
        }
        return s.length();
    }

    /**
     * A composite builds each child's groups and shifts their startOffset by the rows of the
     * children before it, so offsets address the flat list. For example, with children of 5 and 8
     * rows, the second child's groups at 0 and 3 become 5 and 8; index values are not renumbered.
     * The reminder cache is then rebuilt, because child counts may have changed.
     */
    @Override
    public List<GroupItem> groupBy() {
        synchronized (CURSOR_LOCK) {
            LOGGER.debug("groupBy - start");
            if (mHelpers != null) {
                List<GroupItem> result = new ArrayList<GroupItem>();
                int offset = 0;
                for (NotesHelper helper : mHelpers) {
                    List<GroupItem> items = helper.buildGroups();
                    if (offset > 0) {
                        for (GroupItem item : items) {
                            item.startOffset += offset;
                        }
                    }
                    result.addAll(items);
                    offset += helper.getCount();
                }
                writeRemindersCache();
                LOGGER.debug("groupBy - end");
                return result;
            } else {
                return buildGroups();
            }
        }
    }

    /**
     * Builds this helper's own groups from an aggregate query over the same filter and sort; three
     * sorts instead derive their groups from mCursor itself. Returns an empty list when there is
     * no context or no cursor. Any exception is logged, and whatever groups were built so far are
     * returned. The aggregate cursor is closed in every case.
     */
    public final List<GroupItem> buildGroups() {
        List<GroupItem> groups = new ArrayList<>();
        if (mContext == null || mCursor == null) {
            return groups;
        }
        // Single-group mode skips the aggregate query and returns one group covering every row.
        if (mSingleGroup) {
            return getSingleGroupList(SINGLE_GROUP);
        }

        synchronized (CURSOR_LOCK) {
            Cursor groupByCursor = null;
            try {
                NotesFilter filter = null;
                if (mCurrentFilter instanceof NotesFilter) {
                    filter = (NotesFilter) mCurrentFilter;
                }

                // The aggregate query uses the same filter URI and where clause as the notes
                // query. Its counts match the mCursor rows only when both queries saw the same
                // data, and ensureNotesAndGroupsConsistent corrects any drift.
                groupByCursor = Sort.getGroupByCursor(mAccount, mBaseNoteUri, filter,
                        this instanceof LinkedNotesHelper, mCurrentSortCriteria);

                Resources res = mContext.getResources();
                switch (mCurrentSortCriteria) {
                    case BY_DATE_CREATED_19:
                    case BY_DATE_CREATED_91:
                        groups = getGroupListMonth(groupByCursor);
                        break;
                    case BY_DATE_UPDATED_19:
                    case BY_DATE_UPDATED_91:
                        groups = getGroupListMonth(groupByCursor);
                        break;
                    case BY_NOTEBOOK_AZ:
                        groups = getGroupListString(groupByCursor, res.getString(R.string.unknown_notebook));
                        if (groups != null && !groups.isEmpty() && mContext != null) {
                            // blockingSingle waits on the calling thread for the name of the
                            // cooperation space notebook, defaulting to an empty string. Any group
                            // whose title equals that name is retitled with the localized label.
                            String cooperationSpaceName = getAccount().notebooks().getCooperationSpaceNotebookName().blockingSingle("");
                            if (!TextUtils.isEmpty(cooperationSpaceName)) {
                                for (GroupItem groupItem : groups) {
                                    if (TextUtils.equals(cooperationSpaceName, groupItem.title)) {
                                        groupItem.title = mContext.getString(R.string.cooperation_space);
                                    }
                                }
                            }
                        }

                        break;
                    case BY_REMINDER_NOTEBOOK:
                        groups = getGroupListString(groupByCursor, res.getString(R.string.unknown_notebook));
                        if (groups != null) {
                            for (GroupItem group : groups) {
                                group.isReminderGroup = true;
                            }
                        }
                        break;
                    case BY_TITLE_AZ:
                        groups = getGroupListString(groupByCursor, res.getString(R.string.unknown_title));
                        break;
                    case BY_TASK_DUE_DATE_19:
                        // Due-date groups come from the loaded rows, not from the aggregate
                        // cursor, and are split into due today and upcoming.
                        groups = getGroupListDueTasks(Projection.TASK_DUE_DATE);
                        if (groups != null) {
                            for (GroupItem group : groups) {
                                group.isReminderGroup = true;
                                group.isDueReminderGroup = true;
                            }
                        }
                        break;
                    case BY_NOTE_SIZE:
                        // The size sort shows a single group over all loaded rows.
                        groups = getNoteSizeGroupList();
                        break;
                    case BY_TASK_DATE_19:
                        // Unlike getSingleGroupList, this yields no group at all when the cursor
                        // is empty.
                        groups = getSingleGroup(res
                                .getString(R.string.reminders_unscheduled));
                        if (groups != null) {
                            for (GroupItem group : groups) {
                                group.isReminderGroup = true;
                            }
                        }
                        break;
                    default:
                        // Other sorts, including BY_REMINDER_DATE_SECTIONS, get one untitled group
                        // and skip the consistency check. The finally block still closes the
                        // aggregate cursor.
                        return getSingleGroupList("");
                }

                groups = ensureNotesAndGroupsConsistent(groups);
            } catch (Exception ex) {
                LOGGER.error("Failed to groupBy", ex);
            } finally {
                if (groupByCursor != null) {
                    groupByCursor.close();
                }
            }
        }

        return groups;
    }

    /**
     * In chunk mode, a positive limit below MAX_DB_QUERY_LIMIT becomes the segment size, so the
     * first query fetches only that many rows. Otherwise segments hold MAX_DB_QUERY_LIMIT rows.
     * For example, in chunk mode 2000 gives 2000 and 0 gives 100000.
     */
    public int getMaxDBQueryLimit(int limit) {
        if (mMode == MODE_CHUNK) {
            // if the client wants to load MAX_ITEMS upto, we dont have to
            // fetch the whole list unnecessarily.
            return (limit > 0 && limit < MAX_DB_QUERY_LIMIT) ? limit : MAX_DB_QUERY_LIMIT;
        } else {
            return MAX_DB_QUERY_LIMIT;
        }
    }

    /**
     * In chunk mode, rounds maxCount up to the next multiple of MAX_SIZE_BOUNDARY, with at least
     * one boundary. For example, 1500 gives 2000, 3000 stays 3000, and both 0 and -1 give 1000 (in
     * Java, -1 % 1000 is -1, so the else branch runs). Other modes return maxCount unchanged, so
     * -1 stays -1 and leaves the query uncapped.
     */
    public int getBoundaryForMaxSize(int maxCount) {
        int boundary = maxCount;
        if (mMode == MODE_CHUNK) {
            // if the client wants to load random items in between, we need to fetch
            // items upto the limit.
            if (maxCount % MAX_SIZE_BOUNDARY > 0) {
                boundary = (maxCount / MAX_SIZE_BOUNDARY + 1) * MAX_SIZE_BOUNDARY;
            } else {
                boundary = maxCount > MAX_SIZE_BOUNDARY ? maxCount : MAX_SIZE_BOUNDARY;
            }
        }
        return boundary;
    }

    /**
     * Both steps run under CURSOR_LOCK, so the groups are computed from the cursor just created.
     * The return value reports only whether the list was created.
     */
    public boolean createListAndGroups() {
        synchronized (CURSOR_LOCK) {
            boolean b = createList();
            createGroups();
            return b;
        }
    }

    /**
     * Replaces mGroupItemList with freshly computed groups.
     */
    public void createGroups() {
        long t1 = System.currentTimeMillis();
        mGroupItemList = groupBy();
    }

    /**
     * Adds an empty, zero-row header group at the front, once only. A list that already starts
     * with a header, or a null list, is left unchanged.
     */
    public void addReminderHeaderGroup() {
        if (mGroupItemList != null) {
            if (mGroupItemList.size() > 0 && mGroupItemList.get(0).isReminderHeader()) {
                return;
            }
            GroupItem header = new GroupItem("", 0, 0, GroupItem.REMINDER_HEADER);
            mGroupItemList.add(0, header);
        }
    }

    /* Helper method for determine which note helper a position falls in */
    public NotesHelperId getNotesHelper(int pos) {
        // Walks the children in order, keeping a running start; the first child whose end exceeds
        // pos owns it. For example, with counts 5 and 8, pos 7 gives the second child at local
        // position 2. A pos at or beyond the total returns null, and a non-composite helper maps
        // to itself.
        if (mHelpers != null) {
            int subPosStart = 0;
            for (NotesHelper helper : mHelpers) {
                int subPosEnd = subPosStart + helper.getCount();
                if (subPosEnd > pos) {
                    return new NotesHelperId(helper, pos - subPosStart);
                }
                subPosStart += helper.getCount();
            }
        } else {
            return new NotesHelperId(this, pos);
        }
        return null;
    }

    // helper class
    public class NotesHelperId {
        /**
         * Pairs the owning child helper with the row position local to that child.
         */
        public NotesHelper notesHelper;
        public int pos;

        public NotesHelperId(NotesHelper aHelper, int aPos) {
            notesHelper = aHelper;
            pos = aPos;
        }
    }

    /**
     * Cached until reset. A composite sums its children, and each child caches its own count.
     */
    @Override
    public int getCount() {
        if (mCursorCount != -1) {
            return mCursorCount;
        }
        if (mHelpers != null) {
            mCursorCount = 0;
            for (NotesHelper helper : mHelpers) {
                mCursorCount += helper.getCount();
            }
        } else {
            mCursorCount = super.getCount();
        }
        return mCursorCount;
    }

    @NonNull
    public Sort getSortCriteria() {
        // When isLinked() reports true, the size sort is replaced by the recent-updates sort.
        // mCurrentSortCriteria itself keeps the requested value.
        if (isLinked() && Sort.BY_NOTE_SIZE == mCurrentSortCriteria) {
            LOGGER.warn("getSortCriteria - is linked and sorting by size; defaulting to recents");
            return Sort.BY_DATE_UPDATED_91;
        }
        return mCurrentSortCriteria;
    }

    /**
     * Resolves the owning child and deletes by that child's note guid against this helper's base
     * note URI. Returns 0 when the position maps to no helper.
     */
    @Override
    public int delete(int position) {
        NotesHelperId helperId = getNotesHelper(position);
        if (helperId != null) {
            return mAccount.notes().delete(helperId.notesHelper.getGuid(helperId.pos), mBaseNoteUri);
        }
        LOGGER.error("notes helper doesn't exist at position.");
        return 0;
    }

    /**
     * Returns null when no context is set. Whether the note is linked is taken from the class of
     * the owning child.
     */
    public ArrayList<Uri> getResourceHashUris(int position) {
        if (mContext == null) {
            return null;
        }
        final NotesHelperId helper = getNotesHelper(position);
        return mAccount.notes().getResourceHashUris(helper.notesHelper.getGuid(helper.pos), helper.notesHelper instanceof LinkedNotesHelper);
    }

    /**
     * Collects content URIs for the image and video resources that a note's ENML references, in
     * the order the ENML lists their hashes. It reads the hash list from the stored ENML, queries
     * this note's resources whose hex hash is in that list, and keeps the image and video rows.
     * filter, when given, is appended as raw SQL after AND. Returns null when there is no ENML
     * stream, no hashes, or an IOException; otherwise it returns a list that may be empty.
     */
    public ArrayList<Uri> getImageDataUris(int position, String filter) {
        final NotesHelperId helper = getNotesHelper(position);
        final Uri baseResourceUri = helper.notesHelper.mBaseResourceUri;
        final ArrayList<Uri> result = new ArrayList<>();

        InputStream stream = null;
        BufferedReader reader = null;
        try {
            List<String> hashes;
            final ENMLInfo info = new ENMLInfo();
            final String guid = getGuid(position);
            // Read ENML and get resource hashes
            try {
                // Editing of the note is locked while its ENML is opened and parsed. The finally
                // block unlocks it even when reading fails or returns early.
                DraftManager.getInstance().lockEditing(guid);
                stream = mAccount.getFileHelper().readNoteEnml(guid, helper.notesHelper.isLinked());
                if (stream != null) {
                    reader = new BufferedReader(new InputStreamReader(stream), 2048);
                    hashes = info.listResources(reader);
                } else {
                    return null;
                }
            } finally {
                DraftManager.getInstance().unlockEditing(guid);
            }

            if (hashes == null || hashes.size() == 0) {
                return null;
            }
            try {
                // The streams are closed as soon as the hashes are read. The outer finally closes
                // them again, ignoring errors.
                stream.close();
                reader.close();
            } catch (Exception e) {
            }

            final String paramString = Utils.getParamString(hashes);
            final Map<String, String> hashGuidPairs = new HashMap<>();

            Cursor cursor = null;
            try {
                String where = "note_guid=?";
                where += " AND lower(hex(hash) ) IN " + paramString;

                if (filter != null) {
                    where = where + " AND " + filter;
                }

                // the note guid is bound first, followed by the resource hashes
                String[] whereArgs = new String[hashes.size() + 1];
                whereArgs[0] = guid;
                for (int k = 0; k < hashes.size(); k++) {
                    whereArgs[k + 1] = hashes.get(k);
                }

                // A null projection asks the provider for every resource column, which the mime,
                // hash and guid lookups below need.
                cursor = mAccount.getQueryHelper()
                        .query(baseResourceUri,
                                null, where, whereArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String mime = cursor.getString(cursor
                                .getColumnIndex("mime"));
                        // Rows with any other mime type are skipped, so only image and video
                        // resources get URIs.
                        if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/"))) {
                            String hash = EDAMUtil.bytesToHex(cursor
                                    .getBlob(cursor.getColumnIndex("hash")));
                            String resGuid = cursor.getString(cursor.getColumnIndex(
                                    "guid"));
                            // Keyed by the hex form of the stored hash; the ENML hash strings are
                            // looked up against these keys below.
                            hashGuidPairs.put(hash, resGuid);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Walking the ENML hashes keeps the ENML order. Any hash without a matching image or
            // video row is dropped.
            for (String hash : hashes) {
                String resGuid = hashGuidPairs.get(hash);
                if (!TextUtils.isEmpty(resGuid)) {
                    Uri uri = EvernoteContract.ResourceDataUris
                            .data(mAccount.getUserId(), helper.notesHelper.isLinked(), resGuid);
                    result.add(uri);
                }
            }
        } catch (IOException e) {
            LOGGER.error("exception reading resources from ENML", e);
            return null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Wrapper strings for note content: an XML header and doctype opening an en-note root, and the
     * matching closing tag.
     */
    public static final String NOTE_PREFIX =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">";
    public static final String NOTE_SUFFIX = "</en-note>";


    /**
     * Splits the mCursor rows into due today (a column value at or before 23:59:59 today, which
     * includes 0) and upcoming. Groups are contiguous runs, so the rows must be ordered by this
     * column for each bucket to appear once. For example, with five rows, two due today and then
     * three later, the first group covers rows 0 and 1 (2 items) and the second covers rows 2 to 4
     * (3 items).
     */
    public final ArrayList<GroupItem> getGroupListDueTasks(int column) {
        final ArrayList<GroupItem> groupItemList = new ArrayList<>();

        final int count = mCursor.getCount();

        mCursor.moveToFirst();

        // mCal is also used by getGroupListMonth. Only hour, minute and second are set here, so
        // milliseconds keep the current time's value.
        mCal.setTimeInMillis(System.currentTimeMillis());
        mCal.set(Calendar.HOUR_OF_DAY, 23);
        mCal.set(Calendar.MINUTE, 59);
        mCal.set(Calendar.SECOND, 59);

        // end of today
        long todayAndOps = mCal.getTimeInMillis();

        for (int i = 0; i < count; i++) {
            mCursor.moveToPosition(i);

            long dueDate = mCursor.getLong(column);
            String groupName = "";
            if (dueDate <= todayAndOps) {
                groupName = mContext.getString(R.string.reminders_due_today);
            } else {
                //everything after today is upcoming.
                groupName = mContext.getString(R.string.reminders_upcoming);
                //one more big group for everything else.
                todayAndOps = -1;
            }

            GroupItem gi = new GroupItem(groupName, i, 0);
            // Extends the current group until the first row past the end of today. There it
            // records the count and steps i back, so the outer i++ lands on that row and opens the
            // upcoming group. Once todayAndOps is -1, the group is never split again.
            while (++i < count) {
                mCursor.moveToPosition(i);
                dueDate = mCursor.getLong(column);
                if (todayAndOps > 0 && dueDate > todayAndOps) {
                    //we've encountered a new date, make it a group
                    gi.itemCount = i - gi.startOffset;
                    addToGroupList(groupItemList, gi);
                    // set back to last item of previous group
                    i--;
                    break;
                }
            }

            // An itemCount of 0 means the inner loop ran off the end without closing the group, so
            // the group covers every row up to count.
            if (gi.itemCount == 0) { // if group is not added
                gi.itemCount = i - gi.startOffset;
                addToGroupList(groupItemList, gi);
            }
        }

        return groupItemList;
    }

    /**
     * Reads (key, count) rows from the aggregate cursor, where the key holds two numbers joined by
     * a hyphen. The first number becomes the year and the second, minus one, the zero-based
     * Calendar month; for example, a month number of 3 gives index 2. The title is the locale's
     * month-and-year text, and a key that does not parse falls back to its raw text. Rows with an
     * empty key are skipped, and their count does not advance startOffset.
     */
    public final ArrayList<GroupItem> getGroupListMonth(Cursor groupByCursor) {
        ArrayList<GroupItem> groupItemList = new ArrayList<>();

        if (groupByCursor == null || !groupByCursor.moveToFirst()) {
            return groupItemList;
        }

        final StringBuilder sb = new StringBuilder(50);
        final Formatter formatter = new Formatter(sb, Locale.getDefault());

        int startOffset = 0;
        // One Matcher is reset for each row instead of compiling the pattern each time.
        final Matcher m = Pattern.compile("([0-9]+)-([0-9]+)").matcher("");

        do {
            String date = groupByCursor.getString(0);
            if (!TextUtils.isEmpty(date)) {
                // clear() runs first, so day and time fields left over from earlier use do not
                // leak into the month title.
                mCal.clear();
                date = null;
                try {
                    m.reset(groupByCursor.getString(0));
                    // If find() fails, group() throws, and the catch block uses the raw key as the
                    // title.
                    m.find();
                    mCal.set(Calendar.YEAR, Integer.parseInt(m.group(1)));
                    mCal.set(Calendar.MONTH, Integer.parseInt(m.group(2)) - 1);
                    date = MethodHelper.getFormattedString(mContext, formatter, sb, mCal.getTime().getTime(),
                            DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY);
                } catch (Exception e) {
                    LOGGER.error("error while setting time or fetching formatted time", e);
                    date = groupByCursor.getString(0);
                }
                int itemCount = groupByCursor.getInt(1);
                GroupItem gi = new GroupItem(date, startOffset, itemCount);
                addToGroupList(groupItemList, gi);
                startOffset += itemCount;
            }
        } while (groupByCursor.moveToNext());
        return groupItemList;
    }

    /**
     * Stores the group's position in the list as its index. getSingleGroup adds its group
     * directly, so that group's index stays 0.
     */
    public final void addToGroupList(ArrayList<GroupItem> groupItemList, GroupItem groupItem) {
        groupItemList.add(groupItem);
        GroupItem gi = groupItemList.get(groupItemList.size() - 1);
        gi.index = groupItemList.size() - 1;
    }

    /**
     * Expects column 0 to hold the group title and column 1 its row count. Groups follow each
     * other, with startOffset accumulated from the counts, and an empty title uses defaultString.
     * For example, rows (A, 3) and (B, 2) give A at 0 with 3 items and B at 3 with 2 items.
     */
    public final ArrayList<GroupItem> getGroupListString(Cursor groupByCursor, String defaultString) {
        ArrayList<GroupItem> groupItemList = new ArrayList<>();

        if (!groupByCursor.moveToFirst()) {
            return groupItemList;
        }

        // loop through all the groups, generate the title and calculate the start offsets
        int startOffset = 0;
        do {
            String title = groupByCursor.getString(0);
            if (TextUtils.isEmpty(title)) {
                title = defaultString;
            }
            int itemCount = groupByCursor.getInt(1);
            GroupItem gi = new GroupItem(title, startOffset, itemCount);
            addToGroupList(groupItemList, gi);
            startOffset += itemCount;
        } while (groupByCursor.moveToNext());
        return groupItemList;
    }

    /**
     * Always one group spanning all loaded rows, even when the cursor is empty.
     */
    public final ArrayList<GroupItem> getNoteSizeGroupList() {
        final ArrayList<GroupItem> groupItemList = new ArrayList<>();
        GroupItem gi = new GroupItem(mContext.getString(R.string.sorted_by_note_size), 0, mCursor.getCount());
        addToGroupList(groupItemList, gi);
        return groupItemList;
    }

    /**
     * Always one group spanning all loaded rows, even when the cursor is empty.
     */
    public final ArrayList<GroupItem> getSingleGroupList(String section) {
        final ArrayList<GroupItem> groupItemList = new ArrayList<>();
        GroupItem gi = new GroupItem(section, 0, mCursor.getCount());
        addToGroupList(groupItemList, gi);
        return groupItemList;
    }

    public final ArrayList<GroupItem> getSingleGroup(String section) {
        final ArrayList<GroupItem> groupItemList = new ArrayList<>();
        if (mCursor.getCount() > 0) {
            GroupItem gi = new GroupItem(section, 0, mCursor.getCount());
            groupItemList.add(gi);
        }
        return groupItemList;
    }

    /**
     * @return list of group items, e.g. Sorted by month for dates
     */
    public List<GroupItem> getGroupItemList() {
        return mGroupItemList;
    }

    /**
     * @return index of the group containing the given raw position
     */
    public int findGroupUsingRawIndex(int rawIndex, List<GroupItem> groupList) {
        // Returns the last group whose rawPosition is at most rawIndex, assuming rawPosition
        // ascends. For example, with rawPositions 0, 10 and 25 and rawIndex 12, two groups are
        // counted before the loop stops at 25, then one is subtracted to give 1. A rawIndex below
        // the first group, or an empty list, gives -1; a null list gives 0.
        if (groupList == null) {
            return 0;
        }
        int groupIndex = 0;
        for (GroupItem groupItem : groupList) {
            if (groupItem.rawPosition > rawIndex) {
                break;
            }
            groupIndex++;
        }
        groupIndex--;
        return groupIndex;
    }

    /**
     * Recreates the list with the saved sort and filter. The limit of -1 becomes one boundary
     * (1000 rows) in chunk mode and stays uncapped otherwise.
     */
    @Override
    public boolean createList() {
        return createChunkedList(-1);
    }

    /**
     * Loads each child, or this helper, from the same uri.
     */
    @Override
    public boolean createList(Uri uri) {
        boolean result = true;
        if (mHelpers != null) {
            for (NotesHelper helper : mHelpers) {
                // Once there is a falseity, we break to reduce wasteful loading
                result = result && helper.createListInternal(uri);
            }
        } else {
            result = createListInternal(uri);
        }
        return result;
    }

    /**
     * Pages the provider with limit and offset query parameters, collecting one cursor per page
     * and merging them with MergeCursor when there is more than one. page counts the rows fetched
     * and doubles as the next offset, starting at start. A positive limit, allowed only in
     * MODE_CHUNK, stops paging once page reaches it and sets mHasMore. Otherwise paging continues
     * while each page comes back full. For example, with a chunk limit of 1000 and segments of
     * 1000, a full page sets mHasMore and stops, while a page of 600 clears it.
     */
    public Cursor queryInSegments(Uri uri, String[] projections, String sortOrder, String selection, String[] selectionArgs, int start, int limitPerSegment, int limit) {
        LOGGER.debug("queryInSegments uri: " + uri + " maxLimit: " + limit);
        // Complete mode ignores any cap, so the whole result is loaded.
        if (mMode != MODE_CHUNK && limit > 0) {
            LOGGER.warn("You can't cap the query if you're not using MODE_CHUNK. Removing the cap.");
            limit = 0;
        }
        if (mMode == MODE_CHUNK) { // save params so we can create it again later if necessary
            mCurrentUri = uri;
            mCurrentSelection = selection;
            mCurrentSelectionArg = selectionArgs;
        }
        ArrayList<Cursor> cursors = new ArrayList<>();
        long t = System.currentTimeMillis();
        Cursor combinedCursor = null;
        Cursor cursor = null;
        boolean moreRows = true;
        int page = start;
        try {
            while (true) {
                Uri.Builder builderTmp = uri.buildUpon().appendQueryParameter("limit", Integer.toString(limitPerSegment));
                // The first page is sent without an offset parameter.
                if (page != 0) {
                    builderTmp.appendQueryParameter("offset", Integer.toString(page));
                }
                Uri uriTmp = builderTmp.build();
                cursor = mAccount.getQueryHelper()
                        .query(uriTmp, projections, selection, selectionArgs, sortOrder);
                if (cursor == null) {
                    moreRows = false;
                } else {
                    page += cursor.getCount();
                    cursors.add(cursor);
                    if (limit > 0) {
                        mHasMore = page >= limit;
                        // If we've hit the limit, stop querying.
                        moreRows = !mHasMore;
                    } else {
                        mHasMore = true;
                    }
                    // No need to do this query again if we didn't get the number of items we requested
                    moreRows = moreRows && cursor.getCount() == limitPerSegment;
                }

                // Checked after each page, so an abort waits for at most one more query. The abort
                // closes every page collected and leaves the result null.
                if (Thread.interrupted()) {
                    throw new Exception("break");
                }

                if (mCleaned) {
                    throw new Exception("break");
                }

                // Perform another round of paging or exit if not required
                if (!moreRows) {
                    break;
                }
            }
            // With a single page, that page's cursor is returned directly.
            combinedCursor = cursors.size() > 1 ? new MergeCursor(cursors.toArray(new Cursor[cursors.size()])) : cursor;
        } catch (Exception e) {
            // The "break" message marks a deliberate abort, which is not logged as an error.
            if (!"break".equals(e.getMessage())) {
                LOGGER.error("createList()::error=", e);
            }
            if (cursor != null) {
                cursor.close();
            }
            for (Cursor c : cursors) {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
        LOGGER.debug("queryInSegments uri: " + uri + " maxLimit: " + limit + " time: " + (System.currentTimeMillis() - t) + "ms cursors: " + cursors.size());
        return combinedCursor;
    }

    /**
     * Explicit sort and filter with limit 0, which chunk mode rounds up to 1000 rows.
     */
    @Override
    public boolean createList(@NonNull Sort sortCriteria, Filter filter) {
        return createChunkedList(sortCriteria, filter, 0);
    }

    /**
     * A composite forwards the limit to each child, and each child uses its own saved sort and
     * filter. A leaf uses getSortCriteria() and mCurrentFilter.
     */
    public boolean createChunkedList(int limit) {
        if (mHelpers != null) {
            boolean result = true;
            for (NotesHelper helper : mHelpers) {
                // Once there is a falseity, we break to reduce wasteful loading
                result = result && helper.createChunkedList(limit);
            }
            return result;
        }
        return createChunkedList(getSortCriteria(), mCurrentFilter, limit);
    }

    /**
     * Applies the same sort, filter and limit to every child, or to this helper.
     */
    public final boolean createChunkedList(@NonNull Sort sortCriteria, Filter filter, int limit) {
        boolean result = true;
        if (mHelpers != null) {
            for (NotesHelper helper : mHelpers) {
                // Once there is a falseity, we break to reduce wasteful loading
                result = result && helper.createChunkedListInternal(sortCriteria, filter, limit);
            }
        } else {
            result = createChunkedListInternal(sortCriteria, filter, limit);
        }

        return result;
    }

    /**
     * Stores the sort first, so getSortCriteria() below sees it and applies the linked fallback.
     * Business-query and linked filters use LinkedNotesHelper's projection; other filters choose a
     * projection by sort. A non-empty filter URI replaces the base note URI, and the filter's
     * where clause becomes the selection. The rounded limit also sets the segment size, so in
     * chunk mode one full page reaches the cap. Returns whether a cursor was produced and marks
     * the count cache stale.
     */
    public final boolean createChunkedListInternal(@NonNull Sort sortCriteria, Filter filter, int limit) {
        mCurrentSortCriteria = sortCriteria;
        String[] projections;
        if (filter instanceof NotesFilter && (((NotesFilter) filter).getFilterBy() == NotesFilter.FILTER_BY_QUERY_IN_BUSINESS || ((NotesFilter) filter).isLinked())) {
            mProjection = new LinkedNotesHelper.LinkedNotebookProjection();
            projections = mProjection.getProjection();
        } else {
            mProjection = getProjection(getSortCriteria(), filter);
            projections = mProjection.getProjection();
        }
        Uri baseNoteUri = mBaseNoteUri;
        String sortBy;
        String where = null;
        if (filter != null) {
            String filterUriS = filter.getUri();
            Uri filterUri = !TextUtils.isEmpty(filterUriS) ? Uri.parse(filterUriS) : null;
            baseNoteUri = filterUri == null ? baseNoteUri : filterUri;
            where = filter.getWhereClause();
        }
        limit = getBoundaryForMaxSize(limit);
        sortBy = ProjectionUtil.getSortString(getSortCriteria(), this instanceof LinkedNotesHelper);
        mCursor = queryInSegments(baseNoteUri, projections, sortBy, where, null, 0, getMaxDBQueryLimit(limit), limit);
        mCursorCount = -1;
        return mCursor != null;
    }

    /**
     * Loads rows for an explicit URI with no selection and no sort order, uncapped, using the
     * projection for the current sort.
     */
    public final boolean createListInternal(Uri uri) {
        mProjection = getProjection(getSortCriteria(), null);
        String[] projections = mProjection.getProjection();
        mCursor = queryInSegments(uri, projections, null, null, null, 0, MAX_DB_QUERY_LIMIT, 0);
        return mCursor != null;
    }

    /**
     * Hook for choosing the column set; here only the sort matters and filter is not read.
     */
    public Projection getProjection(Sort sortCriteria, Filter filter) {
        return Sort.getProjection(sortCriteria);
    }

    /*
     * This method is used to get the total count of a record set using a DB COUNT query
     * It will use the existing query parameters by default
     */
    @Override
    public int getCountBySql() {
        return getCountBySql(null);
    }

    /*
     * This method is used to get the total count of a record set using a DB COUNT query
     * It will use the passed in filter parameters
     */
    public int getCountBySql(Filter filter) {
        if (mHelpers != null) {
            int count = 0;
            for (NotesHelper helper : mHelpers) {
                count += helper.getCountBySqlInternal(filter);
            }
            return count;
        }
        return getCountBySqlInternal(filter);
    }

    /**
     * An open cursor's row count is returned first, and the filter is then ignored. Only without
     * an open cursor does it run a count query on the count path of the base note URI, using the
     * filter's where clause. A failure or an empty result yields 0.
     */
    public final int getCountBySqlInternal(Filter filter) {
        if (mCursor != null && !mCursor.isClosed()) {
            try {
                return mCursor.getCount();
            } catch (Exception e) {
                LOGGER.error("getCount() failed mCursor: ", e);
            }
        }
        // Build the query
        final Uri aUri = mBaseNoteUri.buildUpon()
                .appendPath("count").build();

        try {
            final ENQueryBuilder.QH query =
                    ENQueryBuilder.qh(aUri);
            if (filter != null) {
                query.selection(filter.getWhereClause());
            }
            return query.fetch(mAccount)
                    .toValue(Converter.INT)
                    .orElse(0);
        } catch (Exception e) {
            LOGGER.error("getCountBySql() : failed ", e);
        }

        return 0;
    }

    public boolean isLinked() {
        return false;
    }

    /**
     * Personal means the helper is not a LinkedNotesHelper and the note has no restriction bits
     * set.
     */
    public boolean isPersonalNote(int pos) {
        return !(this instanceof LinkedNotesHelper) && getNoteRestrictionsInt(pos) == 0;
    }

    /*
     * Returns the total count of all reminders partaining to a group of helpers
     */
    public int getReminderCount() {
        // Sums the rows of children whose filter is a reminders NotesFilter. A non-composite
        // helper returns 0.
        int count = 0;
        if (mHelpers != null) {
            for (NotesHelper help : mHelpers) {
                Filter filter = help.mCurrentFilter;
                if (filter != null
                        && filter instanceof NotesFilter
                        && ((NotesFilter) filter).isRemindersFilter()) {
                    count += help.getCount();
                }
            }
        }
        return count;
    }

    /*
     * Returns the total count of non reminders partaining to a group of helpers
     */
    public int getNonRemindersCount() {
        // Counts the rows of children that have a NotesFilter which is not a reminders filter.
        // Children without a NotesFilter are counted by neither this method nor getReminderCount.
        int count = 0;
        if (mHelpers != null) {
            for (NotesHelper help : mHelpers) {
                Filter filter = help.mCurrentFilter;
                if (filter != null
                        && filter instanceof NotesFilter
                        && !((NotesFilter) filter).isRemindersFilter()) {
                    count += help.getCount();
                }
            }
        }
        return count;
    }

    /**
     * A composite with a main helper and more than one child reports only that child's own rows;
     * in every other case the full count is returned.
     */
    public int getDisplayableCount() {

        if (mHelpers != null) {
            if (mMainNoteHelper == -1 || mHelpers.size() == 1) {
                return getCount();
            }
            return mHelpers.get(mMainNoteHelper).getDisplayableCountInternal();
        }

        return getDisplayableCountInternal();
    }

    /*
     * Return count of items that appear in the Notes List within a group of helpers.
     */
    public final int getDisplayableCountInternal() {

        // Reads the base-class count directly, bypassing both the composite sum and the
        // mCursorCount cache.
        return super.getCount();

    }

    /*
     * This method will refresh the singular cursor referenced by the current note helper.
     * So in order to refresh all the cursors in a group of helper then
     * one will have to iterate through the helper list and refresh each cursor
     */

    @Override
    public boolean refresh() {
        boolean result = true;
        if (mHelpers != null) {
            for (NotesHelper helper : mHelpers) {
                // Once there is a falseity, we break to reduce wasteful loading
                result = result && helper.refreshInternal(false);
            }
        } else {
            result = refreshInternal(false);
        }
        return result;
    }

    /* Internal to refresh one cursor */
    public final boolean refreshInternal(boolean cleaned) {
        // Requeries the cursor in place under CURSOR_LOCK. When cleaned is false, a successful
        // requery also rebuilds the groups and notifies the listener.
        // ensureNotesAndGroupsConsistent passes true so that the rebuild does not lead back into
        // itself. A null or closed cursor, a failed requery, or zero rows afterwards all return
        // false.
        boolean result = false;
        mCursorCount = -1;
        if (mCursor != null && !mCursor.isClosed()) {
            synchronized (CURSOR_LOCK) {
                result = mCursor.requery();
                if (result && !cleaned) {
                    createGroups();
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh(this);
                    }
                }
                if (mCursor.getCount() == 0) {
                    result = false;
                }
            }
        }
        return result;
    }

    public boolean hasNextChunk() {
        if (mHelpers != null) {
            for (NotesHelper helper : mHelpers) {
                if (helper.hasNextChunkInternal()) {
                    return true;
                }
            }
            return false;
        }
        return hasNextChunkInternal();
    }

    /**
     * There is a next chunk only in chunk mode, and only while the last capped query filled its
     * cap.
     */
    public final boolean hasNextChunkInternal() {
        return mMode == MODE_CHUNK && mHasMore;
    }

    /**
     * Under CURSOR_LOCK, fetches the next chunk for this helper or for every child that has one.
     * If any child fails, hasNext becomes false; in a composite where no child has a next chunk,
     * hasNext stays true and the groups are still rebuilt. On success, a runnable on uiHandler's
     * thread resets the count, rebuilds the groups and calls onNextChunk.
     */
    public boolean setNextChunk(Handler uiHandler) {
        synchronized (CURSOR_LOCK) {
            boolean hasNext = true;
            if (mHelpers != null) {
                for (NotesHelper helper : mHelpers) {
                    if (helper.hasNextChunk()) {
                        // grab next chunk for all the helpers so everything is managed uniformly in memory
                        // there is no callback from subhelpers so success is returned as a composite of all subhelpers
                        hasNext &= helper.setNextChunkInternal(uiHandler);
                    }
                }
            } else {
                hasNext = setNextChunkInternal(uiHandler);
            }

            if (hasNext) {
                // This runnable is posted to the same handler after any swap runnable posted by
                // setNextChunkInternal. So the groups are rebuilt and the listener runs after the
                // new cursor is installed.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (CURSOR_LOCK) {
                            // In a composite, the sum must be recomputed from the children's new
                            // counts.
                            mCursorCount = -1;
                            createGroups();
                        }
                        if (mRefreshListener != null) {
                            mRefreshListener.onNextChunk(NotesHelper.this);
                        }
                    }
                });
            }
            return hasNext;
        }
    }

    /**
     * Needs both a handler and a refresh listener; without either it returns false. Re-runs the
     * saved query uncapped (limit 0, with MAX_DB_QUERY_LIMIT segments in chunk mode), using the
     * stored projection and the current sort. The result is used only when it is non-empty and its
     * row count differs from the old cursor's. mHasMore is then cleared and the swap is posted to
     * uiHandler, which installs the new cursor, sets the count cache and closes the old cursor.
     * Otherwise the new cursor is closed here and false is returned.
     */
    public final boolean setNextChunkInternal(Handler uiHandler) {
        if (uiHandler != null && mRefreshListener != null) {
            boolean hasMore = hasNextChunkInternal();
            if (!hasMore) {
                return false;
            }
            // grab next chunk
            final Cursor oldCursor = mCursor;
            if (oldCursor != null) {
                int oldCount = oldCursor.getCount();
                final Cursor newCursor = queryInSegments(mCurrentUri, mProjection.getProjection(), ProjectionUtil.getSortString(getSortCriteria(), this instanceof LinkedNotesHelper), mCurrentSelection, mCurrentSelectionArg, 0, getMaxDBQueryLimit(0), 0);
                if (newCursor != null) {
                    int newCount = newCursor.getCount();
                    if (newCount > 0 && newCount != oldCount) {
                        mHasMore = false;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCursor = newCursor;
                                mCursorCount = mCursor.getCount();
                                oldCursor.close();
                            }
                        });
                        return true;
                    }
                    newCursor.close();
                }
            }
        }
        return false;
    }

    /**
     * A composite passes the listener to every child as well as keeping it itself.
     */
    @Override
    public void setRefreshListener(HelperRefreshListener refreshListener) {
        if (mHelpers != null) {
            for (NotesHelper helper : mHelpers) {
                helper.setRefreshListener(refreshListener);
            }
            super.setRefreshListener(refreshListener);
        } else {
            super.setRefreshListener(refreshListener);
        }
    }

    /**
     * In a composite, a position that maps to no child returns null here, as in getString and
     * getBlob, while getLong returns -1.
     */
    @Override
    public String getDateString(int pos, int id) {
        if (mHelpers != null) {
            NotesHelperId helperId = getNotesHelper(pos);
            if (helperId != null) {
                return helperId.notesHelper.getDateString(helperId.pos, id);
            } else {
                return null;
            }
        } else {
            return super.getDateString(pos, id);
        }
    }

    @Override
    public long getLong(int pos, int id) {
        if (mHelpers != null) {
            NotesHelperId helperId = getNotesHelper(pos);
            if (helperId != null) {
                return helperId.notesHelper.getLong(helperId.pos, id);
            } else {
                return -1;
            }
        } else {
            return super.getLong(pos, id);
        }
    }

    @Override
    public String getString(int pos, int id) {
        if (mHelpers != null) {
            NotesHelperId helperId = getNotesHelper(pos);
            if (helperId != null) {
                return helperId.notesHelper.getString(helperId.pos, id);
            } else {
                return  null;
            }
        } else {
            return super.getString(pos, id);
        }
    }

    @Override
    public byte[] getBlob(int pos, int id) {
        if (mHelpers != null) {
            NotesHelperId helperId = getNotesHelper(pos);
            if (helperId != null) {
                return helperId.notesHelper.getBlob(helperId.pos, id);
            } else {
                return null;
            }
        } else {
            return super.getBlob(pos, id);
        }
    }

    /**
     * Closes each child's cursor, or this helper's own cursor.
     */
    @Override
    public void closeCursor() {
        if (mHelpers != null) {
            for (NotesHelper helper : mHelpers) {
                helper.closeCursorInternal();
            }
        } else {
            closeCursorInternal();
        }
    }

    /**
     * Along with the base close, the group list becomes null and the count cache stale.
     */
    public final void closeCursorInternal() {
        super.closeCursor();
        mGroupItemList = null;
        mCursorCount = -1;
    }

    @Override
    public boolean isClosed() {
        // A composite reports closed as soon as any child is closed. An empty child list reports
        // false.
        if (mHelpers != null) {
            boolean result = false;
            for (NotesHelper helper : mHelpers) {
                result = helper.isClosed();
                if (result) {
                    break;
                }
            }
            return result;
        } else {
            return super.isClosed();
        }
    }

    @Override
    public void clean() {
        if (mHelpers != null) {
            for (NotesHelper helper : mHelpers) {
                helper.cleanInternal();
            }
        } else {
            cleanInternal();
        }
    }

    public final void cleanInternal() {
        // Set before the base cleanup, so a queryInSegments loop that checks the flag afterwards
        // abandons its pages.
        mCleaned = true;
        super.clean();
        mGroupItemList = null;
        mCursorCount = -1;
    }

    /*
     * This method disables all reminder NoteHelper(s) partaining to a mHelpers group
     */
    public boolean disableRemindersHelpers() {
        // Runs only when nothing is disabled yet. Moves every reminders-filtered child out of
        // mHelpers and into mDisabledHelpers. mMainNoteHelper drops by the number moved, which
        // keeps it on the same child when the reminder children come before it;
        // enableRemindersHelpers reinserts them at the front to match. An empty mDisabledHelpers
        // lets a later call run again.
        boolean hasDisabledReminderHelper = false;
        if (mHelpers != null && (mDisabledHelpers == null || mDisabledHelpers.size() == 0)) {
            mDisabledHelpers = new ArrayList<>();
            for (NotesHelper help : mHelpers) {
                Filter filter = (help != null) ? help.mCurrentFilter : null;
                if (filter != null
                        && filter instanceof NotesFilter
                        && ((NotesFilter) filter).isRemindersFilter()) {
                    mDisabledHelpers.add(help);
                    hasDisabledReminderHelper = true;
                }
            }
            mHelpers.removeAll(mDisabledHelpers);
            mMainNoteHelper = mMainNoteHelper == -1 ? -1 : mMainNoteHelper - mDisabledHelpers.size();
            mCursorCount = -1;
        }
        return hasDisabledReminderHelper;
    }

    /*
     * This method enables all reminder NoteHelper(s) partaining to a mHelpers group
     * that have been previously disabled
     */
    public boolean enableRemindersHelpers() {
        // Reinserts the disabled children at the front in their saved order and shifts
        // mMainNoteHelper back up by their number.
        boolean hasEnabledReminderHelper = false;
        if (mDisabledHelpers != null && mHelpers != null && mDisabledHelpers.size() > 0) {
            int indx = 0;
            for (NotesHelper help : mDisabledHelpers) {
                mHelpers.add(indx, help);
                indx++;
            }
            mMainNoteHelper = mMainNoteHelper == -1 ? -1 : mMainNoteHelper + mDisabledHelpers.size();
            mDisabledHelpers = null;
            hasEnabledReminderHelper = true;
            mCursorCount = -1;
        }
        return hasEnabledReminderHelper;
    }

    /*
     * Replaces the reminder helpers of this group with the helpers of the given group
     */
    public void swapReminders(NotesHelper other) {
        // Removes this composite's reminders-filtered children and inserts every child of other at
        // the front, in other's order. It then cleans the removed children so their cursors are
        // released, resets the count and rebuilds the groups.
        if (mHelpers != null && other != null) {
            List<NotesHelper> reminderHelpers = new ArrayList<>();
            for (NotesHelper help : mHelpers) {
                Filter filter = help.mCurrentFilter;
                if (filter != null
                        && filter instanceof NotesFilter
                        && ((NotesFilter) filter).isRemindersFilter()) {
                    reminderHelpers.add(help);
                }
            }
            mHelpers.removeAll(reminderHelpers);
            int indx = 0;
            for (NotesHelper help : other.mHelpers) {
                mHelpers.add(indx, help);
                indx++;
            }
            for (NotesHelper help : reminderHelpers) {
                help.clean();
            }
            mCursorCount = -1;
            createGroups();
        }
    }

    /**
     * Moves the cache entry at fromIndex to toIndex and records order as its pending value. For
     * example, entries for rows [0, 1, 2, 3] moved from 0 to 2 become [1, 2, 0, 3]. Out-of-range
     * indices do nothing. A composite hands the call to the child that holds fromIndex.
     */
    public void swapRemindersInCache(int fromIndex, int toIndex, long order) {
        if (mHelpers != null) {
            NotesHelperId helperId = getNotesHelper(fromIndex);
            if (helperId != null) {
                helperId.notesHelper.swapRemindersInCache(fromIndex, toIndex, order);
            }
        } else {
            if (mReminderPointers != null && mReminderPointers.size() > fromIndex && mReminderPointers.size() > toIndex) {
                ReminderCacheItem item = mReminderPointers.get(fromIndex);
                if (NoteListFragment.DEBUG_DND) {
                    LOGGER.debug("swapping from " + fromIndex + " (" + item.index + ") to " + toIndex + " with order " + order);
                }
                item.reminderOrder = order;
                mReminderPointers.remove(fromIndex);
                mReminderPointers.add(toIndex, item);
            }
        }
    }

    /*
     * Cycles through the entire group item list to figure out how many should remain
     * when there's an inconsistency between the notes and the groupby results
     */
    public final List<GroupItem> trimGroupsToMatchNotesCount(List<GroupItem> groupItems) {
        // Keeps groups until their counts use up getCount(), shrinking the last kept group to the
        // remainder. For example, with 30 notes and groups of 20, 15 and 10, 10 notes remain after
        // the first group; the second would overshoot by 5, so it is cut to 10, and the third is
        // dropped. The trimmed result is a subList view of the input.
        int notesCount = getCount();
        int groupItemCount = 0;

        for (GroupItem groupItem : groupItems) {
            groupItemCount++;
            notesCount -= groupItem.itemCount;
            if (notesCount <= 0) {
                // Adjust this one to use up the rest of the notes
                groupItem.itemCount += notesCount;
                break;
            }
        }

        if (groupItemCount < groupItems.size()) {
            return groupItems.subList(0, groupItemCount);
        }

        return groupItems;
    }

    /*
     * returns groups if number of notes and groups match
     * else adjust groups to match number of notes
     */
    public final List<GroupItem> ensureNotesAndGroupsConsistent(List<GroupItem> groups) {
        // Groups must end exactly at the note count, taken as the last group's startOffset plus
        // itemCount. While more chunks exist, the groups are trimmed to the rows loaded so far.
        // Otherwise the cursor is requeried once: extra notes go into the last group, and too few
        // notes trim the groups. For example, groups ending at 40 with 45 notes after the requery
        // make the last group 5 larger.
        if (groups != null && !groups.isEmpty()) {
            int noteCount = getCount();
            GroupItem lastGroup = groups.get(groups.size() - 1);
            int groupsCount = lastGroup.startOffset + lastGroup.itemCount;
            if (noteCount == groupsCount) {
                // Everything is fine and good
                return groups;
            }
            if (hasNextChunk()) {
                return trimGroupsToMatchNotesCount(groups);
            } else {
                // There's another chance for the database to catch up...let's requery the notes cursor
                refreshInternal(true);
                int refreshedNotesCount = getCount();
                if (refreshedNotesCount != groupsCount) {
                    LOGGER.warn("Notes and groups cursors are inconsistent!");
                    if (refreshedNotesCount > groupsCount) {
                        // Adjust the last group to match
                        lastGroup.itemCount += (refreshedNotesCount - groupsCount);
                    } else {
                        return trimGroupsToMatchNotesCount(groups);
                    }
                }
            }
        }

        return groups;
    }

    /**
     * A composite rebuilds the cache only in its reminders-filtered children. A leaf starts over
     * with entry i pointing at row i and no pending order, discarding any earlier reordering.
     */
    public final void writeRemindersCache() {
        if (mHelpers != null) {
            for (NotesHelper help : mHelpers) {
                Filter filter = help.mCurrentFilter;
                if (filter != null
                        && filter instanceof NotesFilter
                        && ((NotesFilter) filter).isRemindersFilter()) {
                    help.writeRemindersCache();
                }
            }
        } else {
            final int count = getCount();
            mReminderPointers = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                mReminderPointers.add(new ReminderCacheItem(i));
            }
        }
    }

    /*
     * updates items in cache between fromIndex and toIndex increasing them by
     * increase order
     * The from and to are identified by their index in the current cursor which
     * is no longer necessarily sorted by reminder order due to the cache
     */
    public void updateRemindersInCacheDown(int fromIndex, int toIndex, int increase) {
        // Rewrites orders upward in the cache slice from fromIndex to toIndex. The running value
        // starts at fromIndex's order. Each item gets the previous rewritten order plus increase,
        // and the item at fromIndex gets increase added twice. The walk stops at the first item
        // whose order minus the running value is at most increase. Entries without a pending value
        // read their order from the cursor row they point to.
        if (mHelpers != null) {
            NotesHelperId helperId = getNotesHelper(fromIndex);
            if (helperId != null) {
                helperId.notesHelper.updateRemindersInCacheDown(fromIndex, toIndex, increase);
            }
        } else {
            if (mReminderPointers != null && mReminderPointers.size() > fromIndex && mReminderPointers.size() > toIndex) {
                if (NoteListFragment.DEBUG_DND) {
                    LOGGER.debug("updateRemindersInCacheDown from " + fromIndex + " to " + toIndex + " with inc " + increase);
                }
                ReminderCacheItem item = mReminderPointers.get(fromIndex);
                long nextOrder = item.reminderOrder;
                if (nextOrder == -1) {
                    nextOrder = getReminderOrder(item.index);
                }
                for (int i = fromIndex; i <= toIndex; i++) {
                    item = mReminderPointers.get(i);
                    long itemOrder = item.reminderOrder;
                    if (itemOrder == -1) {
                        itemOrder = getReminderOrder(item.index);
                    }
                    if (itemOrder - nextOrder <= increase) {
                        break;
                    }
                    item.reminderOrder = nextOrder + increase;
                    if (i == fromIndex) {
                        item.reminderOrder += increase;
                    }
                    nextOrder = item.reminderOrder;
                }
            }
        }
    }

    /*
     * updates items in cache between toIndex and fromIndex decreasing them by
     * decrease order
     * The from and to are identified by their index in the current cursor which
     * is no longer necessarily sorted by reminder order due to the cache
     */
    public void updateRemindersInCacheUp(int fromIndex, int toIndex, int decrease) {
        // Mirror of the downward walk, going from toIndex back to fromIndex. Each item gets the
        // previous rewritten order plus decrease, and the item at toIndex gets it twice. The walk
        // stops at the first item whose order minus the running value is at least decrease.
        if (mHelpers != null) {
            NotesHelperId helperId = getNotesHelper(fromIndex);
            if (helperId != null) {
                helperId.notesHelper.updateRemindersInCacheUp(fromIndex, toIndex, decrease);
            }
        } else {
            if (mReminderPointers != null && mReminderPointers.size() > fromIndex && mReminderPointers.size() > toIndex) {
                if (NoteListFragment.DEBUG_DND) {
                    LOGGER.debug("updateRemindersInCacheUp from " + fromIndex + " to " + toIndex + " with inc " + decrease);
                }
                ReminderCacheItem item = mReminderPointers.get(toIndex);
                long nextOrder = item.reminderOrder;
                if (nextOrder == -1) {
                    nextOrder = getReminderOrder(item.index);
                }
                long itemOrder;
                for (int i = toIndex; i >= fromIndex; i--) {
                    item = mReminderPointers.get(i);
                    itemOrder = item.reminderOrder;
                    if (itemOrder == -1) {
                        itemOrder = getReminderOrder(item.index);
                    }
                    if (itemOrder - nextOrder >= decrease) {
                        break;
                    }
                    item.reminderOrder = nextOrder + decrease;
                    if (i == toIndex) {
                        item.reminderOrder += decrease;
                    }
                    nextOrder = item.reminderOrder;
                }
            }
        }
    }

    /**
     * Maps a display index to the cursor row it shows, through the cache. Without a cache entry,
     * the index is returned unchanged.
     */
    public int getReminderCachePosition(int forIndex) {
        if (mHelpers != null) {
            NotesHelperId helperId = getNotesHelper(forIndex);
            return (helperId != null) ? helperId.notesHelper.getReminderCachePosition(forIndex) : forIndex;
        } else {
            int toReturn = forIndex;
            if (mReminderPointers != null && forIndex < mReminderPointers.size()) {
                ReminderCacheItem item = mReminderPointers.get(forIndex);
                if (item != null) {
                    toReturn = item.index;
                }
            }
            if (toReturn != forIndex && NoteListFragment.DEBUG_DND) {
                LOGGER.debug("getReminderCachePosition requested " + forIndex + ", returning " + toReturn);
            }
            return toReturn;
        }
    }

    /**
     * Prefers the entry's pending order, then the cursor order of the row the entry points to, and
     * finally the cursor order at forIndex when no entry exists. A composite with no owning child
     * returns -1.
     */
    public long getReminderOrderConsideringCache(int forIndex) {
        if (mHelpers != null) {
            NotesHelperId helperId = getNotesHelper(forIndex);
            return (helperId != null) ? helperId.notesHelper.getReminderOrderConsideringCache(forIndex) : -1;
        } else {
            if (mReminderPointers != null && forIndex < mReminderPointers.size()) {
                ReminderCacheItem item = mReminderPointers.get(forIndex);
                if (item != null && item.reminderOrder != -1) {
                    if (NoteListFragment.DEBUG_DND) {
                        LOGGER.debug("getReminderOrderConsideringCache had cached value for " + forIndex + " of " + item.reminderOrder);
                    }
                    return item.reminderOrder;
                } else if (item != null) {
                    return getReminderOrder(item.index);
                }
            }
            return getReminderOrder(forIndex);
        }
    }

    /**
     * Reads Projection.REMINDER_ORDER, the column that NormalProjection names task_date.
     */
    public long getReminderOrder(int pos) {
        return getLong(pos, Projection.REMINDER_ORDER);
    }

    /**
     * Formats only positive due dates. A value of 0 or less, or a formatting error, gives an empty
     * string.
     */
    public String getTaskDueDateS(int pos) {
        try {
            long dueDate = getTaskDueDate(pos);
            if (dueDate > 0) {
                return ReminderUtil.getDateString(Evernote.getEvernoteApplicationContext(), new Date(dueDate));
            }
        } catch (Exception e) {
            LOGGER.error("getDateStringReminder::", e);
        }
        return "";
    }

    public long getTaskDueDate(int pos) {
        return getLong(pos, Projection.TASK_DUE_DATE);
    }

    public long getTaskCompleteDate(int pos) {
        return getLong(pos, Projection.TASK_COMPLETED_DATE);
    }

    public int getStateMask(int pos) {
        return getInt(pos, Projection.STATE_MASK);
    }

    public Reminder getReminder(int pos) {
        return new Reminder(getReminderOrder(pos), getTaskDueDate(pos), getTaskCompleteDate(pos));
    }

    public String getSnippet(int pos) {
        return getString(pos, Projection.SNIPPET);
    }

    public String getThumbnailResourceGuid(int pos) {
        return getString(pos, Projection.RESOURCE_GUID);
    }

    /**
     * Returns true if the item at "position" in the list has
     * thumbnail data cached locally.
     */
    public boolean isThumbnailCached(int position) {
        return getInt(position, Projection.THUMBNAIL_USN) != 0;
    }

    public String getThumbnailMimeType(int pos) {
        return getString(pos, Projection.THUMBNAIL_MIME);
    }

    public boolean hasMultipleMimeTypes(int pos) {
        return getInt(pos, Projection.HAS_MULTIPLE_MIME_TYPES) != 0;
    }

    /**
     * Asks the resource table for the distinct mime types of this note's resources and returns
     * true at the first one found in mimeTypes. A position with no owning child, a note without
     * resources, or a query error all give false. The cursor is closed in every case.
     */
    public boolean hasResourceOfMimeType(final int position, final Set<String> mimeTypes) {
        final NotesHelperId helper = getNotesHelper(position);

        if (helper == null) {
            return false;
        }

        final Uri baseResourceUri = helper.notesHelper.mBaseResourceUri;
        Cursor cursor = null;

        try {
            String where = "note_guid=?";
            cursor = mAccount.getQueryHelper()
                    .query(baseResourceUri, new String[]{" DISTINCT mime"}, where,
                            new String[]{getGuid(position)}, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (mimeTypes.contains(cursor.getString(0))) {
                        return true;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LOGGER.error("Error in hasResourceOfMimeType", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    public int getResourceCount(int position) {
        return getInt(position, Projection.RESOURCE_COUNT);
    }

    public String getAuthor(int pos) {
        return getString(pos, Projection.AUTHOR);
    }

    public ArrayList<String> getTags(int pos) {
        return getTags(getGuid(pos), null);
    }

    /**
     * Share recipient contact that carries a SharedNotePrivilegeLevel value in sharePrivilege,
     * which is -1 until set.
     */
    public static class SingleNoteShareRecipient extends MessageContact {
        public int sharePrivilege = -1;

        public SingleNoteShareRecipient(Contact contact) {
            super(contact);
        }

        /**
         * For a member share. When a recipient user id is set, the account looks up the user name
         * for it. The name falls back to the relationship's display name when the lookup is empty
         * or equals the numeric id as text, for example id 42 returning "42". The photo URL is
         * looked up by the same id, and userId and the privilege come from the relationship.
         */
        public static SingleNoteShareRecipient getInstance(Context context, @NonNull AppAccount account,
                NoteMemberShareRelationship relationship) {
            Contact contact = new Contact();
            String userName = null;
            if (relationship.isSetRecipientUserId()) {
                userName = account.identityUtil().findEvernoteUserName(relationship.getRecipientUserId(), null);
            }
            // fall back to the display name when no real user name is known
            contact.setName(TextUtils.isEmpty(userName)
                    || userName.equals(Integer.toString(relationship.getRecipientUserId()))
                    ? relationship.getDisplayName() : userName);
            contact.setPhotoUrl(account.identityUtil()
                    .findEvernoteUserProfilePictureUrl(relationship.getRecipientUserId()));
            SingleNoteShareRecipient recipient = new SingleNoteShareRecipient(contact);
            recipient.userId = relationship.getRecipientUserId();
            recipient.sharePrivilege = relationship.getPrivilege().getValue();
            return recipient;
        }

        /**
         * For an invitation, only the display name, the identity id and the privilege are known.
         */
        public static SingleNoteShareRecipient getInstance(NoteInvitationShareRelationship relationship) {
            Contact contact = new Contact();
            contact.setName(relationship.getDisplayName());
            SingleNoteShareRecipient recipient = new SingleNoteShareRecipient(contact);
            recipient.identityId = relationship.getRecipientIdentityId();
            recipient.sharePrivilege = relationship.getPrivilege().getValue();
            return recipient;
        }

        /**
         * Adjusts sharePrivilege from the current user's permissions. If sharing is allowed, it
         * becomes FULL_ACCESS. Otherwise, if content updates are allowed, it becomes MODIFY_NOTE
         * unless it is already FULL_ACCESS. Otherwise it becomes READ_NOTE unless it is already
         * FULL_ACCESS or MODIFY_NOTE. For example, READ_NOTE with mNoShare true and
         * mNoUpdateContent false becomes MODIFY_NOTE. Null permissions leave it unchanged.
         */
        public void updateSharePrivilegeForCurrentUser(@Nullable Permissions permissions) {
            if (permissions == null) {
                return;
            }
            SharedNotePrivilegeLevel level = SharedNotePrivilegeLevel.findByValue(sharePrivilege);
            if (!permissions.mNoShare) {
                sharePrivilege = SharedNotePrivilegeLevel.FULL_ACCESS.getValue();
            } else if (!permissions.mNoUpdateContent && level != SharedNotePrivilegeLevel.FULL_ACCESS) {
                sharePrivilege = SharedNotePrivilegeLevel.MODIFY_NOTE.getValue();
            } else if (level != SharedNotePrivilegeLevel.FULL_ACCESS && level != SharedNotePrivilegeLevel.MODIFY_NOTE) {
                sharePrivilege = SharedNotePrivilegeLevel.READ_NOTE.getValue();
            }
        }
    }

}
