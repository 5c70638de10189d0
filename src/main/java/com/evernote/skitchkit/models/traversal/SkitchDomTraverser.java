/*
 * Walks a node tree so that each child's descendants are visited before the child itself accepts
 * this visitor; the node passed in is never visited itself.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomNode;

public abstract class SkitchDomTraverser implements SkitchDomVisitor {

    public void traverseNodes(SkitchDomNode n) {

        if ( n == null ) {
            return;
        }

        if ( n.getChildren() == null ) {
            return;
        }


        for ( SkitchDomNode child : n.getChildren() ) {
            traverseNodes(child);
            child.acceptVisitor(this);
        }
    }
}
