/*
 * Holds the pages of a multi-page document as child nodes, along with a map from page number to
 * page document that is built lazily. The map is rebuilt by indexChildren on setChildren and the
 * first time a query needs it. addPage stores one more entry in it. mIndexHasRan records that a
 * build was tried, so getPage and getNumberOfPages do not retry after a build that found null
 * children. The page count is the highest page number plus one, not the number of entries.
 */
package com.evernote.skitchkit.models;

import android.annotation.SuppressLint;

import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SkitchMultiPageDomDocumentImpl extends SkitchDomNodeImpl implements SkitchMultipageDomDocument {

    /**
     * Set to true as soon as indexChildren runs, even when it leaves the map null because there
     * were no children.
     */
    private boolean mIndexHasRan;
    /**
     * Stays null until indexChildren finds a non-null child list. The keys are page numbers, and a
     * later document with the same number replaces an earlier one.
     */
    private Map<Integer, SkitchDomDocument> mDocumentIndex;


    private void addDocumentToIndex(SkitchDomDocument document) {

        if (document == null || document.getPageNumber() == null) {
            throw new IllegalArgumentException("Document can not have a null page number");
        }

        // By this point addPage has already appended the document to the children, so building the
        // index here picks it up. The put below then stores it again under the same key.
        if (!isDocumentIndexed()) {
            indexChildren();
        }

        mDocumentIndex.put(document.getPageNumber(), document);
    }

    private boolean isDocumentIndexed() {
        return mDocumentIndex != null;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void addPage(SkitchDomDocument docuemnt) {
        getChildren().add(docuemnt);
        addDocumentToIndex(docuemnt);
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {

    }

    @Override
    public SkitchColor getColor() {
        return null;
    }

    /**
     * Checks only pages in the index, building the index first if it has not been built yet.
     */
    public boolean containsAnnotations() {

        if (!isDocumentIndexed()) {
            indexChildren();
            if (!isDocumentIndexed()) {
                return false;
            }
        }

        // Only documents in the index are checked. Children that are not SkitchDomDocument
        // instances are never indexed, so they never count.
        Collection<SkitchDomDocument> docs = mDocumentIndex.values();
        for (SkitchDomDocument d : docs) {
            if (d.containsAnnotations()) {
                return true;
            }
        }

        return false;
    }


    @Override
    public int getNumberOfPages() {

        if (!isDocumentIndexed()) {
            if (mIndexHasRan) {
                return 0; // We've already ran the index and we didn't find anything
            } else {
                indexChildren();
            }
        }

        if (mDocumentIndex.size() == 0) {
            return 0;
        }

        // Example: with pages 0, 1 and 3 indexed, maxPage becomes 3 and the method returns 4. The
        // missing page 2 is still counted.
        int maxPage = 0;
        Set<Integer> pages = mDocumentIndex.keySet();
        for (Integer p : pages) {
            if (p > maxPage) {
                maxPage = p;
            }
        }

        //This should be zero indexed
        maxPage++;

        return maxPage;
    }

    @Override
    public SkitchDomDocument getPage(int page) {

        if (!isDocumentIndexed()) {
            if (mIndexHasRan) {
                return null; // We've already ran the index and we didn't find anything
            } else {
                indexChildren();
            }
        }

        // The lookup is by page number key, not by position in the child list. An unknown number
        // returns null.
        return mDocumentIndex.get(page);
    }

    @SuppressLint("UseSparseArrays")
    public void indexChildren() {

        // This is set before the null check, so an early return still counts as a completed run.
        mIndexHasRan = true;

        if (getChildren() == null) {
            return;
        }

        // A new map is built on every run, so entries for children that are no longer present are
        // dropped.
        mDocumentIndex = new HashMap<Integer, SkitchDomDocument>();

        for (SkitchDomNode n : getChildren()) {
            if (n instanceof SkitchDomDocument) {
                SkitchDomDocument doc = (SkitchDomDocument) n;

                // Unlike addDocumentToIndex, this does not reject a null page number, and HashMap
                // accepts null as a key.
                mDocumentIndex.put(doc.getPageNumber(), doc);
            }
        }
    }

    @Override
    public void setChildren(CopyOnWriteArrayList<SkitchDomNode> children) {
        super.setChildren(children);
        // Keeps the page index in step with a replaced child list.
        indexChildren();
    }
}
