/*
 * Checks the single-selection rule of HorizontalIconRadioGroup with two stub icons. check(0)
 * selects the first icon. A click on the second moves the selection there and reports id 1 to the
 * listener. A second click on the already checked icon leaves it checked instead of toggling it
 * off.
 */
package com.evernote.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** One icon of the row is checked at a time, and the listener gets the checked child's id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HorizontalIconRadioGroupTest {

    // Only the checked state matters here, so the icon's own layout is not inflated.
    static class Icon extends RadioButtonView {
        Icon(Context context) {
            super(context);
        }

        @Override
        public void init(Context context, AttributeSet attrs, int defStyle) {
            // A bare ImageView is enough as mSelectorView, and the icon is made clickable so
            // performClick has a clickable view to act on.
            mSelectorView = new ImageView(context);
            setClickable(true);
        }
    }

    @Test
    public void checkingAnIconUnchecksTheOtherAndTappingItAgainKeepsIt() {
        Application context = RuntimeEnvironment.getApplication();
        HorizontalIconRadioGroup group = new HorizontalIconRadioGroup(context);
        RadioButtonView first = new Icon(context);
        RadioButtonView second = new Icon(context);
        group.addView(first);
        group.addView(second);
        // Ids are assigned only after addView, so the group must read a child's id when it checks
        // or reports it, not when the child was added.
        first.setId(0);
        second.setId(1);
        // A one-element array lets the anonymous listener record the id it was given; -1 means no
        // call has come yet.
        final int[] reported = {-1};
        group.setOnCheckedChangeListener(new HorizontalIconRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(HorizontalIconRadioGroup g, int checkedId) {
                reported[0] = checkedId;
            }
        });

        group.check(0);
        second.performClick();

        assertFalse(first.isChecked());
        assertTrue(second.isChecked());
        assertEquals(1, reported[0]);

        // Clicking the checked icon must not uncheck it: a radio row always keeps one icon checked
        // once one has been.
        second.performClick();
        assertTrue(second.isChecked());
    }
}
