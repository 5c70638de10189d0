/*
 * Limits drag-and-drop reordering in the reminders list to rows inside a single reminder group.
 * startDragPosition refuses drags that begin outside a reminder group. onCreateFloatView records
 * the dragged row and its group's bounds and starts the fragment's reminder action mode.
 * onDragFloatView then clamps the floating row's position between those bounds on every move. The
 * adapter works in positions without list headers, so the header count is added or subtracted
 * wherever positions cross between the list and the adapter.
 */
package com.evernote.util;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.ui.ListConverter;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.helper.NotesHelper;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.obnevio.everconnection.R;

public class RemindersDragController extends DragSortController {
    public NoteListFragment mFragment;
    public DragSortListView mListView;
    public ListConverter mAdapter;
    public int mDragPosition;
    public int mGroupStartPosition;
    public int mGroupEndingPosition;

    public RemindersDragController(final NoteListFragment fragment, final DragSortListView listView, final ListConverter adapter) {
        super(listView, 0, 2, 0);
        // Removal is turned off, so a drag can only reorder rows.
        this.setRemoveEnabled(false);
        this.mFragment = fragment;
        this.mListView = listView;
        this.mAdapter = adapter;
    }

    @Override
    public int startDragPosition(final MotionEvent ev) {
        final int res = super.startDragPosition(ev);
        final int groupPosition = this.mAdapter.getGroupPosition(res - this.mListView.getHeaderViewsCount());
        if (this.mAdapter.isReminderGroup(groupPosition)) {
            return res;
        }
        return -1;
    }

    @Override
    public View onCreateFloatView(final int position) {
        // position is an adapter position. The stored values are list positions, which are what
        // getFirstVisiblePosition and getChildAt use. For example, with 1 header and a group at
        // rawPosition 3 holding 4 items, the start is 4 and the end is 8.
        this.mDragPosition = this.mListView.getHeaderViewsCount() + position;
        final int positionGroup = this.mAdapter.getGroupPosition(position);
        final NotesHelper.GroupItem groupItem = this.mAdapter.getGroupItem(positionGroup);
        this.mGroupStartPosition = groupItem.rawPosition + this.mListView.getHeaderViewsCount();
        this.mGroupEndingPosition = groupItem.rawPosition + groupItem.itemCount + this.mListView.getHeaderViewsCount();
        final View v = (this.mAdapter != null) ? this.mAdapter.getView(position, null, this.mListView) : null;
        if (v != null) {
            v.setBackgroundResource(R.color.reminder_bg_dragged);
        }
        // Called on each new drag, so the fragment enters its reminder action mode as the float
        // view appears.
        this.mFragment.startReminderActionMode();
        return v;
    }

    @Override
    public void onDragFloatView(final View floatView, final Point floatLoc, final Point touch) {
        super.onDragFloatView(floatView, floatLoc, touch);
        final int firstPos = this.mListView.getFirstVisiblePosition();
        if (firstPos <= this.mGroupStartPosition) {
            // For example, with the first visible position 2 and the group start at 4, this is
            // visible child 2.
            final View firstGroupItem = this.mListView.getChildAt(this.mGroupStartPosition - firstPos);
            if (firstGroupItem != null) {
                final int limit = firstGroupItem.getBottom();
                if (floatLoc.y < limit) {
                    floatLoc.y = limit;
                }
            }
        }
        if (this.mGroupEndingPosition >= firstPos) {
            final View lastGroupItem = this.mListView.getChildAt(this.mGroupEndingPosition - firstPos);
            if (lastGroupItem != null) {
                int bottomThreshold = (lastGroupItem.getBottom() - lastGroupItem.getTop()) / 2 + lastGroupItem.getTop();
                if (this.mGroupEndingPosition - this.mDragPosition == 0) {
                    bottomThreshold = lastGroupItem.getTop();
                }
                if (floatLoc.y > bottomThreshold) {
                    floatLoc.y = bottomThreshold;
                }
            }
        }
    }

    @Override
    public void onDestroyFloatView(final View floatView) {
    }

    /**
     * Must be called when the list's adapter is replaced, since the group lookups in the drag
     * callbacks read mAdapter.
     */
    public void setAdapter(final ListConverter adapter) {
        this.mAdapter = adapter;
    }
}
