/*
 * Loads an account's tags through its query helper into a cursor, turns the rows into TagItem
 * objects and buckets them into GroupItem sections. A caller picks a sort mode and an optional
 * filter through createList(int, Filter), which stores the mode in mSortCriteria and opens
 * mCursor. groupBy() then reads that cursor together with the shared fields mFilterGuids and
 * mParentGuid to build mTagItems and mGroupItems. Group members are stored as indices into
 * mTagItems, so both lists must come from the same groupBy() call. delete() and the title and guid
 * getters address rows by position.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Uses mCursor, mAccount, mContext and closeCursor(), which are not declared here and so come from
 * EntityHelper.
 */
public class TagsHelper extends EntityHelper {

    public static final Logger LOGGER = Logger.getLogger("TagsHelper");
    public static final boolean DEBUG = false;

    /**
     * Column indices for tag rows; each constant is the position of its column name in
     * mProjection, and getTagItems reads cursor columns by these positions, so the cursor must
     * return name, guid, parent_guid and note_count in this order.
     */
    public static class Projection {

        public static final int TITLE = 0;
        public static final int GUID = 1;
        public static final int PARENT_GUID = 2;
        public static final int COUNT = 3;

        /**
         * An instance array, so getSortString builds a new Projection only to read column names
         * from it.
         */
        public String mProjection[] = {
                "name", //TITLE
                "guid", //GUID
                "parent_guid", //PARENT_GUID
                "note_count",//COUNT
        };
    }

    /**
     * createList(int, Filter) accepts only modes 1 through 6; tree and title modes share the same
     * SQL order and differ only in how groupBy() builds and groups items.
     */
    public static class SORT {

        public static final int SORT_BY_TREE_AZ = 1;
        public static final int SORT_BY_TREE_ZA = 2;
        public static final int SORT_BY_COUNT_19 = 3;
        public static final int SORT_BY_COUNT_91 = 4;
        public static final int SORT_BY_TITLE_AZ = 5;
        public static final int SORT_BY_TITLE_ZA = 6;


        /**
         * Builds the ORDER BY text; for example SORT_BY_COUNT_91 gives "note_count DESC , UPPER
         * (name) COLLATE LOCALIZED ASC", so tags with equal counts stay alphabetical. Any other
         * value, such as 0, leaves null, which passes no sort order to the query.
         */
        public static String getSortString(int criteria) {
            Projection projection = new Projection();
            String where = null;
            switch (criteria) {
                case SORT_BY_TREE_AZ:
                case SORT_BY_TITLE_AZ:
                    where = " UPPER (" + projection.mProjection[Projection.TITLE] + ") COLLATE LOCALIZED ASC";
                    break;
                case SORT_BY_TREE_ZA:
                case SORT_BY_TITLE_ZA:
                    where = " UPPER (" + projection.mProjection[Projection.TITLE] + ") COLLATE LOCALIZED DESC";
                    break;
                case SORT_BY_COUNT_19:
                    where = projection.mProjection[Projection.COUNT] + " ASC , UPPER (" + projection.mProjection[Projection.TITLE] + ") COLLATE LOCALIZED ASC";
                    break;
                case SORT_BY_COUNT_91:
                    where = projection.mProjection[Projection.COUNT] + " DESC , UPPER (" + projection.mProjection[Projection.TITLE] + ") COLLATE LOCALIZED ASC";
                    break;
            }
            return where;
        }
    }

    /**
     * Sections built by groupBy(); each one holds indices into mTagItems rather than the tags
     * themselves.
     */
    public ArrayList<GroupItem> mGroupItems = new ArrayList<>();
    public ArrayList<TagItem> mTagItems = new ArrayList<>();
    /**
     * Tags whose guid is in mFilterGuids; cleared and refilled by every getTagItems call.
     */
    public ArrayList<TagItem> mFilterTagItems = new ArrayList<>();
    /**
     * Stays 0 until createList(int, Filter) accepts a mode.
     */
    public int mSortCriteria = 0;
    /**
     * Tag guids that narrow the query in getWhereClause() and make groupBy() list tree modes flat.
     */
    public ArrayList<String> mFilterGuids = new ArrayList<>();
    public String mParentTitle;
    /**
     * Parent whose direct children getItemsByTitleTree lists; null selects top-level tags. Count
     * and title modes reset this and both titles to null.
     */
    public String mParentGuid;
    public String mGrandParentTitle;

    /**
     * createList(int, Filter) and getCountBySql append "notecount" or "count" to this URI;
     * delete() does not use it.
     */
    public Uri mBaseTagUri = EvernoteContract.Tags.CONTENT_URI;

    public TagsHelper(@NonNull AppAccount account) {
        super(account);
    }

    @Override
    public boolean createList() {

        try {

            // Requests only the name column, with no selection or sort order.
            mCursor = mAccount.getQueryHelper().query(mBaseTagUri, new String[]{"name"}, null, null, null);
            if (mCursor != null) {

                if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
                    LOGGER.info("mCursor()::" + "count=" + mCursor.getCount() + " coulncount="
                            + mCursor.getColumnCount());
                }

                // Returns true for any non-null cursor, even one with no rows; moveToFirst above
                // only decides whether the count is logged.
                return true;

            } else {
                return false;
            }
        } catch (Exception e) {
            // On failure the cursor is closed and cleared so later calls never find a
            // half-initialised cursor.
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
            LOGGER.error("createList()::" + "error=" + e.toString());
            return false;
        }
    }

    /**
     * @see EntityHelper#createList(Uri)
     */
    @Override
    public boolean createList(Uri uri) {
        // Performs no query and reports failure for any URI.
        return false;
    }

    /**
     * Returns the count of the open cursor, or else the count queried from the tag count URI.
     *
     * @return The tag count.
     * @see EntityHelper#getCountBySql()
     */
    @Override
    public int getCountBySql() {

        // An open cursor's row count takes precedence, so after createList(int, Filter) this is
        // the count of the filtered, sorted query. If getCount throws, the method falls through to
        // the count URI.
        if (mCursor != null && !mCursor.isClosed()) {
            try {
                return mCursor.getCount();
            } catch (Exception e) {
                LOGGER.error("getCount() failed mCursor: ", e);
            }
        }

        int result = 0;
        String selection = null;
        String selectionArgs[] = null;
        // The base tags URI with "count" appended; the first column of the first row is taken as
        // the total.
        Uri countUri = mBaseTagUri.buildUpon().appendPath("count").build();
        Cursor cursor = null;
        try {
            cursor = mAccount.getQueryHelper().query(countUri, null, selection, selectionArgs, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            LOGGER.error("getCountBySql() : failed ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Stays 0 when the count query returns null, returns no rows or throws.
        return result;
    }

    public boolean createList(int sortCriteria, Filter filter) {
        // The previous cursor is closed before the mode is checked, so an out-of-range mode leaves
        // no cursor open and returns false.
        closeCursor();
        boolean result = false;
        if (sortCriteria < SORT.SORT_BY_TREE_AZ || sortCriteria > SORT.SORT_BY_TITLE_ZA) {
            return result;
        }
        mSortCriteria = sortCriteria;
        // Default source is the base URI plus the encoded path "notecount"; a filter with a
        // non-empty URI replaces it entirely.
        String uriString = mBaseTagUri.buildUpon().appendEncodedPath("notecount").build().toString();
        if (filter != null) {
            String tmpUriString = filter.getUri();
            if (!TextUtils.isEmpty(tmpUriString)) {
                uriString = tmpUriString;
            }
        }
        try {
            // getWhereClause() returns "" when there are no filter guids.
            mCursor = mAccount.getQueryHelper().query(Uri.parse(uriString), null, getWhereClause(), null, SORT.getSortString(mSortCriteria));
            if (mCursor != null) {

                if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
                    LOGGER.info("mCursor()::" + "count=" + mCursor.getCount() + " coulncount="
                            + mCursor.getColumnCount());
                } else {
                    // When the filtered query yields no rows, the cursor is replaced by the same
                    // URI and sort without the where clause, so an empty filter result falls back
                    // to every row.
                    mCursor.close();
                    mCursor = mAccount.getQueryHelper().query(Uri.parse(uriString), null, null, null, SORT.getSortString(mSortCriteria));
                    if (mCursor != null && mCursor.moveToFirst() && mCursor.getCount() > 0) {
                        LOGGER.info("backup query mCursor()::" + "count=" + mCursor.getCount() + " coulncount="
                                + mCursor.getColumnCount());
                    }
                }
                // True whenever the first cursor was non-null, even if the fallback query returns
                // null or no rows.
                result = true;
            }
        } catch (Exception e) {
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
            LOGGER.error("createList()::" + "error=" + e.toString());
        }
        return result;

    }

    /**
     * Builds the selection that restricts the tag query to notes tagged with each of the filter guids.
     */
    public String getWhereClause() {
        // Each guid adds one EXISTS term and the terms are joined with AND, so a row passes only
        // when the note in the outer query's note_tag.note_guid carries every filter tag. For
        // guids X and Y the result is "EXISTS (... tag_guid='X' ...) AND EXISTS (... tag_guid='Y'
        // ...) "; an empty or null list gives "".
        if (mFilterGuids != null && !mFilterGuids.isEmpty()) {
            StringBuilder builderIn = new StringBuilder();
            String tableName = "notes";
            String tableNameSub = tableName + "sub";
            String guidName = "guid";
            boolean first = true;
            for (String guid : mFilterGuids) {
                if (!first) {

                    builderIn.append(" AND ");
                }
                first = false;
                builderIn.append("EXISTS (SELECT * FROM ");
                builderIn.append(tableName);
                builderIn.append(" as ");
                builderIn.append(tableNameSub);
                builderIn.append(" WHERE EXISTS (SELECT * from ");
                builderIn.append("note_tag");
                builderIn.append(" as nt WHERE nt.");
                builderIn.append("note_guid");
                builderIn.append("=");
                builderIn.append(guidName);
                builderIn.append(" and nt.");
                builderIn.append("tag_guid");
                builderIn.append("=");
                // quotes are doubled so the guid stays inside the SQL literal
                builderIn.append("'").append(String.valueOf(guid).replace("'", "''")).append("'");
                builderIn.append(" AND nt.");
                builderIn.append("note_guid");
                builderIn.append("=");
                builderIn.append(tableNameSub);
                builderIn.append(".");
                builderIn.append(guidName);
                builderIn.append(")");

                // Ties the subquery's note to the outer query's note_tag row; without this the
                // term would hold whenever any note carried the tag.
                builderIn.append(" AND ");
                builderIn.append(tableNameSub);
                builderIn.append(".");
                builderIn.append(guidName);
                builderIn.append("=");
                builderIn.append("note_tag");
                builderIn.append(".");
                builderIn.append("note_guid");
                builderIn.append(") ");
            }
            return builderIn.toString();
        } else {
            return "";
        }
    }

    @Override
    public ArrayList<GroupItem> groupBy() {
        // moveToFirst also checks that the cursor has rows; items are built in the cursor's sort
        // order.
        if (mCursor != null && mCursor.moveToFirst()) {
            Resources input = mContext.getResources();
            switch (mSortCriteria) {
                case SORT.SORT_BY_TREE_AZ:
                case SORT.SORT_BY_TREE_ZA:
                    // With filter guids active, tree modes list tags flat as title mode does, and
                    // the parent fields keep their values.
                    if (mFilterGuids != null && !mFilterGuids.isEmpty()) {
                        mTagItems = getItemsByTitle(input.getString(R.string.unknown_title));
                    } else {
                        mTagItems = getItemsByTitleTree(input.getString(R.string.unknown_title));
                    }
                    break;
                case SORT.SORT_BY_COUNT_19:
                case SORT.SORT_BY_COUNT_91:
                    // Count and title lists are flat, so the parent and grandparent names are
                    // cleared; their GroupItems then get null names and isSubTree() is false.
                    mParentGuid = mParentTitle = mGrandParentTitle = null;
                    mTagItems = getItemsByCount(input.getString(R.string.unknown_title));
                    break;
                case SORT.SORT_BY_TITLE_AZ:
                case SORT.SORT_BY_TITLE_ZA:
                    mParentGuid = mParentTitle = mGrandParentTitle = null;
                    mTagItems = getItemsByTitle(input.getString(R.string.unknown_title));
                    break;
            }

            // LinkedHashMap keeps groups in order of first appearance, which follows the cursor
            // sort. Keys are lowercased, so "apple" and "Avocado" share one group, and that
            // GroupItem keeps the first key's case, "a". For example, titles "apple", "Avocado"
            // and "3D" give a→[0,1] and #→[2].
            LinkedHashMap<String, GroupItem> result = new LinkedHashMap<>();
            int size = mTagItems.size();
            for (int i = 0; i < size; i++) {
                String first = mTagItems.get(i).title;
                first = first.trim();
                String key = null;
                switch (mSortCriteria) {
                    case SORT.SORT_BY_TREE_AZ:
                    case SORT.SORT_BY_TREE_ZA:
                        if (mFilterGuids != null && !mFilterGuids.isEmpty()) {
                            if (isNumeric(first.substring(0, 1))) {
                                key = "#";
                            } else {
                                key = first.substring(0, 1);
                            }
                        } else {
                            // Under a parent in tree mode, every child falls into one group keyed
                            // by the parent title.
                            if (mParentTitle == null) {
                                if (isNumeric(first.substring(0, 1))) {
                                    key = "#";
                                } else {
                                    key = first.substring(0, 1);
                                }
                            } else {
                                key = mParentTitle;
                            }
                        }
                        break;
                    case SORT.SORT_BY_COUNT_19:
                    case SORT.SORT_BY_COUNT_91:
                        // Count modes put every tag into a single group titled by the tags string
                        // resource.
                        key = input.getString(R.string.tags);
                        break;
                    case SORT.SORT_BY_TITLE_AZ:
                    case SORT.SORT_BY_TITLE_ZA:
                        if (isNumeric(first.substring(0, 1))) {
                            key = "#";
                        } else {
                            key = first.substring(0, 1);
                        }
                        break;
                }
                if (!result.containsKey(key.toLowerCase())) {
                    result.put(key.toLowerCase(), new GroupItem(key, mParentTitle, mGrandParentTitle));
                }
                GroupItem groupItem = result.get(key.toLowerCase());
                // Stores the position in mTagItems, not the tag itself.
                groupItem.addChildTag(i);
            }

            mGroupItems = new ArrayList<>(result.values());
        } else {
            LOGGER.info("getGroupListChar()::" + "cursor is empty");
            mGroupItems = new ArrayList<>();
        }

        return mGroupItems;
    }

    /**
     * Called with one-character strings, so a leading digit such as "7" returns true and maps to
     * "#", while "-" or "a" return false.
     */
    public final boolean isNumeric(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Walks every cursor row by position, replacing empty names with fallbackTitle. Tags in
     * mFilterGuids always go to mFilterTagItems and reach the result only when storeItems is
     * false. For example, with filter {g2} and rows g1 and g2, true returns [g1] and false returns
     * [g1, g2]. Because mFilterTagItems is cleared first, it reflects only the latest call.
     */
    public ArrayList<TagItem> getTagItems(String fallbackTitle, boolean storeItems) {
        ArrayList<TagItem> result = new ArrayList<>();
        if (mCursor != null) {
            int size = mCursor.getCount();
            mFilterTagItems.clear();
            for (int i = 0; i < size; i++) {
                mCursor.moveToPosition(i);
                String title = mCursor.getString(Projection.TITLE);
                if (TextUtils.isEmpty(title)) {
                    title = fallbackTitle;
                }
                String guid = mCursor.getString(Projection.GUID);
                int count = mCursor.getInt(Projection.COUNT);
                String parentGuid = mCursor.getString(Projection.PARENT_GUID);
                TagItem tag = new TagItem(title, guid, count, parentGuid);
                // Membership is tested on the guid string.
                if (mFilterGuids.contains(tag.guid)) {
                    mFilterTagItems.add(tag);
                    if (!storeItems) {
                        result.add(tag);
                    }
                } else {
                    result.add(tag);
                }
            }
        }
        return result;
    }

    public ArrayList<TagItem> getItemsByTitle(String fallbackTitle) {
        return getTagItems(fallbackTitle, true);
    }

    public ArrayList<TagItem> getItemsByCount(String fallbackTitle) {
        return getTagItems(fallbackTitle, true);
    }

    /**
     * Builds one level below mParentGuid. The first pass moves tags whose parent equals
     * mParentGuid, or top-level tags when both are null, into the result and a guid map. The
     * second pass attaches the remaining tags to those roots. Deeper descendants are dropped: A at
     * top level, B under A and C under B gives [A] with A.items [B].
     */
    public ArrayList<TagItem> getItemsByTitleTree(String fallbackTitle) {
        // Passing false keeps filter tags in the list, so they can still become roots or children.
        ArrayList<TagItem> allTagItems = getTagItems(fallbackTitle, false);

        ArrayList<TagItem> result = new ArrayList<>();
        HashMap<String, TagItem> tagMap = new HashMap<>();

        for (Iterator<TagItem> iterator = allTagItems.iterator(); iterator.hasNext(); ) {
            TagItem tag = iterator.next();
            if ((mParentGuid == null && tag.parentGuid == null) ||
                    (!TextUtils.isEmpty(mParentGuid) && mParentGuid.equals(tag.parentGuid))) {
                tagMap.put(tag.guid, tag);
                iterator.remove();
                result.add(tag);
            }
        }

        for (TagItem tag : allTagItems) {
            if (tagMap.containsKey(tag.parentGuid)) {
                tagMap.get(tag.parentGuid).addChildTag(tag);
            }
        }
        // Filter tags left as roots without children are removed; contains matches by guid through
        // TagItem.equals.
        if (mFilterTagItems.size() > 0) {
            for (Iterator<TagItem> iterator = result.iterator(); iterator.hasNext(); ) {
                TagItem tag = iterator.next();
                if ((tag.items == null || tag.items.size() == 0) && mFilterTagItems.contains(tag)) {
                    iterator.remove();
                }
            }
        }
        return result;
    }

    @Override
    public String getTitle(int pos) {
        return getString(pos, Projection.TITLE);
    }


    /**
     * The index refers to mTagItems from the last groupBy(), the list that GroupItem indices point
     * into.
     */
    public TagItem getTag(int index) {
        return mTagItems.get(index);
    }

    @Override
    public String getGuid(int index) {
        return getString(index, Projection.GUID);
    }

    @Override
    public int delete(int index) {
        // Deletes by the guid at cursor position index, doubling single quotes so the guid stays
        // inside the SQL literal; the target is always the Tags content URI.
        int deletedCount = mAccount.getDeleteHelper().delete(EvernoteContract.Tags.CONTENT_URI, "guid" + " = '" + String.valueOf(getGuid(index)).replace("'", "''") + "'", null);
        // Shortcuts are removed only when at least one row was deleted, and the guid is read from
        // the cursor again for that call.
        if (deletedCount > 0) {
            mAccount.tags().deleteTagShortcuts(getGuid(index));
        }
        LOGGER.info("delete::" + "deletedCount=" + deletedCount);

        return deletedCount;
    }

    /**
     * Section header holding mTagItems indices. Its items and title fields hide TagItem's fields
     * of the same names, so code reading through a TagItem reference sees TagItem's own fields
     * instead.
     */
    public class GroupItem extends TagItem {

        public ArrayList<Integer> items;
		public String title;
        public String parentName;
        public String grandParentName;

        public GroupItem(String title, String parentName, String grandParentName) {
            this.title = title;
            this.parentName = parentName;
            this.grandParentName = grandParentName;
        }

        public void addChildTag(int index) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(index);
        }

        /**
         * A sub-tree group counts one more than its indices; 3 indices under a parent title give
         * 4.
         */
        @Override
        public int getNumChildren() {
            if (items == null) {
                return 0;
            } else if (isSubTree()) {
                return (items.size() + 1);
            } else {
                return items.size();
            }
        }

        public boolean isSubTree() {
            return parentName != null;
        }

        @Override
        public String toString() {
            return "title=" + title + "itemCount=" + items.size();
        }

        /**
         * Orders groups by title with case-sensitive String.compareTo; any item that is not a
         * GroupItem compares as 0.
         */
        @Override
        public int compareTo(Item item) {
            if ((item != null) && (item instanceof GroupItem)) {
                GroupItem groupItem = (GroupItem) item;
                return title.compareTo(groupItem.title);
            } else {
                return 0;
            }
        }
    }

    /**
     * One tag row with an optional list of child tags; its identity is the guid alone.
     */
    public static class TagItem extends Item {


        public String title;
        public String guid;
        public ArrayList<TagItem> items;
        public int noteCount;
        public String parentGuid;

        public TagItem(String title, String guid, int noteCount, String parentGuid) {
            this.title = title;
            this.guid = guid;
            this.noteCount = noteCount;
            this.parentGuid = parentGuid;
        }

        public TagItem() {
        }

        public void addChildTag(TagItem item) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(item);
        }

        /**
         * Equal when both objects have the same class and equal guids, with two null guids
         * counting as equal; title, count and children are ignored, and a GroupItem never equals a
         * plain TagItem.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            TagItem other = (TagItem) obj;
            if (guid == null) {
                if (other.guid != null) {
                    return false;
                }
            } else if (!guid.equals(other.guid)) {
                return false;
            }
            return true;
        }

        public int getNumChildren() {
            if (items == null) {
                return 0;
            } else {
                return items.size();
            }
        }

        /**
         * Hashes only the guid, matching equals, so HashMap keys and list contains work by guid.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((guid == null) ? 0 : guid.hashCode());
            return result;
        }

        /**
         * Children print recursively between braces, one per line, with two spaces before each
         * child's first line.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("title=").append(title).append(" guid=").append(guid).append(" noteCount=").append(noteCount).append(" parentGuid=").append(parentGuid);
            //append child nodes also
            if (getNumChildren() > 0) {
                String newLineStr = System.getProperty("line.separator");
                builder.append(newLineStr).append("{").append(newLineStr);
                for (TagItem tagItem : items) {
                    builder.append("  ").append(tagItem.toString()).append(newLineStr);
                }
                builder.append("}").append(newLineStr);
            }

            return builder.toString();
        }

        /**
         * Returns 0 for the same guid, otherwise orders by title ignoring case; it also returns 0
         * when either title is null or the item is not a TagItem.
         */
        @Override
        public int compareTo(Item item) {
            if ((item != null) && (item instanceof TagItem)) {
                TagItem tagItem = (TagItem) item;
                if (tagItem.equals(this)) {
                    return 0;
                }
                if (tagItem.title != null && title != null) {
                    return title.compareToIgnoreCase(tagItem.title);
                }
            }

            return 0;
        }
    }

}
