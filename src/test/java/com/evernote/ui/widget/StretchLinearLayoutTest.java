/*
 * Checks that StretchLinearLayout caps its measured width at mMaxWidth when the parent offers
 * more, and that the cap holds on repeated measure passes.
 */
package com.evernote.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The layout is never wider than its maximum, on every measure pass. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StretchLinearLayoutTest {

    @Test
    public void aParentOfferingMoreThanTheMaximumGetsTheMaximumOnEachPass() {
        StretchLinearLayout layout = new StretchLinearLayout(RuntimeEnvironment.getApplication());
        // A maximum of 300, below the 1000 the parent offers.
        layout.mMaxWidth = 300;
        // A MATCH_PARENT child would grow to any width the layout takes, so only the cap can hold
        // it at 300.
        layout.addView(new View(layout.getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
        // AT_MOST 1000 lets the layout pick any width up to 1000, so a result of 300 shows the cap
        // at work and not the spec.
        int width = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
        int height = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);

        for (int pass = 0; pass < 3; pass++) {
            // Clears the cached measurement so that each pass really measures again instead of
            // reusing the last result.
            layout.forceLayout();
            layout.measure(width, height);
            // 300 is expected on every pass, not only the first.
            assertEquals(300, layout.getMeasuredWidth());
        }
    }
}
