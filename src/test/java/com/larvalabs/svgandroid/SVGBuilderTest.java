/*
 * Feeds SVG text to SVGBuilder through a Resources subclass. Its openRawResource returns the given
 * string as UTF-8 bytes, whatever id is asked for, so readFromResource reads test data with any id
 * such as 7. The first test checks that the recorded picture's limits equal the document's width
 * and height. The second checks that build refuses text that is not SVG with
 * IllegalArgumentException.
 */
package com.larvalabs.svgandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** An SVG document is parsed and recorded into a picture of its size. */
@RunWith(RobolectricTestRunner.class)
public class SVGBuilderTest {

    @Test
    public void buildsPictureWithTheDocumentSize() {
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\" viewBox=\"0 0 40 20\">"
                + "<rect width=\"40\" height=\"20\" fill=\"#ff0000\"/></svg>";
        Resources resources = resourcesServing(svg);

        SVG result = new SVGBuilder().readFromResource(resources, 7).build();

        assertNotNull(result.getPicture());
        assertEquals(40f, result.getLimits().width(), 0.01f);
        assertEquals(20f, result.getLimits().height(), 0.01f);
    }

    @Test(expected = IllegalArgumentException.class)
    public void invalidDocumentIsRefused() {
        Resources resources = resourcesServing("not svg");
        new SVGBuilder().readFromResource(resources, 7).build();
    }

    private static Resources resourcesServing(final String document) {
        Resources base = RuntimeEnvironment.getApplication().getResources();
        // Built on the real assets, metrics and configuration so the rest of Resources still
        // works; only openRawResource is replaced, and it returns a fresh stream on every call.
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8));
            }
        };
    }
}
