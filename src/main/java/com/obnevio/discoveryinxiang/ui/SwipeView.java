/*
 * A ConstraintLayout that, when made slideable, shifts its content 96 dp left on a leftward drag
 * past the touch slop and back on a rightward drag, animated by a Scroller over 300 ms.
 * onTouchEvent starts the scroll and flips isActivated, and computeScroll then applies the
 * Scroller's position frame by frame. A gesture that never moves past the slop ends in
 * performClick. moveToLeft and restore jump to the same two positions without animation and share
 * isActivated with the touch path.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.util.DpUtil;

/**
 * 可横划的View
 */
public class SwipeView extends ConstraintLayout {

    /**
     * Created in every constructor, so computeScroll can use it without a null check.
     */
    public Scroller scroller;
    public float touchDownX;
    public int posX;
    /**
     * True while the content sits shifted 96 dp left; it keeps a drag from restarting the same
     * scroll.
     */
    public boolean isActivated;
    public boolean isActionMove;
    public boolean mIsSlideable;

    public SwipeView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
    }

    public void setIsSlideable(boolean isSlideable) {
        mIsSlideable = isSlideable;
    }

    @Override
    public void computeScroll() {
        // While the animation runs, postInvalidate causes another draw, which calls computeScroll
        // again, so the loop ends only when the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Non-slideable views fall back to ConstraintLayout handling, so no click is produced
        // here.
        if (!mIsSlideable) return super.onTouchEvent(event);
        int touchX = (int) event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            posX = 0;
            isActionMove = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Measured from the down point, not the last move: down at 300 and move at 250 gives
            // -50, a left drag if the slop is under 50.
            int dx = (int) (touchX - touchDownX);
            posX = dx;
            if (Math.abs(posX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                isActionMove = true;
                if (posX < 0 && !isActivated) {
                    // 未展开时，往左滑
                    scroller.startScroll(0, 0, DpUtil.dip2px(getContext(), 96), 0, 300);
                    // Without this redraw computeScroll would not start pulling positions from the
                    // Scroller.
                    invalidate();
                    // Flipped right away so later moves in the same gesture skip this branch.
                    isActivated = true;
                } else if (posX > 0 && isActivated) {
                    // 已展开时，往右滑回
                    scroller.startScroll(DpUtil.dip2px(getContext(), 96), 0,
                            -DpUtil.dip2px(getContext(), 96), 0, 300);
                    invalidate();
                    isActivated = false;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only a gesture that never passed the slop counts as a click.
            if (!isActionMove) {
                // 未发生滑动时视为点击
                performClick();
            }
        }
        // Consuming ACTION_DOWN is what lets MOVE and UP reach this view.
        return true;
    }

    /**
     * 滑动到最左
     */
    public void moveToLeft() {
        if (isActivated) return;
        isActivated = true;
        // Jumps at once to the same offset the drag animation ends at.
        scrollTo(DpUtil.dip2px(getContext(), 96), 0);
    }

    /**
     * 恢复到最初状态
     */
    public void restore() {
        if (!isActivated) return;
        isActivated = false;
        scrollTo(0, 0);
    }
}
