/*
 * Uses one recognition index, two image items with weighted text alternatives, for both
 * RecoIndexUtilities readers. One is the word search that returns item rectangles; the other is
 * the text extractor that fills a top buffer and an all buffer.
 */
package com.evernote.recognitionIndex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.junit.Test;

public class RecoIndexUtilitiesTest {

    /**
     * The first item's alternatives weigh 80 and 20, and its box is given by x, y, w and h.
     */
    private static final byte[] RECO = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<recoIndex docType=\"unknown\" objType=\"image\" lang=\"en\">"
            + "<item x=\"10\" y=\"20\" w=\"30\" h=\"40\"><t w=\"80\">Invoice</t><t w=\"20\">lnvoice</t></item>"
            + "<item x=\"50\" y=\"60\" w=\"70\" h=\"80\"><t w=\"90\">Total</t></item>"
            + "</recoIndex>").getBytes(StandardCharsets.UTF_8);

    @Test
    public void wordIsFoundInTheRegionOfItsItemOnce() {
        // "voice" is only part of Invoice and lnvoice, so a word matches inside a longer
        // recognised word.
        Set<Highlight> highlights = RecoIndexUtilities.getHighlightsContainingWords(RECO, new String[]{"voice"});

        // both alternatives of the first item match: the equal regions count once
        assertEquals(1, highlights.size());
        Highlight highlight = highlights.iterator().next();
        assertEquals(10, highlight.x);
        assertEquals(20, highlight.y);
        assertEquals(30, highlight.width);
        assertEquals(40, highlight.height);
    }

    @Test
    public void goodRecognitionGoesToTheTopText() {
        StringBuilder top = new StringBuilder();
        StringBuilder all = new StringBuilder();

        RecoIndexUtilities.appendIndexableTextFromReco(RECO, top, all);

        // Invoice and Total, each followed by a space, go to top; the weight-20 alternative
        // lnvoice reaches only all.
        assertEquals("Invoice Total ", top.toString());
        assertTrue(all.toString().contains("lnvoice"));
    }
}
