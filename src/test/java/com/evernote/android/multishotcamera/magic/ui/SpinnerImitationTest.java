package com.evernote.android.multishotcamera.magic.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpinnerImitationTest {

    /** A view left enabled since construction draws in its own text color, not the disabled grey. */
    @Test
    public void enabledViewDrawsInItsTextColor() {
        SpinnerImitation view = new SpinnerImitation(RuntimeEnvironment.getApplication());
        int textColor = view.getCurrentTextColor();

        view.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));

        // onDraw's blend drops the alpha
        assertEquals(Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor)),
                view.getCurrentTextColor());
    }
}
