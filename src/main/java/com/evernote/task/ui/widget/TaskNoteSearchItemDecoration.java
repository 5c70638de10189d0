package com.evernote.task.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.helper.Utils;

/**
 * Adds a gap of dividerHeightInPx below every item except adapter position 0, then paints a
 * divider over that gap, inset by leftInsectInPx and rightInsectInPx.
 */
public class TaskNoteSearchItemDecoration extends RecyclerView.ItemDecoration {

    public Context context;

    @ColorInt
    public int dividerColor;

    @ColorInt
    public int fillInsectColor;

    public int dividerHeightInPx;

    public int leftInsectInPx;

    public int rightInsectInPx;

    public Paint paintForDivider;

    public Paint paintForFillInsect;

    public TaskNoteSearchItemDecoration(Context context,
                                        @ColorRes int dividerColorId,
                                        @ColorRes int fillInsectColorId,
                                        float dividerHeight,
                                        float leftInsect,
                                        float rightInsect) {
        this.context = context;
        // Colours are read once here, so a later theme or configuration change does not update an
        // existing decoration.
        dividerColor = ContextCompat.getColor(context, dividerColorId);
        fillInsectColor = ContextCompat.getColor(context, fillInsectColorId);
        // convert dp to corresponding px values, set divider and left, right insect in a unit.
        dividerHeightInPx = Utils.convertToPx(dividerHeight);
        leftInsectInPx = Utils.convertToPx(leftInsect);
        rightInsectInPx = Utils.convertToPx(rightInsect);

        // new paint and set color.
        paintForDivider = new Paint();
        paintForDivider.setAntiAlias(true);
        paintForDivider.setColor(dividerColor);

        paintForFillInsect = new Paint();
        paintForFillInsect.setAntiAlias(true);
        paintForFillInsect.setColor(fillInsectColor);
    }

    /**
     * Sets the offsets for all {@link RecyclerView.ViewHolder} views.
     * <p>
     * If this {@link RecyclerView.ItemDecoration} does not affect the positioning of item views, it should set
     * all four fields of <code>outRect</code> (left, top, right, bottom) to zero
     * before returning.
     * <p>
     * If you need to access Adapter for additional data, you can call
     * {@link RecyclerView#getChildAdapterPosition(View)} to get the adapter position of the
     * View.
     *
     * @param outRect Rect to receive the output.
     * @param view    The child view to decorate
     * @param parent  RecyclerView this ItemDecoration is decorating
     * @param state   The current state of RecyclerView.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A view with no adapter position (NO_POSITION, -1) is not 0, so it still gets the divider
        // offset.
        if (parent.getChildAdapterPosition(view) == 0) { // don't set first item divider.
            outRect.set(0, 0, 0, 0);
        } else {
            // set divider height
            outRect.set(0, 0, 0, dividerHeightInPx);
        }
    }

    /**
     * Called after the children are drawn.
     * <p>
     * So you can use it to draw our item dividers and fill insects.
     *
     * @param c   Canvas Canvas object to draw
     * @param parent  RecyclerView this ItemDecoration is drawing into
     * @param state   The current state of RecyclerView
     */
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // left position of divider.
        int startX = parent.getPaddingLeft();
        // right position of divider.
        int endX = parent.getWidth() - parent.getPaddingRight();
        // draw divider child view by child view,
        // but make sure not to draw divider for first view.
        for (int i = 1, childCount = parent.getChildCount(); i < childCount; i++) {
            // i counts attached children, not adapter positions, so the first visible child never
            // gets a drawn divider, whatever its adapter position.
            final View child = parent.getChildAt(i);
            // The cast holds because RecyclerView always gives its children
            // RecyclerView.LayoutParams.
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // find the divider Y length on Y axis,
            // get the bottom coordinate of current child view + bottom margin --> top Y coordinate.
            // top Y coordinate + dividerHeightInPx --> bottom Y coordinate.
            final int topY = child.getBottom() + params.bottomMargin;
            // Example: child bottom 200, bottom margin 8, divider height 2 gives a strip from y
            // 208 to 210, drawn above the children.
            final int bottomY = topY + dividerHeightInPx;

            // try handling insects of left/right edge area, only if set.
            if (leftInsectInPx > 0 || rightInsectInPx > 0) {
                // left insect rect
                c.drawRect(startX, topY, startX + leftInsectInPx, bottomY, paintForFillInsect);
                // right insect rect
                c.drawRect(endX - rightInsectInPx, topY, endX, bottomY, paintForFillInsect);
            }
            // draw divider rect
            c.drawRect(startX + leftInsectInPx, topY, endX - rightInsectInPx, bottomY, paintForDivider);
        }
    }


}
