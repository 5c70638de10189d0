/*
 * Flattens grouped note data into a single-column list adapter, where each group is one header row
 * followed by its itemCount child rows. initializeGroupList stores each group's flat header index
 * in rawPosition. Row-level calls map a flat position to a group index and a child offset, then
 * delegate rendering and state to the inner NoteListAdapterSnippet. The child offset plus the
 * group's startOffset gives the cursor position, and the two getXFromCursorPosition methods map
 * back the other way. mLock guards the group list, helper and cached row count across getCount,
 * clean and notifyDataSetChanged. A new helper must go through notifyDataSetChanged(EntityHelper)
 * so raw positions and the count are rebuilt.
 */
package com.evernote.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.EvernoteAdapter;
import com.evernote.ui.helper.NoteListAdapterSnippet;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.NotesHelper.GroupItem;
import com.evernote.ui.helper.SnippetHelper;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ListConverter extends BaseAdapter implements EvernoteAdapter, SnippetHelper.SnippetLoadingListener,
        NoteListFragment.FragmentOrientationListener {

    public static final Logger LOGGER = Logger.getLogger(ListConverter.class);

    public NoteListAdapterSnippet mInnerAdapter;
    /**
     * groups with items
     */
    public List<NotesHelper.GroupItem> mGroupList;
    public NotesHelper mEntityHelper = null;

    public final Object mLock = new Object();

    /**
     * Holds the total row count. A value of -1 means not yet computed; clean and
     * notifyDataSetChanged(EntityHelper) reset it so getCount recomputes.
     */
    public int mCachedCount = -1;

    public ListConverter(EntityHelper entityHelper, NoteListAdapterSnippet nla) {
        mInnerAdapter = nla;
        // The helper must be a NotesHelper, or this cast throws ClassCastException.
        mEntityHelper = (NotesHelper) entityHelper;
        mGroupList = mEntityHelper.getGroupItemList();
        initializeGroupList();
    }

    public void setMultiSelectMode(boolean multiSelect) {
        if (mInnerAdapter != null) {
            mInnerAdapter.setMultiSelectMode(multiSelect);
        }
    }

    public void setSelectedGuids(Collection<String> selectedGuids) {
        if (null != mInnerAdapter) {
            mInnerAdapter.setSelectedNoteGUIDs(selectedGuids);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(final int pos) {
        // A row is enabled only when its view type is greater than 1. The inner adapter's type
        // numbering therefore decides which rows are clickable.
        return getItemViewType(pos) > 1;
    }

    @Override
    public int getViewTypeCount() {
        return mInnerAdapter.getChildTypeCount() + mInnerAdapter.getGroupTypeCount();
    }

    @Override
    public int getItemViewType(final int pos) {
        // With groups of 2 and 3 items, raw positions are 0 and 3. Position 3 is the second
        // group's header, and position 5 is child 5 - 3 - 1 = 1 of that group.
        int order = getGroupPosition(pos);
        GroupItem gitem = getGroupItem(order);
        if (gitem.rawPosition == pos) {
            return mInnerAdapter.getGroupType(order);
        } else {
            int childpos = pos - gitem.rawPosition - 1;
            return mInnerAdapter.getChildType(order, childpos);
        }
    }

    @Override
    public boolean isEmpty() {
        // Counts as empty when there are no groups, or when the only group has no items. A lone
        // header is not shown as content.
        return null == mGroupList || mGroupList.size() == 0
                || (mGroupList.size() == 1 && mGroupList.get(0).itemCount == 0);
    }

    @Override
    public void pause() {
        if (mInnerAdapter != null) {
            mInnerAdapter.pause();
        }
    }

    @Override
    public int getCount() {
        synchronized (mLock) {
            if (null == mGroupList || null == mEntityHelper) {
                return 0;
            }

            if (mCachedCount >= 0) {
                return mCachedCount;
            }

            // The total is one header per group plus all child items. Groups of 2 and 3 items give
            // 2 + 5 = 7 rows.
            int total = mGroupList.size();
            for (GroupItem gi : mGroupList) {
                total += gi.itemCount;
            }
            mCachedCount = total;
            return total;
        }
    }

    public NotesHelper.GroupItem getGroupItem(int pos) {
        return mGroupList.get(pos);
    }

    public int getChildPosition(int pos) {
        return pos - getGroupItem(getGroupPosition(pos)).rawPosition - 1;
    }

    public int getGroupPosition(int pos) {
        // Returns group 0 once clean() has dropped the helper, while getCount reports 0 in that
        // state.
        if (mEntityHelper == null) {
            return 0;
        }
        return mEntityHelper.findGroupUsingRawIndex(pos, mGroupList);
    }

    @Override
    public Pair<Integer, Object> getItem(final int pos) {
        int order = getGroupPosition(pos);
        GroupItem grpItem = getGroupItem(order);
        // A header row returns its flat position paired with the group object. A child row returns
        // its cursor position, startOffset plus child offset, paired with the inner adapter's
        // entity for that position.
        return (grpItem.rawPosition == pos)
                ? Pair.create(pos, mInnerAdapter.getGroupItem(order))
                : Pair.create(mGroupList.get(order).startOffset + getChildPosition(pos),
                mInnerAdapter.getEntityHelper(mGroupList.get(order).startOffset + getChildPosition(pos))
        );
    }

    public int getCursorPosition(int pos) {
        if (null == mEntityHelper) {
            return 0;
        }

        int order = mEntityHelper.findGroupUsingRawIndex(pos, mGroupList);
        GroupItem grpItem = mGroupList.get(order);
        int cpos = pos - grpItem.rawPosition - 1;
        return mInnerAdapter.getCursorPosition(order, cpos);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the flat position and changes whenever rows shift, which is why
        // hasStableIds returns false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        int order = getGroupPosition(pos);
        GroupItem gitem = getGroupItem(order);
        if (gitem.rawPosition == pos) {
            return mInnerAdapter.getGroupView(order, false, view, parent);
        } else {
            int cpos = pos - gitem.rawPosition - 1;
            // The last child of each group is flagged so the inner adapter can draw it
            // differently.
            boolean last = cpos == gitem.itemCount - 1;
            return mInnerAdapter.getChildView(order, cpos, last, view, parent);
        }
    }

    @Override
    public void clean() {
        synchronized (mLock) {
            if (mInnerAdapter != null) {
                mInnerAdapter.clean();
            }
            // The group list is left in place, but getCount returns 0 until a new helper arrives
            // through notifyDataSetChanged(EntityHelper).
            mEntityHelper = null;
            mCachedCount = -1;
        }
    }

    @Override
    public void notifyDataSetChanged(EntityHelper entityHelper) {
        synchronized (mLock) {
            mEntityHelper = (NotesHelper) entityHelper;
            if (null != mEntityHelper) {
                mGroupList = mEntityHelper.getGroupItemList();
                // Raw positions must be recomputed each time a group list is fetched, because
                // every row mapping depends on them.
                initializeGroupList();
            } else {
                mGroupList = null;
            }
            mInnerAdapter.notifyDataSetChanged(entityHelper);
            mCachedCount = -1;
        }
        // The base notification runs outside the lock, after the helper, group list and cache are
        // consistent.
        super.notifyDataSetChanged();
    }

    @Override
    public void configurationChanged(Configuration newConfig, int orientation) {
        if (mInnerAdapter != null && mInnerAdapter instanceof NoteListFragment.FragmentOrientationListener) {
            ((NoteListFragment.FragmentOrientationListener) mInnerAdapter).configurationChanged(newConfig, orientation);
        }
    }

    @Override
    public void onSnippetLoaded(String snippet, int cursorPosition, Object tag) {
        mInnerAdapter.onSnippetLoaded(snippet, cursorPosition, tag);
    }

    public boolean isReminderGroup(int pos) {
        return mInnerAdapter.isReminderGroup(pos);
    }

    public boolean isReminderHeader(int pos) {
        return mInnerAdapter.isReminderHeader(pos);
    }

    @Override
    public void setScrollState(int state) {
        mInnerAdapter.setScrollState(state);
    }

    @Override
    public void setSelectedItem(Object selectedItem) {
        if (null != mInnerAdapter) {
            mInnerAdapter.setSelectedItem(selectedItem);
            super.notifyDataSetChanged();
        }
    }

    public void setSelectedReminders(Collection<String> guids) {
        if (null != mInnerAdapter) {
            mInnerAdapter.setSelectedReminders(guids);
        }
        super.notifyDataSetChanged();
    }

    public int getGroupPositionFromCursorPosition(int cursorPosition) {
        if (null == mGroupList || mGroupList.size() == 0) {
            return -1;
        }

        int order = 0;
        GroupItem gitem = null;
        for (Iterator iterator = mGroupList.iterator(); iterator.hasNext(); ) {
            // A group owns cursor positions from startOffset up to, but not including, startOffset
            // + itemCount. With offsets 0 and 2 and sizes 2 and 3, cursor 3 skips group 0 (0 + 2
            // <= 3) and lands in group 1.
            if ((gitem = (GroupItem) iterator.next()).startOffset + gitem.itemCount <= cursorPosition) {
                order++;
                continue;
            }
            return order;
        }

        // Returns -1 when the cursor position lies past every group.
        return -1;
    }

    public int getRawPositionFromCursorPosition(int cursorPosition) {
        int order = getGroupPositionFromCursorPosition(cursorPosition);
        if (order >= 0) {
            GroupItem gi = mGroupList.get(order);
            // The +1 skips the group's header row. For cursor 3 in a group with rawPosition 3 and
            // startOffset 2, the result is 3 + 1 + 1 = 5.
            return gi.rawPosition + (cursorPosition - gi.startOffset) + 1;
        } else {
            return -1;
        }
    }

    public int getCurrentViewOptions() {
        return mInnerAdapter.getCurrentViewOptions();
    }

    public AppAccount getAccount() {
        return this.mInnerAdapter.getAccount();
    }

    public void setBlockReminderItemsSelection(boolean blockReminderItemsSelection) {
        mInnerAdapter.setBlockReminderItemsSelection(blockReminderItemsSelection);
    }

    public void starting() {
        if (this.mInnerAdapter != null) {
            mInnerAdapter.starting();
        }
    }

    public void stopping() {
        if (this.mInnerAdapter != null) {
            this.mInnerAdapter.stopping();
        }
    }

    public boolean handleCacheChanges(String client_body_content, Intent intent) {
        return this.mInnerAdapter.handleCacheChanges(client_body_content, intent);
    }

    public void handleTagRenamed(String oldTagName, String newTagName) {
        // Nothing is refreshed when the names are equal; TextUtils.equals also treats two nulls as
        // equal.
        if (!TextUtils.equals(oldTagName, newTagName)) {
            this.mInnerAdapter.handleTagRenamed(oldTagName, newTagName);
            super.notifyDataSetChanged();
        }
    }

    /**
     * initialize rawpositon of groupList
     */
    public final void initializeGroupList() {
        if (null == this.mGroupList) {
            return;
        }

        // Each header sits after all earlier headers and their items. Groups of 2, 3 and 1 items
        // get raw positions 0, 3 and 7.
        int gcount = 0;
        int icount = 0;
        for (GroupItem gi : mGroupList) {
            gi.rawPosition = gcount + icount;
            icount += gi.itemCount;
            gcount++;
        }
    }
}
