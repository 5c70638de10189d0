/*
 * Reads recognition index XML as a SAX filter. The recoIndex attributes fill a RecoIndexInfo, and
 * each item's x, y, h and w become a Highlight passed to regionRecognition. Text inside t elements
 * goes to textRecognition with the latest Highlight and that element's weight. isInText,
 * textWeight and Highlight carry state from startElement into characters, and endElement clears
 * them.
 */
package com.evernote.recognitionIndex;

import java.nio.CharBuffer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

public class RecoIndexTextFilter extends XMLFilterImpl {

    public static final String ITEM = "item";
    public static final String TEXT = "t";
    public static final String RECO_INDEX = "recoIndex";

    public boolean isInText = false;
    public int textWeight = 0;
    public Highlight Highlight;
    public RecoIndexInfo recoIndexInfo = new RecoIndexInfo();

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may split one text run over several calls, so textRecognition can run several times
        // per t element. Highlight is still null if no item came first.
        if (isInText) {
            CharBuffer buf = CharBuffer.wrap(ch, start, length);
            textRecognition(buf, Highlight, textWeight);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        isInText = false;
        // Any closing tag ends text capture, so a t element with a nested child stops passing text
        // once that child closes.
        textWeight = 0;
    }

    public RecoIndexInfo getRecoIndexInfo() {
        return recoIndexInfo;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {
        if (ITEM.equals(qName)) {
            try {
                // Highlight is replaced before parsing. If a coordinate fails, the partly filled
                // object stays current for later text, and regionRecognition is skipped.
                Highlight = new Highlight();
                Highlight.x = Integer.parseInt(atts.getValue("x"));
                Highlight.y = Integer.parseInt(atts.getValue("y"));
                Highlight.height = Integer.parseInt(atts.getValue("h"));
                Highlight.width = Integer.parseInt(atts.getValue("w"));

                regionRecognition(Highlight);
            } catch (Exception e) {
                // Items with missing or malformed coordinates are skipped
            }
        } else if (TEXT.equals(qName)) {
            isInText = true;
            // Unlike item coordinates, a missing or non-numeric w here is not caught, and the
            // NumberFormatException ends the parse.
            textWeight = Integer.parseInt(atts.getValue("w"));
        } else if (RECO_INDEX.equals(qName)) {
            // Get header info from recoIndex tag
            recoIndexInfo.setDocType(atts.getValue("docType"));
            recoIndexInfo.setEngineVersion(atts.getValue("engineVersion"));
            recoIndexInfo.setObjectType(atts.getValue("objType"));
            recoIndexInfo.setLanguage(atts.getValue("lang"));
            recoIndexInfo.setObjectId(atts.getValue("objID"));
        }
    }

    /**
     * Hook for processing a recognized region; does nothing by default.
     */
    public void regionRecognition(Highlight itemRef) {
    }

    /**
     * here the indexer method should call the appropriate text processor
     */
    public void textRecognition(CharSequence charBuffer, Highlight itemRef, int weight) {
    }

}
