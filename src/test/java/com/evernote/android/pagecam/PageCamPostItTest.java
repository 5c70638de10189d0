/*
 * Checks how PageCamPostIt picks a sticky-note colour, either from a parsed PageCamXmlResult or
 * from its int value. The result helper builds a minimal POST_IT-processed result in which only
 * the document type and sub-type vary.
 */
package com.evernote.android.pagecam;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;

public class PageCamPostItTest {

    private static PageCamXmlResult result(PageCamDocType docType, String subType) {
        // The features hold nulls, zero, UNDEFINED and INVALID, since fromXmlResult is only
        // expected to read the doc type and sub-type.
        PageCamDocFeatures features = new PageCamDocFeatures(null, 0, null, PageCamTextType.UNDEFINED,
                PageCamOutputFormat.INVALID, false);
        return new PageCamXmlResult(docType, PageCamProcessingType.POST_IT, subType,
                Collections.<PageCamSmartTag>emptyList(), null, features, PageCamProcessingUnit.CPU, "<PageCamera/>");
    }

    /** The colour comes from the SubType of a post-it result only. */
    @Test
    public void colourFromPostItSubType() {
        // The lowercase sub-type neonpink still maps to NEON_PINK.
        assertEquals(PageCamPostIt.NEON_PINK, PageCamPostIt.fromXmlResult(result(PageCamDocType.POST_IT, "neonpink")));
        // A matching sub-type gives NONE when the document type is not POST_IT.
        assertEquals(PageCamPostIt.NONE, PageCamPostIt.fromXmlResult(result(PageCamDocType.DOCUMENT, "NeonPink")));
        // A null sub-type gives NONE rather than an exception.
        assertEquals(PageCamPostIt.NONE, PageCamPostIt.fromXmlResult(result(PageCamDocType.POST_IT, null)));
    }

    /** Only exact colour values map back; anything else is NONE. */
    @Test
    public void fromIntMatchesExactValue() {
        assertEquals(PageCamPostIt.LIMEADE, PageCamPostIt.fromInt(PageCamPostIt.LIMEADE.getValue()));
        // 3 matches no colour's value here, so the lookup falls back to NONE.
        assertEquals(PageCamPostIt.NONE, PageCamPostIt.fromInt(3));
    }
}
