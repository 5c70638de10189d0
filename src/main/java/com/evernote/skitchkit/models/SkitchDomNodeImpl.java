/*
 * Holds the state common to all concrete nodes and implements the node contract with plain field
 * access; subclasses set type and extension in their constructors. Identity rests on the guid:
 * equals and hashCode both read getGuid(), so a node's guid must not change while the node sits in
 * a hash-based collection.
 */
package com.evernote.skitchkit.models;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fields shared by all nodes. The field names are the keys of the JSON form. Two nodes with the
 * same guid are equal, so a node can be found or removed by its guid alone.
 */
public abstract class SkitchDomNodeImpl implements SkitchDomNode {

    protected String type;
    protected String guid;
    protected Map<Object, Object> extension;
    protected SkitchAffineTransform transform;
    protected CopyOnWriteArrayList<SkitchDomNode> children;

    public SkitchDomNodeImpl() {
        // Every node starts with an empty, non-null child list; setChildren can still replace it
        // with null, which hasChildren tolerates.
        children = new CopyOnWriteArrayList<SkitchDomNode>();
    }

    @Override
    public CopyOnWriteArrayList<SkitchDomNode> getChildren() {
        return children;
    }

    @Override
    public void setChildren(CopyOnWriteArrayList<SkitchDomNode> children) {
        this.children = children;
    }

    @Override
    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isSelectable() {
        // Default is not selectable; stamps and texts override this to return true.
        return false;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public void setGuid(UUID uuid) {
        // A null UUID clears the guid instead of throwing.
        this.guid = uuid == null ? null : uuid.toString();
    }

    @Override
    public Map<Object, Object> getExtension() {
        return extension;
    }

    @Override
    public void setExtension(Map<Object, Object> extension) {
        this.extension = extension;
    }

    @Override
    public SkitchAffineTransform getTransform() {
        return transform;
    }

    @Override
    public void setTransform(SkitchAffineTransform transform) {
        this.transform = transform;
    }

    /**
     * Nodes without a guid are only equal to themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SkitchDomNode)) {
            return false;
        }
        String myGuid = getGuid();
        return myGuid != null && myGuid.equals(((SkitchDomNode) o).getGuid());
    }

    @Override
    public int hashCode() {
        String myGuid = getGuid();
        // Falls back to the identity hash when there is no guid, matching equals, where a
        // guid-less node equals only itself.
        return myGuid == null ? System.identityHashCode(this) : myGuid.hashCode();
    }
}
