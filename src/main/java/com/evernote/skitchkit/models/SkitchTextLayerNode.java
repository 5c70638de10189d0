/*
 * Single-method interface shared by stamps and text nodes, both of which implement setText.
 */
package com.evernote.skitchkit.models;

/**
 * A node of the text layer that can take over the text of a label text node.
 */
public interface SkitchTextLayerNode {

    public void setText(String text);
}
