/*
 * Declares the contract every node of the markup tree shares: children held in a copy-on-write
 * list, a string guid, a type name, a color, an extension map and an affine transform. It also
 * declares acceptVisitor, so a SkitchDomVisitor can dispatch on the node's kind.
 */
package com.evernote.skitchkit.models;

import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node of the markup document tree: document, layer, or one annotation.
 */
public interface SkitchDomNode extends Traversable, Serializable {

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor);

    public CopyOnWriteArrayList<SkitchDomNode> getChildren();

    public void setChildren(CopyOnWriteArrayList<SkitchDomNode> children);

    public boolean hasChildren();

    /**
     * @return the JSON type name ("Document", "Layer", "Vector", "Text", "Bitmap", ...).
     */
    public String getType();

    public boolean isSelectable();

    public String getGuid();

    public void setGuid(String guid);

    /**
     * Stores the UUID in its string form, so both setters fill the same guid.
     */
    public void setGuid(UUID uuid);

    public SkitchColor getColor();

    public Map<Object, Object> getExtension();

    public void setExtension(Map<Object, Object> extension);

    public SkitchAffineTransform getTransform();

    public void setTransform(SkitchAffineTransform transform);
}
