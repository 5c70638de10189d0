/*
 * A LinkedHashMap from node class to count, whose total skips the page entry and null counts.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomDocument;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts by annotation kind, kept in the order the kinds were first put. The SkitchDomDocument
 * entry counts annotated pages, not annotations.
 */
public class AnnotationsCount extends LinkedHashMap<Class, Integer> {

    /**
     * @return the number of annotations of all kinds, pages not included.
     */
    public int getAnnotationsCount() {
        int total = 0;
        for (Map.Entry<Class, Integer> entry : entrySet()) {
            // Keys are compared by identity, so a subclass of SkitchDomDocument used as a key is
            // still counted; null values are skipped rather than unboxed.
            if (entry.getKey() != SkitchDomDocument.class && entry.getValue() != null) {
                total += entry.getValue();
            }
        }
        return total;
    }

    public boolean hasAnnotations() {
        return getAnnotationsCount() > 0;
    }
}
