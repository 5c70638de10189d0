/*
 * Keeps both endpoints in the extension map under fixed keys, beside the type marker, so they are
 * stored with the rest of the line. Getters return exactly what was stored.
 */
package com.evernote.skitchkit.models;

import java.util.HashMap;

/**
 * Line whose end points live in the extension map beside the "type" marker, as in the JSON form.
 */
public class SkitchDomLineImpl extends SkitchDomVectorImpl implements SkitchDomLine {

    private static final String START_POINT_KEY = "startPoint";
    private static final String END_POINT_KEY = "endPoint";

    public SkitchDomLineImpl() {
        super();
        // A new map replaces the superclass's, leaving only the type marker at first.
        extension = new HashMap<Object, Object>();
        extension.put("type", "Line");
    }

    @Override
    public SkitchDomPoint getStartPoint() {
        // Null until set; a non-point value stored under the key throws ClassCastException.
        return (SkitchDomPoint) extension.get(START_POINT_KEY);
    }

    @Override
    public void setStartPoint(SkitchDomPoint startPoint) {
        extension.put(START_POINT_KEY, startPoint);
    }

    @Override
    public SkitchDomPoint getEndPoint() {
        // Read the same way as the start point: null when unset.
        return (SkitchDomPoint) extension.get(END_POINT_KEY);
    }

    @Override
    public void setEndPoint(SkitchDomPoint endPoint) {
        extension.put(END_POINT_KEY, endPoint);
    }
}
