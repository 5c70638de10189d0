/*
 * Base of every criterion: a visitor whose overloads all do nothing, so a subclass overrides only
 * the kinds it inspects and reports its result through isCriteriaMet after the walk.
 */
package com.evernote.skitchkit.models.traversal.criteria;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;

/**
 * A condition checked over the nodes of a document by SkitchDomDocCriteriaTraverser. Every node
 * is shown to the criterion; subclasses look only at the kinds they care about.
 */
public abstract class SkitchDomCriteria implements SkitchDomVisitor {

    /**
     * Read this after the traversal; before it, the result reflects only the state the subclass
     * starts with.
     */
    public abstract boolean isCriteriaMet();

    @Override
    public void execute(SkitchDomNode node) { }

    @Override
    public void execute(SkitchDomVector node) { }

    @Override
    public void execute(SkitchDomArrow node) { }

    @Override
    public void execute(SkitchDomText node) { }

    @Override
    public void execute(SkitchDomBitmap node) { }

    @Override
    public void execute(SkitchDomStamp node) { }
}
