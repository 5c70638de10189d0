package com.evernote.skitchkit.views.rendering.filters;

import com.evernote.skitchkit.models.SkitchDomNode;

/**
 * This filter can be used to exclude a single node from rendering
 */
public class ExclusiveCollectionRenderFilter implements RenderFilter {

    public SkitchDomNode mNode;

    /**
     * Creates a new render filter that filters the given node out
     * of the rendered output.
     *
     * @param node The node.
     */
    public ExclusiveCollectionRenderFilter(SkitchDomNode node) {
        mNode = node;
    }

    /**
     * @param node Filters this element instead.
     */
    public void setNode(SkitchDomNode node) {
        mNode = node;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldRenderNode(SkitchDomNode node) {
        // Compares by reference, not equals(), so an equal but distinct node is still rendered. A
        // null mNode excludes only null.
        return node != mNode;
    }
}
