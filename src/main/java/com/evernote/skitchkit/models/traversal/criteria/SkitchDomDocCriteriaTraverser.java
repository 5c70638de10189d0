/*
 * Fans one traversal out to many criteria. Every typed overload casts back to SkitchDomNode and
 * funnels into the generic one, which asks the node to accept each criterion, so the node's own
 * acceptVisitor picks the criterion's matching overload. The walk runs in the constructor, so
 * every criterion must be in the list before construction.
 */
package com.evernote.skitchkit.models.traversal.criteria;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.SkitchDomTraverser;

import java.util.List;

/**
 * Walks the document once, when built, and shows every node to every criterion of the list; the
 * results are then read from getCriteriaList().
 */
public class SkitchDomDocCriteriaTraverser extends SkitchDomTraverser {

    private final List<SkitchDomCriteria> mCriteriaList;

    public SkitchDomDocCriteriaTraverser(List<SkitchDomCriteria> criteriaList, SkitchDomNode doc) {
        mCriteriaList = criteriaList;
        traverseNodes(doc);
    }

    public List<SkitchDomCriteria> getCriteriaList() {
        return mCriteriaList;
    }

    @Override
    public void execute(SkitchDomNode node) {
        // The order of the list is the order in which criteria see each node.
        for (SkitchDomCriteria criteria : mCriteriaList) {
            node.acceptVisitor(criteria);
        }
    }

    @Override
    public void execute(SkitchDomVector node) {
        // The cast selects the generic overload; without it this method would call itself and
        // recurse forever.
        execute((SkitchDomNode) node);
    }

    @Override
    public void execute(SkitchDomArrow node) {
        execute((SkitchDomNode) node);
    }

    @Override
    public void execute(SkitchDomText node) {
        execute((SkitchDomNode) node);
    }

    @Override
    public void execute(SkitchDomBitmap node) {
        execute((SkitchDomNode) node);
    }

    @Override
    public void execute(SkitchDomStamp node) {
        execute((SkitchDomNode) node);
    }
}
