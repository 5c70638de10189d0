/*
 * Visitor over the markup node kinds using double dispatch: a caller invokes
 * node.acceptVisitor(visitor), and the node chooses which execute overload runs.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;

/**
 * One overload per node kind; each node calls the one matching its static type from acceptVisitor.
 */
public interface SkitchDomVisitor {

    /**
     * Catch-all overload for kinds that have none of their own.
     */
    public void execute(SkitchDomNode node);

    public void execute(SkitchDomVector node);

    public void execute(SkitchDomArrow node);

    public void execute(SkitchDomText node);

    public void execute(SkitchDomBitmap node);

    public void execute(SkitchDomStamp node);
}
