/*
 * The entry point of double dispatch: the implementer calls back the visitor overload that fits
 * it.
 */
package com.evernote.skitchkit.models.traversal;

/**
 * Something a SkitchDomVisitor can visit.
 */
public interface Traversable {

    public void acceptVisitor(SkitchDomVisitor visitor);
}
