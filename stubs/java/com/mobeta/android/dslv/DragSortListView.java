// Stand-in for drag-sort-listview's DragSortListView (com.mobeta.android.dslv): the app used a customised copy
// of the library (with isDragInProgress and setFloatingHeader) that no served version matches, so the parts
// it calls are written here.
package com.mobeta.android.dslv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place. A {@link FloatViewManager} makes the floating row, a
 * {@link DragSortController} (set as the touch listener) decides when a drag starts, and the
 * {@link DropListener} gets the adapter positions (headers not counted) on release.
 */
public class DragSortListView extends ListView {

    public interface FloatViewManager {
        View onCreateFloatView(int position);

        /** floatLoc is the float view's top-left in list coordinates; it may be changed to hold the view back. */
        void onDragFloatView(View floatView, Point floatLoc, Point touch);

        void onDestroyFloatView(View floatView);
    }

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public interface DragSortListener extends DropListener, DragListener, RemoveListener {
    }

    private FloatViewManager mFloatViewManager;
    private DragListener mDragListener;
    private DropListener mDropListener;
    private RemoveListener mRemoveListener;
    private boolean mDragEnabled = true;
    private ViewGroup mFloatingHeader;

    private View mFloatView;
    /** List positions (headers counted) of the dragged row and of the place it would drop on. */
    private int mSrcPos = INVALID_POSITION;
    private int mFloatPos = INVALID_POSITION;
    private int mDragDeltaX;
    private int mDragDeltaY;
    private boolean mCancelListTouch;
    private final Point mFloatLoc = new Point();
    private final Point mTouchLoc = new Point();
    private final int[] mTempLoc = new int[2];

    private AdapterWrapper mAdapterWrapper;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        // attrs and defStyle reach only ListView here, whereas the library's DragSortListView also
        // reads its own XML attributes, such as drag and remove modes, into its default
        // controller.
        super(context, attrs, defStyle);
        // Without a controller of the caller's, rows are dragged after a long press anywhere on them.
        DragSortController controller = new DragSortController(this, 0, DragSortController.ON_LONG_PRESS,
                DragSortController.FLING_REMOVE);
        controller.setRemoveEnabled(false);
        mFloatViewManager = controller;
        setOnTouchListener(controller);
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    public void setDragSortListener(DragSortListener listener) {
        setDropListener(listener);
        setDragListener(listener);
        setRemoveListener(listener);
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public boolean isDragInProgress() {
        return mFloatView != null;
    }

    /**
     * A header floating over the top of the list (e.g. a sticky section title): while it shows, the dragged
     * row is kept below it.
     */
    public void setFloatingHeader(ViewGroup floatingHeader) {
        mFloatingHeader = floatingHeader;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // An adapter that implements DropListener, DragListener or RemoveListener is not
        // registered as that listener here, unlike the library's setAdapter, which does register
        // it.
        mAdapterWrapper = adapter == null ? null : new AdapterWrapper(adapter);
        super.setAdapter(mAdapterWrapper);
    }

    /** The adapter given to setAdapter, without the wrapping this list adds. */
    public ListAdapter getInputAdapter() {
        return mAdapterWrapper == null ? null : mAdapterWrapper.mAdapter;
    }

    /**
     * Starts dragging the row at the adapter position (headers not counted). deltaX/deltaY are the touch
     * point's offset from the row's top-left. Returns false when dragging is off, a drag is running or no
     * float view was made.
     */
    public boolean startDrag(int position, int deltaX, int deltaY) {
        if (!mDragEnabled || mFloatView != null || mFloatViewManager == null) {
            return false;
        }
        int listPos = position + getHeaderViewsCount();
        View row = getChildAt(listPos - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View floatView = mFloatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return false;
        }
        mFloatView = floatView;
        measureFloatView();
        mSrcPos = listPos;
        mFloatPos = listPos;
        mDragDeltaX = deltaX;
        mDragDeltaY = deltaY;
        mTouchLoc.set(row.getLeft() + deltaX, row.getTop() + deltaY);
        mFloatLoc.set(row.getLeft(), row.getTop());
        mCancelListTouch = true;
        updateHiddenRow();
        invalidate();
        return true;
    }

    /** Ends the drag: removes the dragged row when remove is true, drops it where it floats otherwise. */
    public boolean stopDrag(boolean remove) {
        if (mFloatView == null) {
            return false;
        }
        int numHeaders = getHeaderViewsCount();
        int from = mSrcPos - numHeaders;
        int to = mFloatPos - numHeaders;
        destroyFloatView();
        if (remove) {
            if (mRemoveListener != null) {
                mRemoveListener.remove(from);
            }
        } else if (mDropListener != null && to >= 0) {
            mDropListener.drop(from, to);
        }
        return true;
    }

    /** Ends the drag without dropping. */
    public void cancelDrag() {
        if (mFloatView != null) {
            destroyFloatView();
        }
    }

    private void destroyFloatView() {
        View floatView = mFloatView;
        mFloatView = null;
        mSrcPos = INVALID_POSITION;
        mFloatPos = INVALID_POSITION;
        if (mFloatViewManager != null) {
            mFloatViewManager.onDestroyFloatView(floatView);
        }
        updateHiddenRow();
        invalidate();
    }

    private void measureFloatView() {
        ViewGroup.LayoutParams lp = mFloatView.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getListPaddingLeft() - getListPaddingRight(),
                MeasureSpec.EXACTLY);
        mFloatView.measure(widthSpec, heightSpec);
        mFloatView.layout(0, 0, mFloatView.getMeasuredWidth(), mFloatView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mFloatView != null) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mFloatView == null) {
            return super.onTouchEvent(ev);
        }
        if (mCancelListTouch) {
            // The list's own press/scroll state from the gesture that started the drag is ended once.
            mCancelListTouch = false;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragTo((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                dragTo((int) ev.getX(), (int) ev.getY());
                stopDrag(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void dragTo(int x, int y) {
        mTouchLoc.set(x, y);
        mFloatLoc.set(getListPaddingLeft(), y - mDragDeltaY);
        mFloatViewManager.onDragFloatView(mFloatView, mFloatLoc, mTouchLoc);
        int top = getFloatTopLimit();
        int bottom = getHeight() - getPaddingBottom() - mFloatView.getHeight();
        if (mFloatLoc.y < top) {
            mFloatLoc.y = top;
        }
        if (mFloatLoc.y > bottom) {
            mFloatLoc.y = Math.max(top, bottom);
        }
        updateFloatPosition();
        autoScroll(y);
        invalidate();
    }

    /** The list's top padding, or the floating header's bottom while that header shows over the list. */
    private int getFloatTopLimit() {
        int top = getPaddingTop();
        if (mFloatingHeader != null && mFloatingHeader.getVisibility() == VISIBLE && mFloatingHeader.getHeight() > 0) {
            getLocationOnScreen(mTempLoc);
            int listTop = mTempLoc[1];
            mFloatingHeader.getLocationOnScreen(mTempLoc);
            int headerBottom = mTempLoc[1] + mFloatingHeader.getHeight() - listTop;
            top = Math.max(top, headerBottom);
        }
        return top;
    }

    /** The drop place is the row under the float view's middle, kept inside the adapter's rows. */
    private void updateFloatPosition() {
        int middle = mFloatLoc.y + mFloatView.getHeight() / 2;
        int pos = pointToPosition(getWidth() / 2, middle);
        if (pos == INVALID_POSITION) {
            return;
        }
        int first = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        pos = Math.max(first, Math.min(last, pos));
        if (pos != mFloatPos) {
            int numHeaders = getHeaderViewsCount();
            if (mDragListener != null) {
                mDragListener.drag(mFloatPos - numHeaders, pos - numHeaders);
            }
            mFloatPos = pos;
        }
    }

    /** Scrolls while the finger is in the top or bottom sixth of the list. */
    private void autoScroll(int y) {
        // Each move event scrolls the list by one fixed step, unlike the library's DragScroller,
        // which keeps scrolling on a timer while the finger rests in the zone.
        int height = getHeight();
        int zone = height / 6;
        int step = Math.max(1, mFloatView.getHeight() / 4);
        if (y < zone && canScrollList(-1)) {
            scrollListBy(-step);
        } else if (y > height - zone && canScrollList(1)) {
            scrollListBy(step);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFloatView != null) {
            canvas.save();
            canvas.translate(mFloatLoc.x, mFloatLoc.y);
            canvas.clipRect(0, 0, mFloatView.getWidth(), mFloatView.getHeight());
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }

    /** The dragged row's place stays empty while its float view is carried around. */
    private void updateHiddenRow() {
        // Only the source row is hidden and the other rows keep their height, whereas the library
        // resizes rows so that a gap opens where the row would drop.
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof DragSortItemView && ((DragSortItemView) child).getChildCount() > 0) {
                ((DragSortItemView) child).getChildAt(0)
                        .setVisibility(first + i == mSrcPos ? INVISIBLE : VISIBLE);
            }
        }
    }

    /** Puts each row of the given adapter in a DragSortItemView. */
    private class AdapterWrapper extends BaseAdapter {
        final ListAdapter mAdapter;

        AdapterWrapper(ListAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DragSortItemView container;
            View child;
            if (convertView instanceof DragSortItemView) {
                container = (DragSortItemView) convertView;
                View oldChild = container.getChildAt(0);
                child = mAdapter.getView(position, oldChild, DragSortListView.this);
                if (child != oldChild) {
                    container.removeAllViews();
                    container.addView(child);
                }
            } else {
                child = mAdapter.getView(position, null, DragSortListView.this);
                container = child instanceof Checkable
                        ? new DragSortItemView.Checkable(getContext()) : new DragSortItemView(getContext());
                container.addView(child);
            }
            child.setVisibility(position + getHeaderViewsCount() == mSrcPos && mFloatView != null ? INVISIBLE : VISIBLE);
            return container;
        }
    }
}
