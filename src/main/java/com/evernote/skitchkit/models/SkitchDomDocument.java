/*
 * Contract of a page: the page picks each node's layer from the node's kind, so callers add and
 * remove nodes without naming a layer. The queries report the state of the layers, and the scale,
 * page and user agent values travel with the page.
 */
package com.evernote.skitchkit.models;

import android.graphics.PointF;

/**
 * One markup page: a frame and three layers (background bitmaps, vector annotations, texts and
 * stamps). Nodes are added to and removed from the layer their kind belongs to.
 */
public interface SkitchDomDocument extends SkitchDomNode {

    public SkitchDomRect getFrame();

    public void setFrame(SkitchDomRect frame);

    public SkitchDomLayer getBackgroundLayer();

    public SkitchDomLayer getAnnotationLayer();

    public SkitchDomLayer getTextLayer();

    /**
     * Adds the node to the end of its layer: bitmaps to the background, texts and stamps to the
     * text layer, everything else to the annotations.
     */
    public void add(SkitchDomNode node);

    /**
     * Removes the node from whichever layer holds it.
     */
    public void remove(SkitchDomNode node);

    /**
     * True when any layer holds the node directly.
     */
    public boolean containsNode(SkitchDomNode node);

    /**
     * @return true when the annotation or the text layer has any node.
     */
    public boolean containsAnnotations();

    /**
     * @return true when there is no background bitmap.
     */
    public boolean hasEmptyBackground();

    /**
     * @return the largest width (x) and the largest height (y) among the background bitmap frames.
     */
    public PointF getLargestHeightWidthBackground();

    /**
     * Boxed so that a page that never had the value can keep it as null.
     */
    public Float getContentScaleFactor();

    public void setContentScaleFactor(Float contentScaleFactor);

    public Float getDeviceScale();

    public void setDeviceScale(Float deviceScale);

    /**
     * Null when the page has no number.
     */
    public Integer getPageNumber();

    public void setPageNumber(Integer pageNumber);

    /**
     * Records a user agent in the page's history; the implementation keeps each distinct agent
     * once.
     */
    public void addToUserAgentHistory(String userAgent);
}
