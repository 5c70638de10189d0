package com.evernote.eninkcontrol.pageview;

import static org.junit.Assert.assertTrue;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PageLayerObject;

import java.util.ArrayList;

import org.junit.Test;

/** The area a viewed page hands to its renderer. */
public class ViewedPageTest {

    @Test
    public void wholePageRequestIsNotShrunkByALaterRect() {
        ViewedPage page = new ViewedPage(null, 0, null);
        // as renderEntirePage asks, then a stroke's rect before the next frame
        page.setInvalidRect(new PURectF());
        page.setInvalidRect(new PURectF(10f, 10f, 20f, 20f));

        assertTrue(page.getLayersToRenderAndReleaseRect(new ArrayList<PageLayerObject>()).isEmpty());
    }
}
