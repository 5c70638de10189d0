/*
 * Checks FlowLayout's row wrapping: a child that would pass the measured width moves to a new row,
 * and the layout's height grows by one row.
 */
package com.obnevio.discoveryinxiang.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tags that do not fit the line start a new one. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void wrapsChildrenThatDoNotFit() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication());
        // Three 40-by-10 children in a 100-wide layout: the first two span 0 to 80, and the third
        // would end at 120, so it wraps.
        for (int i = 0; i < 3; i++) {
            layout.addView(new View(layout.getContext()), new ViewGroup.MarginLayoutParams(40, 10));
        }
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 100, layout.getMeasuredHeight());
        // Two rows of 10 give height 20, and the third child begins row two at left 0 and top 10.
        assertEquals(20, layout.getMeasuredHeight());
        assertEquals(40, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(10, layout.getChildAt(2).getTop());
    }
}
