/*
 * Builds the span from the platform's large text appearance and reduces it by 10 percent. The
 * effect is read through updateMeasureState, which is what applies the span's size to a paint
 * while text is measured.
 */
package com.evernote.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** reduceSize shrinks the size the span gives the text by the percentage of its current size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EvernoteTextAppearanceSpanTest {

    @Test
    public void reduceSizeShrinksTheMeasuredTextSize() {
        EvernoteTextAppearanceSpan span = new EvernoteTextAppearanceSpan(
                RuntimeEnvironment.getApplication(), android.R.style.TextAppearance_Large);
        int size = span.getTextSize();

        span.reduceSize(10f);

        TextPaint paint = new TextPaint();
        span.updateMeasureState(paint);
        // For example, a starting size of 22 gives Math.round(19.8) = 20. The cast truncates the
        // paint's float size, so the check holds only if the span sets a whole size of at least
        // 20.
        assertEquals(Math.round(size * 0.9f), (int) paint.getTextSize());
    }
}
