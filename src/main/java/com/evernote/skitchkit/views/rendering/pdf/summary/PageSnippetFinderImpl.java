package com.evernote.skitchkit.views.rendering.pdf.summary;

import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for traversing {@link com.evernote.skitchkit.models.SkitchDomDocument}
 * nodes to find the {@link android.graphics.RectF} equivalent of
 * a snippet of that said document.
 */
public class PageSnippetFinderImpl implements PageSnippetFinder {

    /**
     * Lower bound: init raises any smaller requested section count to this value.
     */
    public static final int MIN_NUMBER_OF_SECTIONS = 3;

    public int mNumOfPageSectionsToFindSnippets;

    public SkitchDomDocument mDocument;
    public List<PageSection> mPageSections;

    public PageSnippetFinderImpl(SkitchDomDocument doc) {
        this(doc, MIN_NUMBER_OF_SECTIONS);
    }

    /**
     * Constructor for class
     *
     * @param doc                      - document with RectF that we want
     * @param numberOfPageSectionsToUse - values below MIN_NUMBER_OF_SECTIONS are raised to it
     */
    public PageSnippetFinderImpl(SkitchDomDocument doc, int numberOfPageSectionsToUse) {
        init(doc, numberOfPageSectionsToUse);
    }

    /**
     * General setup for the class, required for constructor and if
     * document is set after the class was created
     */
    public final void init(SkitchDomDocument doc, int numberOfPageSectionsToUse) {
        //Assume min so if we are passed less than min, force min
        mNumOfPageSectionsToFindSnippets = Math.max(numberOfPageSectionsToUse, MIN_NUMBER_OF_SECTIONS);

        mPageSections = new ArrayList<PageSection>();

        mDocument = doc;
    }

    @Override
    public List<Snippet> findSnippetsInDocument() {

        // A missing document yields null rather than an empty list, so callers must check for it.
        if (mDocument == null) {
            return null;
        }

        generatePageSections();
        return getSnippetsFromSections();
    }

    /**
     * Will generate page sections that can be used to add nodes to
     * depending on there bounding rect
     */
    public final void generatePageSections() {

        if (mDocument != null && mDocument.getFrame() != null) {

            // The ceiling keeps the sections from falling short of the full height, e.g. a height
            // of 792 split into 3 gives sections 264 high. The last section is clipped to the page
            // bottom.
            int pageHeightInSections = (int) Math.ceil(mDocument.getFrame().getHeight() / mNumOfPageSectionsToFindSnippets);

            float pageSectionWidth = mDocument.getFrame().getWidth();

            float pageSectionTop = 0;

            final float sectionLeft = mDocument.getFrame().getX();
            final float sectionRight = sectionLeft + pageSectionWidth;
            final float pageBottom = mDocument.getFrame().getY() + mDocument.getFrame().getHeight();
            for (int i = 0; i < mNumOfPageSectionsToFindSnippets; i++) {

                final float offsetTop = mDocument.getFrame().getY() + pageSectionTop;
                float sectionBottom = Math.min(pageBottom, offsetTop + pageHeightInSections);
                // Each PageSection traverses the whole document, so the cost grows with sections
                // times nodes.
                PageSection section = new PageSection(new RectF(sectionLeft,
                        offsetTop,
                        sectionRight,
                        sectionBottom), mDocument);

                mPageSections.add(section);
                pageSectionTop += pageHeightInSections;
            }

            // Merging runs only after every section exists, because it compares each section with
            // its neighbour.
            combineAdjacentIntersectingPageSections();
        } else {
            throw new IllegalStateException("must set document and frame to get snippets for page");
        }
    }

    /**
     * Will look for adjacent sections that contain the same SkitchDomNodes and
     * then combine them into a single larger section
     */
    public final void combineAdjacentIntersectingPageSections() {

        int sizeOfPageSections = mPageSections.size();

        for (int i = 0; i < sizeOfPageSections; i += 1) {

            int next = i + 1;

            //if there is no next, done
            if (next >= sizeOfPageSections) {
                break;
            }

            PageSection currentSection = mPageSections.get(i);

            //set the next section to the current
            PageSection nextSection = mPageSections.get(next);

            // A node found in both neighbours merges them into one section. A node spanning three
            // sections collapses all three.
            if (doListsIntersect(currentSection.getSectionNodes(), nextSection.getSectionNodes())) {

                // Removal is by object, and both sections are removed before the merged one goes
                // in at index i.
                mPageSections.remove(currentSection);
                mPageSections.remove(nextSection);

                RectF bigSectionRect = combinePageRects(currentSection.getPageSectionRect(),
                        nextSection.getPageSectionRect());

                // The merged section traverses the document again, so its nodes and extents cover
                // the combined rect.
                PageSection bigSection = new PageSection(bigSectionRect, mDocument);
                mPageSections.add(i, bigSection);

                //set the new size
                sizeOfPageSections = mPageSections.size();
                //start again at this index since we remove it
                i -= 1;
            }
        }
    }

    /**
     * Will combine two {@link RectF} into a single rect
     *
     * @param rectA - first rect in the top most spot
     * @param rectB - second rect in the bottom most spot
     * @return - combined rect, see comment above for top and bottom
     */
    public final RectF combinePageRects(RectF rectA, RectF rectB) {

        // rectA must be the upper rect; the left and right edges come from it alone.
        return new RectF(rectA.left,
                rectA.top,
                rectA.right,
                rectB.bottom);
    }

    /**
     * @param listA - list of stuff
     * @param listB - other list of stuff
     * @return needs to have at least 1 common item between lists
     */
    public final boolean doListsIntersect(List<SkitchDomNode> listA, List<SkitchDomNode> listB) {

        if (listA != null && listA.size() >= 1 && listB != null && listB.size() >= 1) {

            // Works on a copy so that retainAll does not change listA. Matching uses the nodes'
            // equals.
            List<SkitchDomNode> listCopy = new ArrayList<SkitchDomNode>(listA);
            listCopy.retainAll(listB);
            return listCopy.size() >= 1;
        } else {

            return false;
        }
    }

    /**
     * Will generate a snippet from the trimmed rect of each section that holds nodes
     *
     * @return - list of snippets from this class
     */
    public final List<Snippet> getSnippetsFromSections() {

        List<Snippet> snippets = new ArrayList<Snippet>();

        for (PageSection section : mPageSections) {

            // Sections without nodes are skipped, so their inverted extents are never used.
            if (section.getSectionNodes() != null && section.getSectionNodes().size() > 0) {

                // The document's page number must be set, since it is unboxed here.
                Snippet pageSnippet = new Snippet(section.getTrimmedSectionRect(),
                                                  mDocument.getPageNumber().intValue());

                snippets.add(pageSnippet);
            }
        }

        return snippets;
    }
}
