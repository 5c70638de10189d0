/*
 * Builds the list model for joined notebooks from content-provider cursors. The constructor points
 * the base helper at the linked-notebooks URI and its path suffixes, and getSortString supplies
 * the SQL ORDER BY text for the query that fills mCursor. groupBy walks mCursor and the optional
 * mSizeCursor to build header and notebook rows, caching each notebook's offline size and sync
 * flag in mOfflineData by guid. LinkedNotebookItem's full constructor reads that cache, so groupBy
 * must run before getNotebookItem for size and checked to be filled in.
 */
package com.evernote.ui.helper;

import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.client.AppAccount;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.publicinterface.EvernoteContract;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

public class LinkedNotebookHelper extends NotebookHelper {

    public static final Logger LOGGER = Logger.getLogger(LinkedNotebookHelper.class);

    public LinkedNotebookHelper(@NonNull final AppAccount account) {
        super(account);
        mBaseNotebookUri = EvernoteContract.LinkedNotebooks.CONTENT_URI;
        mHeaderTitle = R.string.joined_notebooks;
        mAppendedPath = "notecount/false";
        mAppendedSizePath = "size/false";
    }

    /**
     * For archived counts this defers to the base class. Otherwise it returns the row count of the
     * open cursor, and only if there is none, or reading it throws, it queries the "count/false"
     * URI and reads column 0 of the first row; an empty result or a failed query yields 0.
     */
    public int getCountBySql(boolean archived) {

        if (archived) {
            return super.getCountBySql();
        }

        // A closed cursor is skipped because reading it would throw; the exception is logged and
        // control falls through to the provider query.
        if (mCursor != null && !mCursor.isClosed()) {
            try {
                return mCursor.getCount();
            } catch (Exception e) {
                LOGGER.error("getCount() failed mCursor: ", e);
            }
        }

        Uri uri = null;
        if (archived) {
            uri = mBaseNotebookUri.buildUpon().appendEncodedPath("count").build();
        } else {
            uri = mBaseNotebookUri.buildUpon().appendEncodedPath("count/false").build();
        }
        Cursor c = null;
        int count = 0;
        try {
            c = mAccount.getQueryHelper().query(uri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                count = c.getInt(0);
            }
        } catch (Exception e) {
            LOGGER.error("getCountBySql() : failed ", e);
        } finally {
            // Closing in finally releases the cursor even when the query or read throws.
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Rebuilds mItems from scratch and returns an empty list when the cursor is null or empty.
     * mCountOffset ends as the number of header rows inserted before or among notebook rows. For
     * example, sorting by user A-Z over rows with users [a, a, b] gives header a, nb0, nb1, header
     * b, nb2 with offset 2; nb1 and nb2 get no separator line. For every sort other than user A-Z,
     * including user Z-A, a "Joined notebooks" header is added first and the offset starts at 1.
     */
    @Override
    public List<? extends Item> groupBy() {

        mItems = new ArrayList<>();
        NotebookItem item;

        if ((mCursor != null) && mCursor.moveToFirst()) {

            final int count = mCursor.getCount();
            final Resources res = mContext.getResources();

            mCountOffset = 0;

            if (this.mSortCriteria != SORT.SORT_BY_USER_AZ) {
                // Add header 'Joined notebooks'
                item = new HeaderItem();
                item.title = res.getString(mHeaderTitle);
                mItems.add(item);
                mCountOffset = 1;
            }

            String lastUser = "";

            for (int itemId = 0; itemId < count; itemId++) {

                // Explicit repositioning is required because the user-grouping peek below moves
                // the cursor one row ahead.
                mCursor.moveToPosition(itemId);
                item = new LinkedNotebookItem();
                item.index = itemId;
                item.title = mCursor.getString(mCursor.getColumnIndex(Projection.PROJECTION[Projection.TITLE]));
                // The last row never shows a separator line.
                item.showLine = (itemId != count - 1);

                // Get offline size from Offline Projection
                String guid;

                // The size cursor is read at the same row index, with column 2 as the guid and
                // column 0 as the offline size. The cache entry is created on first sight and
                // updated in place later, so the checked flag set below survives.
                if (mSizeCursor != null && mSizeCursor.moveToPosition(itemId)) {
                    guid = mSizeCursor.getString(2);
                    OfflineData offlineData = mOfflineData.get(guid);

                    if (offlineData == null) {
                        offlineData = new OfflineData();
                    }

                    offlineData.offlineSize = mSizeCursor.getInt(0);

                    if (!mOfflineData.containsKey(guid)) {
                        mOfflineData.put(guid, offlineData);
                    }
                }

                guid = mCursor.getString(mCursor.getColumnIndex(Projection.PROJECTION[Projection.GUID]));
                OfflineData offlineData = mOfflineData.get(guid);
                if (offlineData == null) {
                    offlineData = new OfflineData();
                }
                // checked is true only when the stored sync mode maps to SyncMode.ALL.
                offlineData.checked = SyncMode.Companion.findByValue(mCursor.getInt(mCursor.getColumnIndex(Projection.PROJECTION[Projection.SYNC_MODE]))) == SyncMode.ALL;

                if (!mOfflineData.containsKey(guid)) {
                    mOfflineData.put(guid, offlineData);
                }

                if (this.mSortCriteria == SORT.SORT_BY_USER_AZ || this.mSortCriteria == SORT.SORT_BY_USER_ZA) {

                    final String user = mCursor.getString(mCursor.getColumnIndex(Projection.PROJECTION[Projection.USER_NAME]));
                    // A header is inserted whenever the user name differs from the previous row's,
                    // so grouping relies on the query sorting by user.
                    if (!lastUser.equals(user)) {
                        lastUser = user;
                        NotebookItem header = new HeaderItem();
                        header.title = user;
                        mItems.add(header);
                        mCountOffset += 1;

                    }

                    // Peeks at the next row, and hides this row's separator when the next row
                    // belongs to a different user, so no line is drawn across a group boundary.
                    if (itemId + 1 < count) {
                        mCursor.moveToPosition(itemId + 1);
                        if (!mCursor.getString(mCursor.getColumnIndex(Projection.PROJECTION[Projection.USER_NAME])).equals(lastUser)) {
                            item.showLine = false;
                        }
                    }
                }

                mItems.add(item);
            }
        }
        return mItems;
    }

    /**
     * Builds a detailed item from the row at position, or returns null when there is no cursor or
     * the position is out of range. isDefault is always false here, any non-zero dirty value
     * counts as dirty, and the permissions int is decoded into NotebookRestrictions.
     */
    @Override
    public LinkedNotebookItem getNotebookItem(int position) {

        if (mCursor != null && mCursor.moveToPosition(position)) {
            return new LinkedNotebookItem(mCursor.getString(mCursor.getColumnIndex(Projection.PROJECTION[Projection.TITLE])),
                    mCursor.getString(mCursor.getColumnIndex(Projection.PROJECTION[Projection.GUID])),
                    mCursor.getInt(mCursor.getColumnIndex(Projection.PROJECTION[Projection.COUNT])),
                    false,
                    mCursor.getString(mCursor.getColumnIndex(Projection.PROJECTION[Projection.USER_NAME])),
                    mCursor.getInt(mCursor.getColumnIndex(Projection.PROJECTION[Projection.SYNC_MODE])),
                    LinkedNotebookRestrictionsUtil.getNotebookRestrictions(mCursor.getInt(mCursor.getColumnIndex(Projection.PROJECTION[Projection.PERMISSIONS]))),
                    mCursor.getInt(mCursor.getColumnIndex(Projection.PROJECTION[Projection.LINKED_UPDATE_COUNT])),
                    mCursor.getInt(mCursor.getColumnIndex(Projection.PROJECTION[Projection.DIRTY])) != 0,
                    mCursor.getInt(mCursor.getColumnIndex(Projection.PROJECTION[Projection.SUBSCRIPTION_SETTINGS])),
                    mCursor.getString(mCursor.getColumnIndex(Projection.PROJECTION[Projection.CONTACT]))
            );
        }

        return null;
    }

    /**
     * Maps a sort criterion to an ORDER BY clause. Cases 1 and 2 sort by share name ascending and
     * descending, case 3 by note count ascending, and case 4 by note count descending; both count
     * sorts break ties by share name A-Z. Unknown criteria return null.
     */
    @Override
    public String getSortString(int sortCriteria) {

        switch (sortCriteria) {

            case 1:

                return " UPPER (share_name) COLLATE LOCALIZED ASC";

            case 2:

                return " UPPER (share_name) COLLATE LOCALIZED DESC";

            case 4:

                return Projection.PROJECTION[Projection.COUNT] + " DESC" + " , UPPER ("
                        + "share_name"
                        + ") COLLATE LOCALIZED ASC";

            case 3:

                return Projection.PROJECTION[Projection.COUNT] + " ASC" + " , UPPER ("
                        + "share_name"
                        + ") COLLATE LOCALIZED ASC";

            case SORT.SORT_BY_USER_AZ:
                // Orders by the contact value when it is present and by user_name otherwise, then
                // by share name within each user.
                return "UPPER(CASE WHEN contact IS NOT NULL THEN contact ELSE user_name END) COLLATE LOCALIZED ASC, UPPER (share_name) COLLATE LOCALIZED ASC";

            case SORT.SORT_BY_USER_ZA:
                return "UPPER(CASE WHEN contact IS NOT NULL THEN contact ELSE user_name END) COLLATE LOCALIZED DESC, UPPER (share_name) COLLATE LOCALIZED DESC";
        }

        return null;
    }

    /**
     * Each index constant must match its column's position in PROJECTION; reordering the array
     * without updating the constants would make lookups read the wrong columns.
     */
    public static class Projection {

        public static final String[] PROJECTION = {
                "share_name",
                "guid",
                "note_count",
                "user_name",
                "sync_mode",
                "permissions",
                "linked_update_count",
                "notebook_guid",
                "dirty",
                "subscription_settings",
                "contact"
        };


        public static final int TITLE                 = 0;
        public static final int GUID                  = 1;
        public static final int COUNT                 = 2;
        public static final int USER_NAME             = 3;
        public static final int SYNC_MODE             = 4;
        public static final int PERMISSIONS           = 5;
        public static final int LINKED_UPDATE_COUNT   = 6;
        public static final int NOTEBOOK_GUID         = 7;
        public static final int DIRTY                 = 8;
        public static final int SUBSCRIPTION_SETTINGS = 9;
        public static final int CONTACT               = 10;
    }

    /**
     * Adds user-based sort criteria 11 and 12 to the inherited ones; groupBy and getSortString
     * branch on them.
     */
    public static class SORT extends NotebookHelper.SORT {

        public static final int SORT_BY_USER_AZ = 11;
        public static final int SORT_BY_USER_ZA = 12;
    }

    /**
     * Declared as an inner class rather than static so its constructor can read the outer helper's
     * mOfflineData cache.
     */
    public class LinkedNotebookItem extends NotebookItem {

        public String user;
        public int syncState;
        public int usn;
        public NotebookRestrictions notebookRestrictions;
        public int subscriptionSettings;
        public String contact;

        public LinkedNotebookItem() {
        }

        public LinkedNotebookItem(String title, String guid, int noteCount, boolean isDefault, String user,
                           int syncState, NotebookRestrictions notebookRestrictions, int usn, boolean dirty,
                           int subscriptionSettings,
                           String contact) {
            super(title, guid, noteCount, isDefault, "", dirty);
            this.user = user;
            this.syncState = syncState;
            this.notebookRestrictions = notebookRestrictions;
            this.usn = usn;
            this.subscriptionSettings = subscriptionSettings;
            // Size and checked are copied only when groupBy has already cached this guid;
            // otherwise they keep the superclass values.
            if (mOfflineData.containsKey(this.guid)) {
                size = mOfflineData.get(this.guid).offlineSize;
                checked = mOfflineData.get(this.guid).checked;
            }
            this.contact = contact;
        }

        @Override
        public String toString() {
            return super.toString() + " syncState=" + syncState + " usn=" + usn;
        }
    }

    public static final boolean DEBUG = false;
}
