package com.evernote.skitchkit.views.rendering.filters;

import com.evernote.skitchkit.models.SkitchDomNode;

/**
 * This is a filter that can be applied to Dom rendering. It determines if a DomNode
 * should be included in the render. This filter is used to exclude certain parts of
 * the hierarchy from being rendered.
 */
public interface RenderFilter {

    /**
     * Determines whether the node should be rendered in the view.
     * @param node The node in question.
     * @return True if it should be rendered.
     */
    public boolean shouldRenderNode(SkitchDomNode node);
}
