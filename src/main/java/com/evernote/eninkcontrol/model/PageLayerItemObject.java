package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;

import com.evernote.eninkcontrol.bplist.IBPlistEncoded;
import com.evernote.eninkcontrol.inkml.IInkMLEncoded;
import com.evernote.eninkcontrol.util.IJSONEncoded;

/**
* Page Layer Item is an abstract object that describes an item in a page layer.
* It exposes minimal interface to allow each item to be queried for hit testing, transformed for selection
* and query bounding rects for each type
*/
public abstract class PageLayerItemObject implements
        IJSONEncoded, IBPlistEncoded, IInkMLEncoded {

    /**
     * Holds the value passed to the constructor, normally one of the PAGEITEM_TYPE_ values. The
     * constructor does not validate it.
     */
    public int _type = 0;

    /**
     * These are bit flags combined with OR. For example, ADJUSTED_NODE | ADJUSTED_SIDE is 0x06,
     * and ADJUSTED_ANY sets all eight low bits.
     */
    public static final int ADJUSTED_ANY = 0xff;
    public static final int ADJUSTED_NONE = 0x00;
    public static final int ADJUSTED_CENTER = 0x01;
    public static final int ADJUSTED_NODE = 0x02;
    public static final int ADJUSTED_SIDE = 0x04;

    public static int PAGEITEM_TYPE_STROKE = 1;
    public static int PAGEITEM_TYPE_SHAPE = 2;
    public static String PAGEITEM_TYPE_STROKE_NAME = "stroke";
    public static String PAGEITEM_TYPE_SHAPE_NAME = "shape";

    public PageLayerItemObject(int type)
    {
        _type = type;
    }

    /**
     * Factory to create a new PageLayerItemObject by its type
     * @param srcObj layerItem to use as a prototype to initialize a new item
     * @return a new, cloned page layer item, or null if the item is not a stroke
     */
    public static PageLayerItemObject createPageLayerItemObject(PageLayerItemObject srcObj)
    {
        PageLayerItemObject rval = null;

        // isStroke must return true only for PageLayerStrokeObject instances, otherwise the cast
        // below throws ClassCastException.
        if (srcObj.isStroke())
        {
            rval = PageLayerStrokeObject.createPageLayerStrokeObject((PageLayerStrokeObject)srcObj);
        }

        return rval;
    }

    /**
     * Return My bounding rectangle which describes the minimal bounds enclosing the item
     * @return the bounding rectangle of the item
     */

    abstract public PURectF getBoundingRect();

    public boolean isImage() {
        return false;
    }

    /**
     * Return true if This item is an ink stroke
     * @return true if this item is a stroke
     */
    public boolean isStroke() {
        // Stroke subclasses override this. createPageLayerItemObject clones only items for which
        // it returns true.
        return false;
    }

    /**
     * Return true if the item is selected
     * @return true If the item is selected
     */
    abstract public boolean isSelected();

    /**
     * Return a new item with the contained transformation applied to our points
     * @param matrix the transformation to apply to each point
     * @param thumbPosition additional position values used by the transformation
     * @return the new transformed object
     */
    abstract public PageLayerItemObject itemWithTransformation(Matrix matrix, float[] thumbPosition);

    /**
     * Return the item with a translation offset applied
     * @param xOffset x direction to translate item
     * @param yOffset y direction to translate item
     * @return the offset item
     */
    abstract public PageLayerItemObject itemWithTranslationOffset(float xOffset, float yOffset);

    /**
     * Return true if the given point (represented by a rectangle) is within My area
     * @param point a rect representing a point to test if I contain
     * @return true if the point intersects or is otherwise inside the item area
     */
    abstract public boolean isUnderPoint(PURectF point);

    /**
     * Mark the item as selected
     * @param selectFlag true if the item should be marked as selected, false if it should be marked as not selected
     */
    abstract public void setSelected(boolean selectFlag);

    abstract public void scaleTraceWidths(float scale);
}
