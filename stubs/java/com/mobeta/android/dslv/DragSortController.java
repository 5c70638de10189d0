// Stand-in for drag-sort-listview's DragSortController (com.mobeta.android.dslv): the app used a customised
// copy of the library that no served version matches, so the parts it calls are written here.
package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Touch listener of a DragSortListView that starts drags: on touch down, on the first move past the touch
 * slop, or on a long press (dragInitMode), when the touch lands on the row's drag handle (dragHandleId, or
 * the whole row when 0). As float view manager it floats a picture of the row.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;

    public static final int CLICK_REMOVE = 0;
    public static final int FLING_REMOVE = 1;

    public static final int MISS = -1;

    private final DragSortListView mDslv;
    private final GestureDetector mDetector;
    private final int mTouchSlop;
    private int mDragHandleId;
    private int mDragInitMode;
    /**
     * Kept but never read here; the library's controller uses it to remove a row on a click of its
     * remove view or on a fling, which this one never does.
     */
    private int mRemoveMode;
    private boolean mRemoveEnabled;
    private boolean mSortEnabled = true;
    private int mHitPos = MISS;
    private int mItemX;
    private int mItemY;
    private int mDownX;
    private int mDownY;
    private final int[] mTempLoc = new int[2];
    private Bitmap mFloatBitmap;

    public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode) {
        mDslv = dslv;
        mDragHandleId = dragHandleId;
        mDragInitMode = dragInitMode;
        mRemoveMode = removeMode;
        mTouchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
        mDetector = new GestureDetector(dslv.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (mDragInitMode == ON_LONG_PRESS && mHitPos != MISS) {
                    startDrag(mHitPos, mDownX - mItemX, mDownY - mItemY);
                }
            }
        });
        mDetector.setIsLongpressEnabled(true);
    }

    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    public boolean isRemoveEnabled() {
        return mRemoveEnabled;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    /**
     * List position (headers counted) of the row whose drag handle the touch is on, or MISS. Subclasses may
     * refuse a drag by returning MISS.
     */
    public int startDragPosition(MotionEvent ev) {
        return viewIdHitPosition(ev, mDragHandleId);
    }

    public int viewIdHitPosition(MotionEvent ev, int id) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int touchPos = mDslv.pointToPosition(x, y);
        int numHeaders = mDslv.getHeaderViewsCount();
        int numFooters = mDslv.getFooterViewsCount();
        if (touchPos == AdapterView.INVALID_POSITION || touchPos < numHeaders
                || touchPos >= mDslv.getCount() - numFooters) {
            return MISS;
        }
        View item = mDslv.getChildAt(touchPos - mDslv.getFirstVisiblePosition());
        if (item == null) {
            return MISS;
        }
        View dragBox = id == 0 ? item : item.findViewById(id);
        if (dragBox == null) {
            return MISS;
        }
        dragBox.getLocationOnScreen(mTempLoc);
        int rawX = (int) ev.getRawX();
        int rawY = (int) ev.getRawY();
        if (rawX >= mTempLoc[0] && rawY >= mTempLoc[1] && rawX < mTempLoc[0] + dragBox.getWidth()
                && rawY < mTempLoc[1] + dragBox.getHeight()) {
            mItemX = item.getLeft();
            mItemY = item.getTop();
            return touchPos;
        }
        return MISS;
    }

    private boolean startDrag(int listPosition, int deltaX, int deltaY) {
        if (!mSortEnabled && !mRemoveEnabled) {
            return false;
        }
        boolean started = mDslv.startDrag(listPosition - mDslv.getHeaderViewsCount(), deltaX, deltaY);
        if (started) {
            mDslv.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
        }
        mHitPos = MISS;
        return started;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!mDslv.isDragEnabled() || mDslv.isDragInProgress()) {
            return false;
        }
        mDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                mHitPos = startDragPosition(ev);
                if (mHitPos != MISS && mDragInitMode == ON_DOWN) {
                    startDrag(mHitPos, mDownX - mItemX, mDownY - mItemY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mHitPos != MISS && mDragInitMode == ON_DRAG
                        && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    startDrag(mHitPos, mDownX - mItemX, mDownY - mItemY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHitPos = MISS;
                break;
            default:
                break;
        }
        return false;
    }

    /** A picture of the row at the adapter position (headers not counted). */
    @Override
    public View onCreateFloatView(int position) {
        View row = mDslv.getChildAt(position + mDslv.getHeaderViewsCount() - mDslv.getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return null;
        }
        row.setPressed(false);
        mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mFloatBitmap));
        // No background color is set on the picture, unlike the library's SimpleFloatViewManager,
        // which fills it with its float background color.
        ImageView floatView = new ImageView(mDslv.getContext());
        floatView.setImageBitmap(mFloatBitmap);
        floatView.setLayoutParams(new ViewGroup.LayoutParams(row.getWidth(), row.getHeight()));
        return floatView;
    }

    @Override
    public void onDragFloatView(View floatView, Point floatLoc, Point touch) {
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        if (floatView instanceof ImageView) {
            ((ImageView) floatView).setImageDrawable(null);
        }
        if (mFloatBitmap != null) {
            mFloatBitmap.recycle();
            mFloatBitmap = null;
        }
    }
}
