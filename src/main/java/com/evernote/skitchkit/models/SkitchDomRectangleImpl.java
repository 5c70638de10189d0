/*
 * Keeps all rectangle geometry in the node's extension map rather than in fields, so it travels
 * with the extension's JSON form. The constructor replaces any extension the parent set with a
 * fresh map tagged as a polygon.
 */
package com.evernote.skitchkit.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Rectangle stored as a "Polygon" vector: the vertices sit in the extension map, the corner radius
 * in an "extension" map nested inside it, as in the JSON form.
 */
public class SkitchDomRectangleImpl extends SkitchDomVectorImpl implements SkitchDomRectangle {

    private static final String VERTICES_KEY = "vertices";
    private static final String INNER_EXTENSION_KEY = "extension";
    private static final String CORNER_RADIUS_KEY = "cornerRadius";

    public SkitchDomRectangleImpl() {
        super();
        extension = new HashMap<Object, Object>();
        extension.put("type", "Polygon");
    }

    @Override
    public SkitchDomPoint[] getVertices() {
        // The cast throws ClassCastException if the map holds anything other than a point array
        // under this key.
        return (SkitchDomPoint[]) extension.get(VERTICES_KEY);
    }

    @Override
    public void setVertices(SkitchDomPoint[] vertices) {
        extension.put(VERTICES_KEY, vertices);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setCornerRadius(float cornerRadius) {
        // The nested map is created on the first radius set and reused afterwards.
        Map<Object, Object> inner = (Map<Object, Object>) extension.get(INNER_EXTENSION_KEY);
        if (inner == null) {
            inner = new HashMap<Object, Object>();
            extension.put(INNER_EXTENSION_KEY, inner);
        }
        inner.put(CORNER_RADIUS_KEY, cornerRadius);
    }
}
