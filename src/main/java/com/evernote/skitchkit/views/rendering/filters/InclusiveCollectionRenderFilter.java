package com.evernote.skitchkit.views.rendering.filters;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This filter only renders the nodes contained in a given collection
 */
public class InclusiveCollectionRenderFilter implements RenderFilter {

    public Collection<SkitchDomNodeImpl> mNodes;

    /**
     * Creates a new render filter that renders only the given nodes.
     *
     * @param nodes A collection of nodes to render.
     */
    public InclusiveCollectionRenderFilter(Collection<SkitchDomNodeImpl> nodes) {
        // The collection is kept by reference, so later changes by the caller change what is
        // rendered.
        mNodes = nodes;
    }

    /**
     * @param node Renders only this element instead.
     */
    public void setNode(SkitchDomNodeImpl node) {
        // Builds a fresh one-element list rather than altering the caller's collection.
        mNodes = new ArrayList<SkitchDomNodeImpl>(1);
        mNodes.add(node);
    }

    /**
     * @param nodes A collection of nodes to render.
     */
    public void setNodes(Collection<SkitchDomNodeImpl> nodes) {
        mNodes = nodes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldRenderNode(SkitchDomNode node) {
        // A null collection renders nothing. Membership follows the collection's own contains().
        if(mNodes == null) {
            return false;
        } else {
            return mNodes.contains(node);
        }
    }
}
