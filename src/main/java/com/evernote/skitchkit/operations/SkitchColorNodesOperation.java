/*
 * Recolours a fixed set of nodes and can restore their previous colours. The constructor records
 * each node's current colour in oldColors, in node order. apply then paints the new colour into
 * the slot each kind uses: fill for arrows and text, stroke for other vectors. unapply writes the
 * recorded colours back. The constructor, apply and unapply test node types in the same order,
 * because oldColors is matched to nodes by position.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Color;

import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchDomVectorImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SkitchColorNodesOperation implements SkitchOperation {

    private SkitchColor mCurColor;
    private SkitchDomNode[] mNodes;
    /**
     * Only arrow, vector and text nodes add an entry here, so a node of any other type leaves this
     * list shorter than mNodes.
     */
    private List<SkitchDomColor> oldColors;

    public SkitchColorNodesOperation(SkitchDomNode node, SkitchColor color) {
        this(new SkitchDomNode[] {node}, color);
    }

    public SkitchColorNodesOperation(Collection<SkitchDomNodeImpl> nodes, SkitchColor color) {
        // The array follows the collection's iteration order, and that order becomes the order of
        // oldColors.
        this(nodes.toArray(new SkitchDomNodeImpl[0]), color);
    }

    public SkitchColorNodesOperation(SkitchDomNode[] nodes, SkitchColor color) {
        mNodes = nodes;
        oldColors = new ArrayList<>();
        for (SkitchDomNode node : mNodes) {
            // Arrows are tested before the general vector type, so an arrow's fill colour is what
            // gets saved here and what apply and unapply later set.
            if (node instanceof  SkitchDomArrowImpl) {
                oldColors.add(((SkitchDomVector) node).getFillColor());
            }
            else if (node instanceof SkitchDomVectorImpl) {
                oldColors.add(((SkitchDomVector) node).getStrokeColor());
            }
            else if (node instanceof SkitchDomTextImpl) {
                oldColors.add(((SkitchDomText) node).getFillColor());
            }
        }
        mCurColor = color;
    }

    @Override
    public void apply() {
        for (SkitchDomNode node : mNodes) {
            if (node instanceof  SkitchDomArrowImpl) {
                ((SkitchDomArrowImpl) node).setFillColor(new SkitchDomColor(mCurColor));
            }
            else if (node instanceof SkitchDomVectorImpl) {
                SkitchDomVector vector = (SkitchDomVector) node;
                // translucent strokes are highlighter strokes and keep the highlighter variant
                int alpha = Color.alpha(vector.getStrokeColor().argb());
                // 0xE5 is 229 out of 255. A stroke with alpha 128 gets the highlighter variant of
                // the new colour, while a fully opaque stroke (alpha 255) gets the colour itself.
                if (alpha < 0xE5) {
                    vector.setStrokeColor(new SkitchDomColor(mCurColor.getHighlighterColor()));
                }
                else {
                    vector.setStrokeColor(new SkitchDomColor(mCurColor));
                }

            }
            else if (node instanceof SkitchDomTextImpl) {
                ((SkitchDomText) node).setFillColor(new SkitchDomColor(mCurColor));
            }
        }
    }

    @Override
    public void unapply() {
        // A size mismatch means some node had no recorded colour, so indices would no longer line
        // up. For example, nodes [arrow, text] record two colours and are restored, but an arrow
        // plus a node of another type record one colour and nothing is restored.
        if (mNodes.length != oldColors.size()) {
            return;
        }
        for (int i = 0; i < mNodes.length; i++) {
            SkitchDomNode node = mNodes[i];
            if (node instanceof  SkitchDomArrowImpl) {
                ((SkitchDomArrowImpl) node).setFillColor(oldColors.get(i));
            }
            else if (node instanceof SkitchDomVectorImpl) {
                ((SkitchDomVector) node).setStrokeColor(oldColors.get(i));
            }
            else if (node instanceof SkitchDomTextImpl) {
                ((SkitchDomText) node).setFillColor(oldColors.get(i));
            }
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
