/*
 * Wraps a tag cursor and presents it either as a flat list or as a navigable tag tree, with
 * optional filtering. In tree mode, buildTree scans every row once to build TagTreeItem nodes that
 * record each tag's cursor row and its children, and mCurrentItems holds the level being shown,
 * which setParent changes. A filter result is loaded into mNextFilterQuery by loadFilter and made
 * active by enableFilter; it then supplies the top-level rows, while mOtherFilter, when set,
 * serves tags missing from this tree. Callers must call moveToPosition before the column getters,
 * which read the current cursor row or delegate to mOtherFilter when mReadFromOther is set.
 */
package com.evernote.ui.tags;

import android.database.Cursor;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.helper.TagsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QueryResult {

    public static final Logger LOGGER = Logger.getLogger(QueryResult.class.getSimpleName());

    /**
     * Tag Tree Item for the special case when we need to build a filter for the hierarchical data
     */
    public static class TagTreeItem {
        public String mGuid;
        // same as the cursor position that we internally store.
        public int mCursorPosition;
        /**
         * Stays null until addChild runs, so a leaf has null rather than an empty list; every
         * reader here treats null as zero children.
         */
        public List<TagTreeItem> mChildren;

        /**
         * buildTree passes -1 for a parent whose row has not been reached yet, and
         * setCursorPosition replaces it when that row is read.
         */
        public TagTreeItem(String guid, int cursorPosition) {
            mGuid = guid;
            mCursorPosition = cursorPosition;
        }


        public void addChild(TagTreeItem item) {
            if (mChildren == null) {
                mChildren = new ArrayList<>(1);
            }

            mChildren.add(item);
        }

        public void setCursorPosition(int position) {
            mCursorPosition = position;
        }

        @Override
        public String toString() {
            return "TTI: guid=" + mGuid + " pos=" + mCursorPosition + " children=" + (mChildren == null ? 0 : mChildren.size());
        }
    }

    /**
     * Opaque to this class; it is only stored and returned by getQueryResultType.
     */
    public int mType;
    // a reference to the main cursor.
    public Cursor mCursor = null;
    /**
     * Only used by getCount in flat mode, where it comes from setCount rather than the cursor.
     */
    public int mTotalCount = 0;
    /**
     * -1 means no row is selected; every change of cursor, filter, tree mode or level resets it so
     * a cached position is never reused.
     */
    public int mPos = -1;
    public boolean mIsTree = false;
    /**
     * True when the last successful move landed on a row of mOtherFilter, so the getters below
     * forward to it instead of reading mCursor.
     */
    public boolean mReadFromOther;
    /**
     * Maps each guid to its node, including placeholders created for parents that never appear as
     * a row.
     */
    public HashMap<String, TagTreeItem> mTagMap = null;
    public List<TagTreeItem> mBaseTags = null;
    /**
     * Either mBaseTags at the top level or mParentTag.mChildren, so it can be null for a tag
     * without children.
     */
    public List<TagTreeItem> mCurrentItems;
    public QueryResult mFilterQuery;
    public QueryResult mNextFilterQuery;
    public QueryResult mOtherFilter;
    public TagTreeItem mParentTag;
    /**
     * With no parent tag selected, this makes userCursorOnly true, so positions go straight to the
     * cursor and the tree lists are skipped.
     */
    public boolean mSlave;


    public QueryResult(int type) {
        mType = type;
    }


    /**
     * Stored node positions refer to the previous cursor, so the tree is rebuilt for the new one
     * and navigation returns to the top level.
     */
    public void setCursor(Cursor cursor) {
        mCursor = cursor;
        mParentTag = null;
        if (mIsTree) {
            buildTree();
            mCurrentItems = mBaseTags;
        }
        mPos = -1;
    }


    public void setSlave(boolean isSlave) {
        mSlave = isSlave;
    }


    public Cursor getCursor() {
        return mCursor;
    }


    /**
     * Only prepares the next filter; the active mFilterQuery keeps serving rows until enableFilter
     * swaps it in.
     */
    public void loadFilter(AppAccount account, String filter, boolean useLinked) throws Exception {
        mNextFilterQuery = account.tags().getFilterTags(filter, 1, useLinked);
    }


    /**
     * mNextFilterQuery is left as it is, so a filter loaded earlier can still be enabled
     * afterwards.
     */
    public void clearFilter() {
        if (mFilterQuery != null) {
            mFilterQuery.close();
            mFilterQuery = null;
        }

        if (mOtherFilter != null) {
            mOtherFilter.close();
            mOtherFilter = null;
        }

        mReadFromOther = false;
        mPos = -1;
    }


    /**
     * If nothing was loaded, mNextFilterQuery is null and this turns filtering off after closing
     * the old filter.
     */
    public void enableFilter() {
        if (mFilterQuery != null) {
            mFilterQuery.close();
        }

        mFilterQuery = mNextFilterQuery;
        mNextFilterQuery = null;
        mPos = -1;
    }


    /**
     * When all is done and the query result needs to be closed by the user.
     */
    public void close() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        if (mFilterQuery != null) {
            mFilterQuery.close();
            mFilterQuery = null;
        }
        if (mOtherFilter != null) {
            mOtherFilter.close();
            mOtherFilter = null;
        }
        mPos = -1;
    }


    public int getQueryResultType() {
        return mType;
    }


    /**
     * Checks in order: the other filter browsing a sub-level, then the active filter at this
     * result's top level, then the current tree level. For example, at the top level with a filter
     * of 5 matches the count is 5, whatever the size of mBaseTags.
     */
    public int getCount() {
        if (mIsTree) {
            if (mFilterQuery != null && mOtherFilter != null && mOtherFilter.getParentTag() != null) {
                return mOtherFilter.getCount();
            }
            if (mFilterQuery != null && mParentTag == null) {
                return mFilterQuery.getCount();
            }
            return mCurrentItems == null ? 0 : mCurrentItems.size();
        } else {
            return mTotalCount;
        }
    }


    /**
     * Set the count for the synced tags (not a filter)
     *
     * @param count - total numbers of rows that can be read
     */
    public void setCount(int count) {
        mTotalCount = count;
    }


    public boolean isValid() {
        return mCursor != null;
    }


    /**
     * In tree mode mPos is not updated by moves forwarded to mOtherFilter, so this only tracks
     * this result's own rows.
     */
    public boolean isFirst() {
        if (mIsTree) {
            if (mOtherFilter != null && mOtherFilter.getParentTag() != null) {
                return mOtherFilter.isFirst();
            } else {
                return mPos == 0;
            }
        } else {
            return mCursor.isFirst();
        }
    }


    public boolean isLast() {
        if (mIsTree) {
            // The filter decides only at the top level and only when the other filter is not
            // inside a sub-level.
            if (mFilterQuery != null && mParentTag == null && (mOtherFilter == null || mOtherFilter.getParentTag() == null)) {
                return mFilterQuery.isLast();
            }

            if (mOtherFilter != null && mOtherFilter.getParentTag() != null) {
                return mOtherFilter.isLast();
            }
            return mCurrentItems.size() - 1 == mPos;
        } else {
            return mCursor.isLast();
        }
    }


    /**
     * Top means no parent tag is selected here and the other filter, if any, is also at its top.
     */
    public boolean isAtTop() {
        if (!mIsTree) {
            return true;
        }

        return mParentTag == null && (mOtherFilter == null || mOtherFilter.isAtTop());
    }


    /**
     * Turns a list position into a row of mCursor or of mOtherFilter, depending on mode. For
     * example, with a filter active at the top level, position 3 moves the filter to its row 3 and
     * reads its guid; if mTagMap gives a node at cursor row 17, mCursor moves to 17 and mPos
     * becomes 3.
     */
    public boolean moveToPosition(int position) {
        if (mPos == position) {
            return true;
        }

        // Cleared before routing so that a failed move leaves no stale position or delegation
        // flag.
        mPos = -1;
        mReadFromOther = false;

        int cursorPosition;
        if (userCursorOnly()) {
            if (mCursor.moveToPosition(position)) {
                mPos = position;
                return true;
            } else {
                return false;
            }
        } else {
            if (mIsTree) {
                if (mFilterQuery == null) {
                    if (position < 0 || position >= mCurrentItems.size()) {
                        return false;
                    }
                    cursorPosition = mCurrentItems.get(position).mCursorPosition;
                } else {
                    if (mParentTag != null) {
                        // we are in a sub level
                        if (position < 0 || position >= mCurrentItems.size()) {
                            return false;
                        }
                        cursorPosition = mCurrentItems.get(position).mCursorPosition;
                    } else if (mOtherFilter != null && mOtherFilter.getParentTag() != null) {
                        // we are navigating inside the other list
                        mReadFromOther = true;
                        return mOtherFilter.moveToPosition(position);
                    } else {
                        if (!mFilterQuery.moveToPosition(position)) {
                            return false;
                        }

                        String guid = mFilterQuery.getGuid();
                        if (guid == null) {
                            return false;
                        }

                        // The matching tag is not in this tree, so the move goes to mOtherFilter
                        // at that tag's row there, and later reads are forwarded to it.
                        TagTreeItem ti = mTagMap.get(guid);
                        if (ti == null) {
                            if (mOtherFilter != null) {
                                ti = mOtherFilter.getTagTreeItem(guid);
                            }

                            if (ti == null) {
                                return false;
                            }

                            mReadFromOther = true;
                            return mOtherFilter.moveToPosition(ti.mCursorPosition);
                        } else {
                            cursorPosition = ti.mCursorPosition;
                        }
                    }
                }
            } else {
                cursorPosition = position;
            }
            if (mCursor != null && mCursor.moveToPosition(cursorPosition)) {
                // A move that ended in the other result leaves mPos at -1, because that position
                // belongs to mOtherFilter.
                if (!mReadFromOther) {
                    mPos = position;
                }
                return true;
            }
        }

        LOGGER.error("cursor could not be moved to pos:" + position);
        return false;
    }


    /**
     * Returns 0 in flat mode. With a filter or in slave mode, positions are not indices into
     * mCurrentItems, so the node is found by the current row's guid; otherwise mPos indexes the
     * current level.
     */
    public int getChildCount() {
        int count = 0;
        if (mIsTree) {
            if (mReadFromOther) {
                return mOtherFilter.getChildCount();
            }

            List<TagTreeItem> children;
            if (mFilterQuery != null || userCursorOnly()) {
                TagTreeItem parent = mTagMap.get(getGuid());
                if (parent == null) {
                    children = null;
                } else {
                    children = parent.mChildren;
                }
            } else {
                TagTreeItem parent = mCurrentItems.get(mPos);
                children = parent.mChildren;
            }
            count = children == null ? 0 : children.size();
        }
        return count;
    }


    public String getParentName() {
        if (mOtherFilter != null && mOtherFilter.getParentTag() != null) {
            return mOtherFilter.getParentName();
        }

        if (mParentTag == null) {
            return null;
        }

        // The cursor is moved to the parent's row and back, so reads of the current row are
        // unchanged afterwards.
        int initialPosition = mCursor.getPosition();
        String parentName = null;
        if (mCursor.moveToPosition(mParentTag.mCursorPosition)) {
            parentName = mCursor.getString(1);
            mCursor.moveToPosition(initialPosition);
        }

        return parentName;
    }


    public String getParentGuid() {
        if (mReadFromOther && mOtherFilter != null) {
            return mOtherFilter.getParentGuid();
        }
        // Reads the parent guid column of the current row, not the guid of mParentTag.
        return mCursor == null ? null : mCursor.getString(3);
    }


    public final TagTreeItem getParentTag() {
        return mParentTag;
    }


    public int getCurrentItemType() {
        if (mReadFromOther) {
            return mOtherFilter.getCurrentItemType();
        }
        // Column layout shared by the getters and buildTree: 0 item type, 1 name, 2 guid, 3 parent
        // guid, 4 note count, 5 notebook guid.
        return mCursor.getInt(0);
    }


    public String getGuid() {
        if (mReadFromOther) {
            return mOtherFilter.getGuid();
        }
        return mCursor.getString(2);
    }


    public String getNotebookGuid() {
        if (mReadFromOther) {
            return mOtherFilter.getNotebookGuid();
        }
        return mCursor.getString(5);
    }


    public int getNoteCount() {
        if (mReadFromOther) {
            return mOtherFilter.getNoteCount();
        }
        return mCursor.getInt(4);
    }


    public String getName() {
        if (mReadFromOther) {
            return mOtherFilter.getName();
        }
        return mCursor.getString(1);
    }


    /**
     * Builds a TagItem for any guid in this tree without changing the row the caller sees; the
     * earlier position is restored only if the cursor was on a row (position 0 or more).
     */
    public TagsHelper.TagItem getTagItem(String guid) {
        if (guid == null || mTagMap == null) {
            return null;
        }

        TagTreeItem ti = mTagMap.get(guid);
        if (ti == null) {
            if (mOtherFilter != null) {
                return mOtherFilter.getTagItem(guid);
            }
            return null;
        }

        if (mCursor == null) {
            return null;
        }

        TagsHelper.TagItem result = null;
        int initialPosition = mCursor.getPosition();
        if (mCursor.moveToPosition(ti.mCursorPosition)) {
            try {
                result = new TagsHelper.TagItem(mCursor.getString(1), mCursor.getString(2), mCursor.getInt(4), mCursor.getString(3));
            } finally {
                if (initialPosition >= 0) {
                    mCursor.moveToPosition(initialPosition);
                }
            }
        }

        return result;
    }


    /**
     * Always null in flat mode, because mTagMap is only valid while tree mode is on.
     */
    public final TagTreeItem getTagTreeItem(String guid) {
        TagTreeItem ti = null;
        if (mIsTree) {
            ti = mTagMap.get(guid);
            if (ti == null && mOtherFilter != null) {
                ti = mOtherFilter.getTagTreeItem(guid);
            }
        }
        return ti;
    }


    /**
     * mIsTree is set only after buildTree, which does not depend on it; leaving tree mode drops
     * the map and lists so stale nodes cannot be used.
     */
    public void setIsTree(boolean isTree) {
        if (isTree != mIsTree) {
            if (isTree) {
                mParentTag = null;
                mTagMap = null;
                buildTree();
                mCurrentItems = mBaseTags;
            } else {
                mParentTag = null;
                mTagMap = null;
                mBaseTags = null;
            }
            mPos = -1;
            mIsTree = isTree;
        }
    }


    public final boolean userCursorOnly() {
        return mSlave && mParentTag == null;
    }


    /**
     * Runs in a single pass because a child row can come before its parent. For example, if row 0
     * is C with parent P, a placeholder P with position -1 is created and C is added to it; when
     * row 4 turns out to be P with no parent, that placeholder gets position 4 and joins the base
     * list. A tag whose parent never appears stays attached only to the placeholder.
     */
    public final void buildTree() {
        final long startTime = System.currentTimeMillis();
        if (mCursor != null) {
            final int count = mCursor.getCount();
            // Sized to the row count, since there is at most one node per row plus placeholders.
            final HashMap<String, TagTreeItem> tagMap = new HashMap<String, TagTreeItem>(count);
            List<TagTreeItem> currentItems = new ArrayList<TagTreeItem>();
            for (int i = 0; i < count; i++) {
                mCursor.moveToPosition(i);
                final String guid = mCursor.getString(2);
                final String parentGuid = mCursor.getString(3);
                TagTreeItem child = tagMap.get(guid);
                if (child != null) {
                    child.setCursorPosition(i);
                } else {
                    child = new TagTreeItem(guid, i);
                    tagMap.put(guid, child);
                }

                if (parentGuid == null) {
                    // base tag
                    currentItems.add(child);
                } else {
                    // we need to add this to the parent
                    TagTreeItem parent = tagMap.get(parentGuid);
                    if (parent == null) {
                        // parent not read yet, placeholder until its row is reached
                        parent = new TagTreeItem(parentGuid, -1);
                        tagMap.put(parentGuid, parent);
                    }
                    parent.addChild(child);
                }
            }
            mBaseTags = currentItems;
            mTagMap = tagMap;
        }
        LOGGER.info("Time to build tag tree: " + (System.currentTimeMillis() - startTime));
    }


    /**
     * Does nothing when the tree has not been built.
     */
    public void printFullTagInfo(String guid) {
        if (mTagMap != null) {
            printFullTagInfo(mTagMap.get(guid));
        }
    }


    /**
     * Debug output of a node and its direct children; the cursor is moved to each row and then put
     * back at the initial position.
     */
    public final void printFullTagInfo(TagTreeItem ti) {
        if (ti != null) {
            final int initialPosition = mCursor.getPosition();
            mCursor.moveToPosition(ti.mCursorPosition);
            LOGGER.debug(ti + " name=" + getName());

            List<TagTreeItem> children = ti.mChildren;
            if (children != null) {
                for (TagTreeItem child : children) {
                    mCursor.moveToPosition(child.mCursorPosition);
                    LOGGER.debug(child + " name=" + getName());
                }
            }

            mCursor.moveToPosition(initialPosition);
        }
    }


    /**
     * Opens a tag's child level. When the tag is in this tree, this result descends and the other
     * filter goes back to its top; otherwise the request goes to mOtherFilter and mCurrentItems
     * stays unchanged. Passing null returns both results to the top level.
     */
    public void setParent(TagsHelper.TagItem parent) {
        if (mParentTag != null && mParentTag.equals(parent)) {
            return;
        }

        if (parent == null) {
            mParentTag = null;
            mCurrentItems = mBaseTags;
            if (mOtherFilter != null) {
                mOtherFilter.setParent(null);
            }
        } else {
            mParentTag = mTagMap.get(parent.guid);
            if (mParentTag == null) {
                if (mOtherFilter != null) {
                    mOtherFilter.setParent(parent);
                }
            } else {
                if (mOtherFilter != null) {
                    mOtherFilter.setParent(null);
                }
                mCurrentItems = mParentTag.mChildren;
            }
        }
        mPos = -1;
    }
}
