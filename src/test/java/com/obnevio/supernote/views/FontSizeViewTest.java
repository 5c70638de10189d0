/*
 * Gets the adapter's view for a single entry of 72 on an xhdpi screen and expects its text size to
 * equal Anko's dip(context, 70). With density 2 that is 140 pixels; converting the size from dip
 * twice would give 280.
 */
package com.obnevio.supernote.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;

import org.jetbrains.anko.Dimensions;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Font size list previews on a screen of density 2. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class FontSizeViewTest {

    @Test
    public void previewIsSizedByDipOnce() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<FontSizeView.InnerBean> data = new ArrayList<>();
        data.add(new FontSizeView.InnerBean(72, false, null));
        TextView view = (TextView) new FontSizeView.InnerAdapter(context, data).getView(0, null, null);
        // getTextSize returns pixels, and the delta of 0 demands an exact match with the converted
        // value.
        assertEquals(Dimensions.dip(context, 70), view.getTextSize(), 0f);
    }
}
