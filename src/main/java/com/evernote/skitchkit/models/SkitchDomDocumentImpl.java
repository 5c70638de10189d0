/*
 * The constructor makes the three layers, and every later lookup finds a layer by its id rather
 * than by its position, so a parsed page with the layers in another order still works. add chooses
 * the layer from the node's class, while remove and containsNode search every layer, so a node
 * placed directly in any layer is still found.
 */
package com.evernote.skitchkit.models;

import android.graphics.PointF;

import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Page document. Its children are the three layers, found again by their layer id after parsing.
 */
public class SkitchDomDocumentImpl extends SkitchDomNodeImpl implements SkitchDomDocument {

    /**
     * Replaced, not resized, by the two-int constructor and by setFrame.
     */
    private SkitchDomRect frame;
    private Float contentScaleFactor;
    private Float deviceScale;
    private Integer pageNumber;
    /**
     * Created on the first addToUserAgentHistory call; null until then.
     */
    private List<String> userAgentHistory;

    public SkitchDomDocumentImpl() {
        super();
        type = "Document";
        // Each new page gets a fresh random guid.
        setGuid(UUID.randomUUID());
        frame = new SkitchDomRect();
        // Order is background, annotation, text; code here looks layers up by id, not by this
        // order.
        children.add(new SkitchDomLayer(SkitchDomLayer.BACKGROUND_LAYER_ID));
        children.add(new SkitchDomLayer(SkitchDomLayer.ANNOTATION_LAYER_ID));
        children.add(new SkitchDomLayer(SkitchDomLayer.TEXT_LAYER_ID));
    }

    public SkitchDomDocumentImpl(int width, int height) {
        this();
        // Runs after this(), so the default empty frame is replaced by one from (0, 0) to (width,
        // height).
        frame = new SkitchDomRect(0, 0, width, height);
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public SkitchColor getColor() {
        // Null, because a page has no color of its own.
        return null;
    }

    @Override
    public SkitchDomRect getFrame() {
        return frame;
    }

    @Override
    public void setFrame(SkitchDomRect frame) {
        this.frame = frame;
    }

    @Override
    public SkitchDomLayer getBackgroundLayer() {
        return getLayer(SkitchDomLayer.BACKGROUND_LAYER_ID);
    }

    @Override
    public SkitchDomLayer getAnnotationLayer() {
        return getLayer(SkitchDomLayer.ANNOTATION_LAYER_ID);
    }

    @Override
    public SkitchDomLayer getTextLayer() {
        return getLayer(SkitchDomLayer.TEXT_LAYER_ID);
    }

    private SkitchDomLayer getLayer(String layerId) {
        // Returns null when there are no children or no layer with the id; every caller checks for
        // null.
        if (children == null) {
            return null;
        }
        for (SkitchDomNode child : children) {
            // With two layers of the same id, the first one in the list wins.
            if (child instanceof SkitchDomLayer && layerId.equals(((SkitchDomLayer) child).getLayerId())) {
                return (SkitchDomLayer) child;
            }
        }
        return null;
    }

    private SkitchDomLayer getLayerFor(SkitchDomNode node) {
        // Bitmaps are checked first; any node that is not a bitmap, text or stamp goes to the
        // annotations.
        if (node instanceof SkitchDomBitmap) {
            return getBackgroundLayer();
        }
        if (node instanceof SkitchDomText || node instanceof SkitchDomStamp) {
            return getTextLayer();
        }
        return getAnnotationLayer();
    }

    @Override
    public void add(SkitchDomNode node) {
        SkitchDomLayer layer = getLayerFor(node);
        if (layer == null) {
            // Fails loudly rather than dropping the node when the layer it needs is missing.
            throw new IllegalStateException("Document has no layer for " + node.getType());
        }
        if (layer.getChildren() == null) {
            // A copy-on-write list lets code iterate a layer while nodes are added, without
            // ConcurrentModificationException.
            layer.setChildren(new java.util.concurrent.CopyOnWriteArrayList<SkitchDomNode>());
        }
        layer.getChildren().add(node);
    }

    @Override
    public void remove(SkitchDomNode node) {
        if (children == null) {
            return;
        }
        for (SkitchDomNode layer : children) {
            // Removes the first equal node from the first layer that has one, then stops; nodes
            // nested deeper than a layer's own children are not searched.
            if (layer.getChildren() != null && layer.getChildren().remove(node)) {
                return;
            }
        }
    }

    @Override
    public boolean containsNode(SkitchDomNode node) {
        if (children == null) {
            return false;
        }
        for (SkitchDomNode layer : children) {
            // Checks only each layer's direct children.
            if (layer.getChildren() != null && layer.getChildren().contains(node)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsAnnotations() {
        SkitchDomLayer annotations = getAnnotationLayer();
        SkitchDomLayer texts = getTextLayer();
        // A missing layer counts as empty rather than throwing.
        return (annotations != null && annotations.hasChildren()) || (texts != null && texts.hasChildren());
    }

    @Override
    public boolean hasEmptyBackground() {
        SkitchDomLayer background = getBackgroundLayer();
        // True also when the background layer itself is missing.
        return background == null || !background.hasChildren();
    }

    @Override
    public PointF getLargestHeightWidthBackground() {
        // Starts at (0, 0), which is also what a page without background bitmaps gets.
        PointF largest = new PointF(0, 0);
        SkitchDomLayer background = getBackgroundLayer();
        if (background == null || background.getChildren() == null) {
            return largest;
        }
        for (SkitchDomNode node : background.getChildren()) {
            if (node instanceof SkitchDomBitmap && ((SkitchDomBitmap) node).getFrame() != null) {
                SkitchDomRect bitmapFrame = ((SkitchDomBitmap) node).getFrame();
                // Width and height are maximised separately, so the result can come from two
                // bitmaps: 100x50 and 80x120 give (100, 120).
                largest.x = Math.max(largest.x, bitmapFrame.getWidth());
                largest.y = Math.max(largest.y, bitmapFrame.getHeight());
            }
        }
        return largest;
    }

    @Override
    public Float getContentScaleFactor() {
        return contentScaleFactor;
    }

    @Override
    public void setContentScaleFactor(Float contentScaleFactor) {
        this.contentScaleFactor = contentScaleFactor;
    }

    @Override
    public Float getDeviceScale() {
        return deviceScale;
    }

    @Override
    public void setDeviceScale(Float deviceScale) {
        this.deviceScale = deviceScale;
    }

    @Override
    public Integer getPageNumber() {
        return pageNumber;
    }

    @Override
    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * The same agent is recorded once, however often the document is saved by it.
     */
    @Override
    public void addToUserAgentHistory(String userAgent) {
        if (userAgentHistory == null) {
            userAgentHistory = new ArrayList<String>();
        }
        // contains compares with equals, so an agent already listed is skipped; each call scans
        // the whole list.
        if (!userAgentHistory.contains(userAgent)) {
            userAgentHistory.add(userAgent);
        }
    }
}
