/*
 * Turns notebook rows from a content provider into display rows, and tracks an offline flag and
 * offline size per notebook, which also serve as multi-selection state. `createList(int, Filter)`
 * stores a cursor ordered by `getSortString`. `groupBy` then walks that cursor into `mItems`: a
 * header first, then notebooks, grouped under stack rows when sorting by title. `mOfflineData`,
 * keyed by guid, is filled in `groupBy` and read by `getNotebookItem` and the selection methods.
 * Call `createList` before `groupBy`, because `getCount` relies on the `mCountOffset` that
 * `groupBy` sets for the current cursor.
 */
package com.evernote.ui.helper;

import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.publicinterface.EvernoteContract;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * `mCursor`, `mContext` and `mAccount` are not declared here, so they come from `EntityHelper`.
 */
public class NotebookHelper extends EntityHelper implements MultiSelectionHelper {

    /**
     * Each constant maps to one ORDER BY clause in `getSortString`; only the two title-with-stack
     * values make `groupBy` build stack rows.
     */
    public static class SORT {
        public static final int SORT_BY_TITLE_AZ = 1;
        public static final int SORT_BY_TITLE_ZA = 2;
        public static final int SORT_BY_COUNT_19 = 3;
        public static final int SORT_BY_COUNT_91 = 4;
        public static final int SORT_BY_TITLE_WITHOUT_STACK_AZ = 5;
        public static final int SORT_BY_TITLE_WITHOUT_STACK_ZA = 6;
    }

    /**
     * These indexes only pick a name from `PROJECTION`; readers look each column up with
     * `getColumnIndex`, so the cursor's real column order does not matter.
     */
    public static class Projection {
        public static final int TITLE = 0;
        public static final int GUID = 1;
        public static final int COUNT = 2;
        public static final int STACK = 3;
        public static final int OFFLINE = 4;
        public static final int PUBLISHED = 5;
        public static final int SHARED_NOTEBOOK_IDS = 6;
        public static final int DIRTY = 7;
        public static final int DELETED = 8;

        public static final String[] PROJECTION = new String[]{
                "name",
                "guid",
                "note_count",
                "stack",
                "offline",
                "published",
                "shared_notebook_ids",
                "dirty",
                "deleted"};
    }

    /**
     * One mutable entry per guid; `checked` is seeded from the offline column and is then toggled
     * by the selection methods.
     */
    public static class OfflineData {
        public boolean checked = false;
        public long offlineSize = 0;
    }

    /**
     * Column layout expected of `mSizeCursor`; `groupBy` reads only `GUID` and `TOTAL_SIZE`.
     */
    public static class SizeProjection {
        public static final String[] PROJECTION = new String[]{
                "total_size",
                "size",
                "guid"
        };
        public static final int TOTAL_SIZE = 0;
        public static final int SIZE = 1;
        public static final int GUID = 2;
    }

    /**
     * Equality and hashing use the runtime class plus guid, so a `StackItem` and a `NotebookItem`
     * with the same guid are not equal.
     */
    public static class NotebookItem extends Item {
        public String title, guid, stack;
        public int itemCount;
        public boolean offline;
        public boolean published;
        public int shareState;
        public long size;
        public boolean checked;
        public boolean showLine;
        public int index;
        public boolean mDirty;
        public boolean mDeleted;

        /**
         * The `size` argument is stored as `itemCount`, the note count, not in the `size` field.
         */
        public NotebookItem(String title, String guid, int size, boolean offline, String stack, boolean dirty) {
            this.title = title;
            this.guid = guid;
            this.itemCount = size;
            this.offline = offline;
            this.stack = stack;
            this.mDirty = dirty;
            this.mDeleted = false;
        }

        public NotebookItem() {

        }


        /**
         * Every pair compares equal, so list order comes only from the query's sort clause.
         */
        @Override
        public int compareTo(Item another) {
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            // Class names are compared, so subclasses never equal a plain `NotebookItem`; `guid`
            // must be non-null here and in `hashCode`.
            if (!obj.getClass().getName().equals(this.getClass().getName())) {
                return false;
            } else {
                return guid.equals(((NotebookItem) obj).guid);
            }
        }

        @Override
        public int hashCode() {
            return getClass().hashCode() + guid.hashCode();
        }
    }

    /**
     * Only `StackItem` receives children in `groupBy`; the `HeaderItem` keeps an empty list.
     */
    public static abstract class GroupItem extends NotebookItem {
        public List<NotebookItem> items = new ArrayList<NotebookItem>();
    }

    public static class HeaderItem extends GroupItem {
    }

    public static class StackItem extends GroupItem {
    }

    public static final Logger LOGGER = Logger.getLogger("NotebookHelper");
    public static final boolean DEBUG = false;

    public Uri mBaseNotebookUri = EvernoteContract.Notebooks.CONTENT_URI;

    /**
     * Appended to the base URI by `createList(int, Filter)`.
     */
    public String mAppendedPath = "notecount";
    public String mAppendedSizePath = "size";

    /**
     * Entries are added in `groupBy` and never removed in this class, so an entry's offline size
     * persists across rebuilds.
     */
    public ConcurrentHashMap<String, OfflineData> mOfflineData = new ConcurrentHashMap<String, OfflineData>();
    public static final String DEFAULT_NOTEBOOK_GUID = "DEFAULT_GUID";



    public List<Item> mItems = new ArrayList<Item>();
    public Cursor mSizeCursor;
    /**
     * Number of non-notebook rows in `mItems`, the header plus one per stack row, added to the
     * cursor count by `getCount`.
     */
    public int mCountOffset = 0;
    public int mSortCriteria = 0;
    public int mHeaderTitle = 0;
    public Object mLock = new Object();

    public NotebookHelper(@NonNull AppAccount forAccount) {
        super(forAccount);
        mHeaderTitle = R.string.my_notebooks;
    }

    /**
     * `filter` is not used here. On an exception any cursor is closed and nulled and false is
     * returned; an unlisted criterion gives a null sort string, leaving order to the provider.
     */
    public boolean createList(int sortCriteria, Filter filter) {
        if (sortCriteria < SORT.SORT_BY_TITLE_AZ && sortCriteria > SORT.SORT_BY_TITLE_WITHOUT_STACK_ZA) {
            // unsupported sorting criteria
            return false;
        }
        mSortCriteria = sortCriteria;

        // For example, the base notebooks URI with "/notecount" appended.
        Uri notebookCountUri = mBaseNotebookUri.buildUpon().appendEncodedPath(mAppendedPath).build();
        final String sortString = getSortString(sortCriteria);

        try {
            // The old cursor is closed before being replaced so it is not leaked.
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
             }
            // A null projection returns every column the provider offers; `groupBy` and
            // `getNotebookItem` need all the names in `Projection.PROJECTION`.
            mCursor = mContext.getContentResolver().query(notebookCountUri, null, null, null, sortString);
        } catch (Exception e) {
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
            LOGGER.error("createList()::error", e);
            return false;
        }

        return true;
    }

    @Override
    public boolean createList() {
        boolean succ = false;
        try {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            mCursor = mAccount.getQueryHelper().query(mBaseNotebookUri,
                    new String[] { "name", "guid" },
                    "deleted=?", new String[] { String.valueOf(0) }, null);

            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    mCursor.getCount();
                }
                succ = true;
            }
        } catch (Exception e) {
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
            LOGGER.error("createList()::error=", e);
        }
        return succ;
    }

    @Override
    public boolean createList(final Uri sourceUri) {
        // not supported
        return false;
    }

    @Override
    public List<? extends Item> groupBy() {
        mItems = new ArrayList<Item>();
        NotebookItem headerNotebookItem;
        if (mCursor != null && mCursor.moveToFirst()) {
            int countTotal = mCursor.getCount();
            Resources resources = mContext.getResources();

            // add header for my notebooks
            headerNotebookItem = new HeaderItem();
            headerNotebookItem.title = resources.getString(mHeaderTitle);
            mItems.add((Item) headerNotebookItem);
            // The header is always row 0, so the offset restarts at 1 before stacks add to it.
            mCountOffset = 1;

            NotebookItem notebookItem;
            for (int i = 0; i < countTotal; i++) {
                mCursor.moveToPosition(i);
                notebookItem = new NotebookItem();
                // Keeps the cursor row, since `mItems` positions are shifted by the header and
                // stack rows.
                notebookItem.index = i;
                // Create map for detection offline notebook

                if (mSizeCursor != null && mSizeCursor.moveToPosition(i)) {
                    String guid = mSizeCursor.getString(SizeProjection.GUID);
                    OfflineData offlineData = mOfflineData.get(guid);
                    if (offlineData == null) {
                        offlineData = new OfflineData();
                    }
                    offlineData.offlineSize = mSizeCursor.getInt(SizeProjection.TOTAL_SIZE);
                    // An existing entry is updated in place; only a new guid is inserted.
                    if (!mOfflineData.containsKey(guid)) {
                        mOfflineData.put(guid, offlineData);
                    }
                }
                // Create map for detection offline notebook
                String guid = mCursor.getString(mCursor.getColumnIndex(Projection.PROJECTION[Projection.GUID]));
                OfflineData offlineData = mOfflineData.get(guid);
                if(offlineData == null) {
                    offlineData = new OfflineData();
                }
                // Overwritten from the offline column on each rebuild, so earlier selections are
                // reset to the stored offline flags.
                offlineData.checked = mCursor.getInt(mCursor.getColumnIndex(Projection.PROJECTION[Projection.OFFLINE])) > 0;
                if (!mOfflineData.containsKey(guid)) {
                    mOfflineData.put(guid, offlineData);
                }
                // Create mItems
                notebookItem.title = mCursor.getString(mCursor.getColumnIndex(Projection.PROJECTION[Projection.TITLE]));
                // Only the last cursor row has its separator line hidden.
                notebookItem.showLine = (i == countTotal - 1) ? false : true;
                // Only title sorts put the stack name first in the ORDER BY, so notebooks of one
                // stack arrive next to each other.
                if (mSortCriteria == SORT.SORT_BY_TITLE_AZ || mSortCriteria == SORT.SORT_BY_TITLE_ZA) {
                    // for stacked notebooks we need to create StackItem in case of new stacked notebook
                    String stack = mCursor.getString(mCursor.getColumnIndex(Projection.PROJECTION[Projection.STACK]));
                    if (!TextUtils.isEmpty(stack)) {
                        // A new stack row starts unless the previous row is a stack with the same
                        // name ignoring case. For example, stacks "Work" then "WORK" share one row
                        // titled "Work".
                        Item lastItem = mItems.get(mItems.size() - 1);
                        if (!(lastItem instanceof StackItem)
                                || !((StackItem) lastItem).title.toUpperCase().equals(stack.toUpperCase())) {
                            StackItem stackItem = new StackItem();
                            stackItem.showLine = true;
                            stackItem.title = stack;
                            mItems.add(stackItem);
                            mCountOffset++;
                        }
                        ((StackItem) mItems.get(mItems.size() - 1)).items.add(notebookItem);
                        // increment stack notebook count result
                        StackItem stackItem = (StackItem) mItems.get(mItems.size() - 1);
                        stackItem.itemCount += mCursor.getInt(mCursor.getColumnIndex(Projection.PROJECTION[Projection.COUNT]));
                    } else { // no stack for notebook
                        // Unstacked notebooks are appended at top level after the header.
                        mItems.add(notebookItem); // mCountOffset doesn't change, as item goes to header item
                    }
                } else { // no stacks creation -- in case of sort != 1 or 2
                    mItems.add(notebookItem);
                }
            }
        }
        return mItems;
    }


    @Override
    public int getCount() {
        // Before any query there is no cursor, so there are no rows.
        if (mCursor == null) {
            return 0;
        }
        // For example, 5 notebooks in two stacks give 5 + 1 header + 2 stacks = 8.
        return mCursor.getCount() + mCountOffset;
    }

    @Override
    public int getCountBySql() {
        Cursor c = null;

        if (mCursor != null && !mCursor.isClosed()) {
            try {
                return mCursor.getCount();
            } catch (final Exception ex) {
                LOGGER.error("getCount() failed mCursor: ", ex);
            }
        }

        final Uri countUri = Uri.withAppendedPath(mBaseNotebookUri,"count");

        try {
            c = mAccount.getQueryHelper().query(countUri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception ex) {
            LOGGER.error("getCountBySql() : failed ", ex);
        } finally {
            if(null != c){
                // The count cursor is closed on every path, including an early return.
                c.close();
            }
        }
        return 0;
    }

    @Override
    public int getGroupCount() {
        // Counts only top-level rows, including the header and stack rows, not the children inside
        // stacks.
        return mItems.size();
    }

    @Override
    public int delete(int position) {
        // `position` is a cursor row, not an `mItems` index; it resolves to a null guid when out
        // of range.
        return mAccount.notebooks().deleteLocally(getGuid(position), false);
    }

    /**
     * We use this method to get guid for the currently focussed item in UI, when we have
     * an open action, or a long press event
     */
    @Override
    public String getGuid(final int itemPosition) {
        // Moving the shared cursor changes its position for any other reader.
        if (null != mCursor && mCursor.moveToPosition(itemPosition)) {
            return mCursor.getString(mCursor.getColumnIndex(Projection.PROJECTION[Projection.GUID]));
        }
        return null;
    }

    /**
     * We use this method to get title for the currently focussed item in UI, when we have
     * an open action, or a long press event
     */
    @Override
    public String getTitle(final int position) {
        if (null != mCursor && mCursor.moveToPosition(position)) {
            return mCursor.getString(mCursor.getColumnIndex(Projection.PROJECTION[Projection.TITLE]));
        }
        return null;
    }

    /**
     * Builds a fresh item from every projected column; size and checked stay 0 and false when the
     * guid has no offline entry.
     */
    public NotebookItem getNotebookItem(int position) {
        if(mCursor != null && mCursor.moveToPosition(position)) {
            NotebookItem notebookItem = new NotebookItem();
            notebookItem.title = mCursor.getString(mCursor.getColumnIndex(Projection.PROJECTION[Projection.TITLE]));
            notebookItem.guid = mCursor.getString(mCursor.getColumnIndex(Projection.PROJECTION[Projection.GUID]));
            notebookItem.itemCount = mCursor.getInt(mCursor.getColumnIndex(Projection.PROJECTION[Projection.COUNT]));
            notebookItem.stack = mCursor.getString(mCursor.getColumnIndex(Projection.PROJECTION[Projection.STACK]));
            notebookItem.offline = mCursor.getInt(mCursor.getColumnIndex(Projection.PROJECTION[Projection.OFFLINE])) > 0;
            notebookItem.published = mCursor.getInt(mCursor.getColumnIndex(Projection.PROJECTION[Projection.PUBLISHED])) > 0;
            // The shared notebook column is read as an int.
            notebookItem.shareState = mCursor.getInt(mCursor.getColumnIndex(Projection.PROJECTION[Projection.SHARED_NOTEBOOK_IDS]));
            notebookItem.mDirty = mCursor.getInt(mCursor.getColumnIndex(Projection.PROJECTION[Projection.DIRTY])) != 0;
            notebookItem.mDeleted = mCursor.getInt(mCursor.getColumnIndex(Projection.PROJECTION[Projection.DELETED])) != 0;
            if(mOfflineData.containsKey(notebookItem.guid)) {
                notebookItem.size = mOfflineData.get(notebookItem.guid).offlineSize;
                notebookItem.checked = mOfflineData.get(notebookItem.guid).checked;
            }
            return notebookItem;
        }
        return null;
    }

    public OfflineData getOfflineItem(String guid) {
        return mOfflineData.get(guid);
    }

    /**
     * Title sorts order by the stack plus a space plus the name (or just the name) in upper case,
     * then by name, so stacked notebooks cluster under their stack. For example,
     * `SORT_BY_COUNT_19` gives "note_count ASC , UPPER (name) COLLATE LOCALIZED ASC"; other values
     * return null.
     */
    public String getSortString(final int sortCriteria) {
        final StringBuilder sortBuilder = new StringBuilder();
        switch (sortCriteria) {
            case SORT.SORT_BY_TITLE_AZ:
                sortBuilder.append(" UPPER (CASE WHEN (stack IS NOT NULL AND stack <> \"\") THEN stack || ' ' || name ELSE name END)")
                        .append(" COLLATE LOCALIZED ASC, UPPER (name) COLLATE LOCALIZED ASC");
                break;
            case SORT.SORT_BY_TITLE_WITHOUT_STACK_AZ:
                sortBuilder.append(" UPPER (name) COLLATE LOCALIZED ASC");
                break;
            case SORT.SORT_BY_TITLE_ZA:
                sortBuilder.append(" UPPER (CASE WHEN (stack IS NOT NULL AND stack <> \"\") THEN stack || ' ' || name ELSE name END)")
                        .append(" COLLATE LOCALIZED DESC, UPPER (name) COLLATE LOCALIZED DESC");
                break;
            case SORT.SORT_BY_TITLE_WITHOUT_STACK_ZA:
                sortBuilder.append(" UPPER (name) COLLATE LOCALIZED DESC");
                break;
            case SORT.SORT_BY_COUNT_19:
                sortBuilder.append(Projection.PROJECTION[Projection.COUNT]).append(" ASC , UPPER (")
                        .append("name").append(") COLLATE LOCALIZED ASC");
                break;
            case SORT.SORT_BY_COUNT_91:
                sortBuilder.append(Projection.PROJECTION[Projection.COUNT]).append(" DESC , UPPER (")
                        .append("name").append(") COLLATE LOCALIZED ASC");
                break;
            default:
                return null;
        }
        return sortBuilder.toString();
    }

    @Override
    public int getSelectedCount() {
        // Counts checked entries across the whole map, which can include guids that came only from
        // the size cursor.
        int checked = 0;
        for(OfflineData data : mOfflineData.values()) {
            checked += (data.checked) ? 1 : 0;
        }
        return checked;
    }

    @Override
    public void selectAll() {
        // Marks every tracked entry in place; iteration over the concurrent map tolerates changes
        // made meanwhile.
        for(String guid: mOfflineData.keySet()) {
            mOfflineData.get(guid).checked = true;
        }
    }

    @Override
    public void deselectAll() {
        // Clears every tracked entry in place, the counterpart of `selectAll`.
        for(String guid: mOfflineData.keySet()) {
            mOfflineData.get(guid).checked = false;
        }
    }
}
