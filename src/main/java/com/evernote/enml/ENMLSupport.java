package com.evernote.enml;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Defines the ENML support class. That hold values for various checks against incoming streams.
 */
public class ENMLSupport {

    /**
     * Aliases of the ENMLTagWriter tag names, so both classes compare against the same strings.
     */
    public static final String EN_NOTE = ENMLTagWriter.EN_NOTE;
    public static final String EN_MEDIA = ENMLTagWriter.EN_MEDIA;
    public static final String EN_CRYPT = ENMLTagWriter.EN_CRYPT;
    public static final String EN_TODO = ENMLTagWriter.EN_TODO;
    public static final String HTML_IMG_TAG = "img";
    public static final String HTML_HR_TAG = "hr";
    public static final String HTML_BR = "br";
    public static final String HTML_P = "p";
    public static final String DIV = "div";
    public static final String OL = "ol";
    public static final String UL = "ul";
    public static final String LI = "li";
    public static final String HTML_TABLE_HEADING_TAG = "th";
    public static final String HTML_TABLE_DATA = "td";
    public static final String HTML_DD = "dd";
    public static final String HTML_DL = "dl";
    public static final String HTML_DT = "dt";
    public static final String TODO_CHECKED = "checked";


    public final XmlParserFactory factory;

    public void init(){
    }

    public ENMLSupport() throws IOException {
        this(new XmlParserFactory());
    }

    public ENMLSupport(XmlParserFactory factory) throws IOException {
        this.factory = factory;
    }

    /**
     * Includes the double quotes, for matching a quoted attribute value as it appears in markup.
     */
    public static final String TRUE = "\"true\"";
    public static final String XML_HEADER =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">";
    /**
     * The XML declaration, doctype and opening en-note in one string; ENML_FOOTER closes it.
     */
    public static final String ENML_HEADER =
            XML_HEADER + "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">";
    public static final String ENML_FOOTER = "</en-note>";
    public static final String TAG_START = "<";
    public static final String TAG_CLOSE_START = "</";
    public static final String TAG_CLOSE_END = "/>";
    public static final String TAG_END = ">";
    /**
     * Starts with a space so it can follow a tag name directly.
     */
    public static final String EMPTY_LI_STYLE = " style=\"list-style-type: none;\"";

    /**
     * Gets a map of the given attribute values.
     *
     * @param parser The parser holding the attributes as its current state. The contract of the
     * must at the time of the call hold the values for the spec.
     * @return The map of the parser attributes.
     */
    public static final Map<String, String> getAttributeMap(
            XmlPullParser parser) {
        // The parser must be on a START_TAG. Otherwise getAttributeCount returns -1 and the
        // HashMap constructor throws IllegalArgumentException. A repeated name keeps the last
        // value.
        Map<String, String> map = new HashMap<String, String>(parser.getAttributeCount());
        for (int index = 0, last = parser.getAttributeCount(); index < last; ++index) {
            map.put(parser.getAttributeName(index), parser.getAttributeValue(index));
        }
        return map;
    }
}
