package com.evernote.android.edam.note.repair;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The elements ENML2 allows, each with the attributes it allows: the XHTML 1.0 Transitional elements
 * without scripting, forms, frames, objects and document-level elements, with the attributes of XHTML
 * without id, class and event handlers, plus the en-* elements.
 */
public final class EnmlConstants {

    /**
     * Attributes that every tag built through put() allows in addition to its own.
     */
    private static final String[] COMMON = {"style", "title", "lang", "xml:lang", "dir"};
    /**
     * Alignment attributes shared by table parts; concat places them ahead of a tag's own list.
     */
    private static final String[] CELL_ALIGN = {"align", "char", "charoff", "valign"};

    public static final Map<String, Set<String>> ENML2_DTD_SIMPLE_MAP;

    static {
        Map<String, Set<String>> map = new HashMap<>();
        // Tags that take only the common attributes.
        for (String tag : new String[]{"abbr", "acronym", "address", "b", "bdo", "big", "center", "cite", "code",
                "dd", "dfn", "dt", "em", "i", "kbd", "s", "samp", "small", "span", "strike", "strong", "sub", "sup",
                "tt", "u", "var"}) {
            put(map, tag);
        }
        put(map, "a", "charset", "type", "name", "href", "hreflang", "rel", "rev", "shape", "coords", "target");
        put(map, "area", "shape", "coords", "href", "nohref", "alt", "target");
        put(map, "blockquote", "cite");
        put(map, "br", "clear");
        put(map, "caption", "align");
        put(map, "col", concat(CELL_ALIGN, "span", "width"));
        put(map, "colgroup", concat(CELL_ALIGN, "span", "width"));
        put(map, "del", "cite", "datetime");
        put(map, "ins", "cite", "datetime");
        put(map, "div", "align");
        put(map, "dl", "compact");
        put(map, "font", "size", "color", "face");
        // h1 to h6 share the same single extra attribute.
        for (int i = 1; i <= 6; i++) {
            put(map, "h" + i, "align");
        }
        put(map, "hr", "align", "noshade", "size", "width");
        put(map, "img", "src", "alt", "name", "longdesc", "height", "width", "border", "hspace", "vspace", "usemap",
                "ismap", "align");
        put(map, "li", "type", "value");
        put(map, "map", "name");
        put(map, "ol", "type", "compact", "start");
        put(map, "p", "align");
        put(map, "pre", "width", "xml:space");
        put(map, "q", "cite");
        put(map, "table", "summary", "width", "border", "frame", "rules", "cellspacing", "cellpadding", "align",
                "bgcolor");
        put(map, "tbody", CELL_ALIGN);
        put(map, "thead", CELL_ALIGN);
        put(map, "tfoot", CELL_ALIGN);
        put(map, "td", concat(CELL_ALIGN, "abbr", "axis", "headers", "scope", "rowspan", "colspan", "nowrap",
                "bgcolor", "width", "height"));
        put(map, "th", concat(CELL_ALIGN, "abbr", "axis", "headers", "scope", "rowspan", "colspan", "nowrap",
                "bgcolor", "width", "height"));
        put(map, "tr", concat(CELL_ALIGN, "bgcolor"));
        put(map, "ul", "type", "compact");
        put(map, "en-note", "bgcolor", "text");
        put(map, "en-media", "type", "hash", "height", "width", "usemap", "align", "border", "hspace", "vspace",
                "longdesc", "alt");
        // Inserted without put(), so these two tags do not accept style, title, lang, xml:lang or
        // dir.
        map.put("en-crypt", Collections.unmodifiableSet(new HashSet<>(Arrays.asList("hint", "cipher", "length"))));
        map.put("en-todo", Collections.singleton("checked"));
        ENML2_DTD_SIMPLE_MAP = Collections.unmodifiableMap(map);
    }

    private EnmlConstants() {
    }

    private static void put(Map<String, Set<String>> map, String tag, String... attributes) {
        // The set starts from COMMON, so a tag that lists a common attribute again still has it
        // only once.
        Set<String> set = new HashSet<>(Arrays.asList(COMMON));
        set.addAll(Arrays.asList(attributes));
        map.put(tag, Collections.unmodifiableSet(set));
    }

    private static String[] concat(String[] first, String... second) {
        // copyOf pads the first array with nulls up to the total length, and arraycopy then fills
        // those slots: CELL_ALIGN's four entries plus "span" and "width" give six.
        String[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
