/*
 * Declares a node that groups per-page SkitchDomDocument objects; it adds pages, looks them up by
 * index, and reports the page count and whether any page holds annotations.
 */
package com.evernote.skitchkit.models;

/**
 * A document made of page documents, one for each page of a PDF.
 */
public interface SkitchMultipageDomDocument extends SkitchDomNode {

    public void addPage(SkitchDomDocument document);

    /**
     * @param page zero-based page number
     * @return the page document, or null when there is none for that page
     */
    public SkitchDomDocument getPage(int page);

    public int getNumberOfPages();

    public boolean containsAnnotations();
}
