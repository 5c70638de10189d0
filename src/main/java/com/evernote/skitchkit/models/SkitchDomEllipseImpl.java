/*
 * Keeps the geometry in the extension map under fixed keys, so it is stored in the same map as the
 * type marker. Getters read that map with fallbacks: the path center for a missing center, and 0
 * for a missing or non-numeric radius or theta.
 */
package com.evernote.skitchkit.models;

import java.util.HashMap;

/**
 * Ellipse whose geometry lives in the extension map beside the "type" marker, as in the JSON form.
 */
public class SkitchDomEllipseImpl extends SkitchDomVectorImpl implements SkitchDomEllipse {

    private static final String CENTER_KEY = "center";
    private static final String X_RADIUS_KEY = "xradius";
    private static final String Y_RADIUS_KEY = "yradius";
    private static final String THETA_KEY = "theta";

    public SkitchDomEllipseImpl() {
        super();
        // A new map replaces whatever the superclass set, leaving only the type marker at first.
        extension = new HashMap<Object, Object>();
        extension.put("type", "Ellipse");
    }

    /**
     * The stored center; without one, the center of the path.
     */
    @Override
    public SkitchDomPoint getCenter() {
        // Any value under "center" that is not a point throws ClassCastException here.
        SkitchDomPoint center = (SkitchDomPoint) extension.get(CENTER_KEY);
        return center != null ? center : super.getCenter();
    }

    @Override
    public void setCenter(SkitchDomPoint center) {
        extension.put(CENTER_KEY, center);
    }

    @Override
    public Float getXRadius() {
        // getFloat returns a primitive, so a missing radius reads as 0, never null.
        return getFloat(X_RADIUS_KEY);
    }

    @Override
    public void setXRadius(float xRadius) {
        extension.put(X_RADIUS_KEY, xRadius);
    }

    @Override
    public Float getYRadius() {
        return getFloat(Y_RADIUS_KEY);
    }

    @Override
    public void setYRadius(float yRadius) {
        extension.put(Y_RADIUS_KEY, yRadius);
    }

    @Override
    public Float getTheta() {
        return getFloat(THETA_KEY);
    }

    @Override
    public void setTheta(float theta) {
        extension.put(THETA_KEY, theta);
    }

    private float getFloat(String key) {
        // Any Number, such as a Double or an Integer, is narrowed to float.
        Object value = extension.get(key);
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }
}
