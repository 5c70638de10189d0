/*
 * Uses the base traverser's walk to visit every node under a root, and keeps the nodes whose
 * execute overload adds them. getEraseableNodes is the only entry point and returns a fresh list
 * on each call.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collects the markup of a document: vectors, arrows, texts and stamps. Bitmaps and layers are
 * not markup and are left out.
 */
public class SkitchEraseMarkupTraverser extends SkitchDomTraverser {

    private List<SkitchDomNode> mEraseableNodes;

    /**
     * Synchronized because the result list is a field reset on each call; two concurrent walks on
     * one instance would otherwise mix their nodes.
     */
    public synchronized Collection<SkitchDomNode> getEraseableNodes(SkitchDomNode root) {
        mEraseableNodes = new ArrayList<SkitchDomNode>();
        traverseNodes(root);
        return mEraseableNodes;
    }

    @Override
    public void execute(SkitchDomNode node) { }

    @Override
    public void execute(SkitchDomVector node) {
        mEraseableNodes.add(node);
    }

    @Override
    public void execute(SkitchDomArrow node) {
        mEraseableNodes.add(node);
    }

    @Override
    public void execute(SkitchDomText node) {
        mEraseableNodes.add(node);
    }

    @Override
    public void execute(SkitchDomBitmap node) { }

    @Override
    public void execute(SkitchDomStamp node) {
        mEraseableNodes.add(node);
    }
}
