// Stand-in for iText 5's Phrase (com.itextpdf.text), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

import java.util.ArrayList;
import java.util.List;

/** A sequence of chunks; as in iText, the phrase is itself the list of its elements. */
public class Phrase extends ArrayList<Element> {

    public static Phrase wrap(com.lowagie.text.Phrase phrase) {
        if (phrase == null) {
            return null;
        }
        Phrase result = new Phrase();
        for (com.lowagie.text.Element element : phrase.getChunks()) {
            if (element instanceof com.lowagie.text.Chunk) {
                result.add(new Chunk((com.lowagie.text.Chunk) element));
            }
        }
        return result;
    }

    /** The chunks, in the phrase's current order. */
    public List<Chunk> getChunks() {
        // Only direct Chunk elements are taken; iText 5 also collects the chunks of nested
        // elements.
        List<Chunk> chunks = new ArrayList<>();
        for (Element element : this) {
            if (element instanceof Chunk) {
                chunks.add((Chunk) element);
            }
        }
        return chunks;
    }
}
