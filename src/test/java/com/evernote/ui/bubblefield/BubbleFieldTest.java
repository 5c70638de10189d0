/*
 * Checks two layout pieces. A bubble field turns its item list into one child view per item,
 * followed by its text input, and passes each tap to the listener with that bubble's item. Calling
 * update rebuilds the children from the same list. A wrap layout places fixed-size children left
 * to right and starts a new row when the next child would overflow the width.
 */
package com.evernote.ui.bubblefield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Tags and recipients show as bubbles; tapping one hands its item to the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BubbleFieldTest {

    @Test
    public void bubblesFollowTheItemsAndReportTaps() {
        BubbleField<String> field = new BubbleField<>(RuntimeEnvironment.getApplication());
        // The list is a mutable copy because the test later removes an entry from this same list
        // and expects update() to pick up the change. A list from Arrays.asList alone cannot
        // shrink.
        List<String> tags = new ArrayList<>(Arrays.asList("home", "work"));
        final List<String> tapped = new ArrayList<>();
        field.setActionListener(new BubbleField.BubbleActionListener<String>() {
            @Override
            public void onAction(String item, View view) {
                tapped.add(item);
            }
        });
        field.setItems(tags);
        // two bubbles, then the text field
        assertEquals(3, field.mWrapLayout.getChildCount());
        // Bubbles keep the list order, so child 1 is the second tag.
        assertEquals("work", ((TextView) field.mWrapLayout.getChildAt(1)).getText().toString());
        assertSame(field.getTextView(), field.mWrapLayout.getChildAt(2));
        // The click reports the bubble's item, not its position.
        field.mWrapLayout.getChildAt(1).performClick();
        assertEquals(Arrays.asList("work"), tapped);
        tags.remove("home");
        // update() rebuilds the children from the shortened list: one bubble plus the text field
        // gives 2.
        field.update();
        assertEquals(2, field.mWrapLayout.getChildCount());
    }

    /** Children that do not fit in the width start a new row. */
    @Test
    public void wrapLayoutWrapsIntoRows() {
        WrapLayout layout = new WrapLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            View child = new View(RuntimeEnvironment.getApplication());
            child.setMinimumWidth(40);
            child.setMinimumHeight(10);
            // Each child is 40 by 10. In a width of 100, two children fit in a row (40 + 40 = 80),
            // while a third would reach 120, so it wraps.
            layout.addView(child, new WrapLayout.LayoutParams(40, 10));
        }
        // The width is fixed at 100 and the height is unspecified, so the measured height is
        // whatever the rows need.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 100, layout.getMeasuredHeight());
        // Two rows of height 10 give 20.
        assertEquals(20, layout.getMeasuredHeight());
        assertEquals(40, layout.getChildAt(1).getLeft());
        // The third child opens the second row at left 0 and top 10.
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(10, layout.getChildAt(2).getTop());
    }
}
