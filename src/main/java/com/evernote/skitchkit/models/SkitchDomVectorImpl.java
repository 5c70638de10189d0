/*
 * Models one vector drawing node as a stroke color, fill color, line width and a path string. The
 * geometry queries rebuild an EnumerablePath from that string on every call, so the returned Path
 * and center always reflect the current string and nothing is cached between calls. Visitors reach
 * this node through acceptVisitor, which calls the visitor's execute with this node.
 */
package com.evernote.skitchkit.models;

import android.graphics.Path;
import android.graphics.Point;

import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.views.EnumerablePath;

public class SkitchDomVectorImpl extends SkitchDomNodeImpl implements SkitchDomVector {

    private SkitchDomColor strokeColor;
    private float lineWidth;
    private SkitchDomColor fillColor;
    private String path;

    public SkitchDomVectorImpl() {
        // The tag "Vector" is the same type string that SkitchDomNodeAdapter dispatches on when it
        // reads nodes from JSON.
        this.type = "Vector";
    }

    public void acceptVisitor(SkitchDomVisitor visitor) {
        visitor.execute(this);
    }

    /**
     * Returns null when no path string is set. Otherwise it parses a new Path from the string, so
     * callers get a fresh object each time.
     */
    public Path getAndroidPath() {
        if (path == null) {
            return null;
        }
        // This local shadows the field, so the string is read through this.path.
        EnumerablePath path = new EnumerablePath();
        path.parsePath(this.path);
        return path.getAndroidPath();
    }

    public SkitchDomPoint getCenter() {
        if (path == null) {
            return null;
        }
        EnumerablePath path = new EnumerablePath();
        path.parsePath(this.path);
        // The center comes back as an integer android Point and is copied into a new
        // SkitchDomPoint.
        Point center = path.getCenter();
        SkitchDomPoint rval = new SkitchDomPoint();
        rval.setX(center.x);
        rval.setY(center.y);

        return rval;
    }

    /**
     * Only the stroke color is reported, and fill color is ignored. The result is null when no
     * stroke color is set.
     */
    public SkitchColor getColor() {
        if (getStrokeColor() != null) {
            return getStrokeColor().fromSkitchDomColor();
        }
        return null;
    }

    @Override
    public SkitchDomColor getFillColor() {
        return fillColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public String getPath() {
        return path;
    }

    @Override
    public SkitchDomColor getStrokeColor() {
        return strokeColor;
    }

    public boolean isSelectable() {
        return true;
    }

    @Override
    public void setFillColor(SkitchDomColor fillColor) {
        this.fillColor = fillColor;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setPath(String path) {
        this.path = path;
    }


    @Override
    public void setStrokeColor(SkitchDomColor strokeColor) {
        this.strokeColor = strokeColor;
    }
}
