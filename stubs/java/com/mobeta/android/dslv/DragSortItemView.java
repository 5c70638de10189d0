// Stand-in for drag-sort-listview's DragSortItemView (com.mobeta.android.dslv): the app used a customised copy
// of the library that no served version matches, so the parts it calls are written here.
package com.mobeta.android.dslv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/** Container that DragSortListView puts around each row, so the row being dragged can be hidden. */
public class DragSortItemView extends ViewGroup {

    public DragSortItemView(Context context) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClipChildren(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        View child = getChildAt(0);
        if (child == null) {
            setMeasuredDimension(width, 0);
            return;
        }
        if (child.isLayoutRequested()) {
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int childHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthMeasureSpec, childHeightSpec);
        }
        // The container is always exactly its child's height, unlike the library's
        // DragSortItemView, which can be made taller than its child to open a drop gap.
        setMeasuredDimension(width, child.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child != null) {
            // The child always sits at the top; the library places it at the top or bottom
            // according to its gravity.
            child.layout(0, 0, getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    /** Same container for rows that show a checked state (list choice modes). */
    public static class Checkable extends DragSortItemView implements android.widget.Checkable {

        public Checkable(Context context) {
            super(context);
        }

        @Override
        public boolean isChecked() {
            View child = getChildAt(0);
            return child instanceof android.widget.Checkable && ((android.widget.Checkable) child).isChecked();
        }

        @Override
        public void setChecked(boolean checked) {
            View child = getChildAt(0);
            if (child instanceof android.widget.Checkable) {
                ((android.widget.Checkable) child).setChecked(checked);
            }
        }

        @Override
        public void toggle() {
            View child = getChildAt(0);
            if (child instanceof android.widget.Checkable) {
                ((android.widget.Checkable) child).toggle();
            }
        }
    }
}
