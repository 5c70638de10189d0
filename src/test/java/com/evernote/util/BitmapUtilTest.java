package com.evernote.util;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evernote.Evernote;
import com.obnevio.everconnection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An SVG is drawn into an ImageView at the view's layout size (BitmapUtil.setSvgImage). */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    @Test
    public void svgInAWrapContentViewIsShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Evernote.setEvernoteApplicationContext(context);
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(96, ViewGroup.LayoutParams.WRAP_CONTENT));
        // the drawing runs off the main thread and posts the bitmap to it
        Thread drawing = new Thread(() -> BitmapUtil.setSvgImage(view, R.raw.btn_media_play, context));
        drawing.start();
        drawing.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(view.getDrawable());
    }
}
