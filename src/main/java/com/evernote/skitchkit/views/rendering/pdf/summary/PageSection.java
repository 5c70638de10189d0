package com.evernote.skitchkit.views.rendering.pdf.summary;

import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.SkitchDomTraverser;
import com.evernote.skitchkit.views.EnumerablePath;

import java.util.ArrayList;
import java.util.List;

/**
 * Section of a page that will hold a section
 * of the page and all SkitchDom elements
 * that fall in this pages section
 */
public class PageSection extends SkitchDomTraverser {

    public List<SkitchDomNode> mSectionNodes;

    public RectF mPageSectionRect;

    public float mMaxY;
    public float mMinY;
    public float mMinSnippetMargin;

    /**
     * The constructor traverses the whole document at once. Membership and Y extents are fixed by
     * the rect passed here.
     */
    public PageSection(RectF pageSectionRect, SkitchDomDocument doc) {
        mMaxY = pageSectionRect.top;
        // The extents start inverted, max at the top and min at the bottom, so the first node
        // pulls each one to its own edge. With no nodes, min stays above max.
        mMinY = pageSectionRect.bottom;
        mPageSectionRect = pageSectionRect;
        mSectionNodes = new ArrayList<SkitchDomNode>();
        //trim the snippet to within a sixth of the section height
        //off of the top and bottom if we can
        mMinSnippetMargin = pageSectionRect.height() / 6;

        traverseNodes(doc);
    }

    @Override
    public void execute(SkitchDomArrow arrow) {

        // Arrows count by the bounding rect of their path.
        EnumerablePath rectPath = new EnumerablePath();
        rectPath.parsePath(arrow.getPath());

        if (doesRectIntersectSection(rectPath.getBoundingRect())) {

            adjustMaxAndMinOfSection(rectPath.getBoundingRect());
            mSectionNodes.add(arrow);
        }

    }

    /**
     * Bitmaps never join a section, so on their own they never produce a snippet.
     */
    @Override
    public void execute(SkitchDomBitmap bitmap) {
        return;
    }

    /**
     * Nodes of any other type are ignored in the same way.
     */
    @Override
    public void execute(SkitchDomNode node) {
        return;
    }

    @Override
    public void execute(SkitchDomText text) {
        // String.split drops trailing empty strings, so trailing newlines add no lines. A text of
        // only "\n" counts as 0 lines.
        float numberOfLines = 1 * text.getText().split("\n").length;

        float left = text.getOrigin().getX();
        float top = text.getOrigin().getY();
        float right = text.getOrigin().getX() + 1;
        float bottom = text.getOrigin().getY() + (text.getFont().getSize() * numberOfLines);

        // The rect is one unit wide because text width is not measured here. Its height is font
        // size times lines, e.g. 12 x 3 = 36.
        RectF boundingRect = new RectF(left, top, right, bottom);

        if (doesRectIntersectSection(boundingRect)) {

            adjustMaxAndMinOfSection(boundingRect);

            mSectionNodes.add(text);
        }
    }

    @Override
    public void execute(SkitchDomVector vector) {

        if (vector != null) {

            // The extents are already updated inside doesVectorFitInSectionRect, so they are not
            // adjusted again here.
            if (doesVectorFitInSectionRect(vector)) {

                mSectionNodes.add(vector);
            }
        }
    }

    @Override
    public void execute(SkitchDomStamp vector){
        // Stamps without a frame are skipped.
        if(vector != null && vector.getFrame() != null){
            if (doesRectIntersectSection(vector.getFrame().getRectF())) {
                adjustMaxAndMinOfSection(vector.getFrame().getRectF());

                mSectionNodes.add(vector);
            }
        }
    }

    /**
     * The extents only ever grow. Rounding goes inward, e.g. a bottom of 120.7 gives 120 and a top
     * of 40.2 gives 41. A node reaching outside the section can push them past its edges;
     * getTrimmedSectionRect clamps them.
     */
    public final void adjustMaxAndMinOfSection(RectF boundingRect) {

        if (boundingRect.bottom > mMaxY) {
            mMaxY = (float) Math.floor(boundingRect.bottom);
        }

        if (boundingRect.top < mMinY) {
            mMinY = (float) Math.ceil(boundingRect.top);
        }

    }

    /**
     * This will check to see if a passed in rectf intersects with the section rectf
     * specified in the {@link #PageSection(android.graphics.RectF, com.evernote.skitchkit.models.SkitchDomDocument)}
     * constructor. If you didn't specify a rectf in this constructor it will
     * throw an {@link java.lang.IllegalStateException}
     *
     * @param rectToCheck - rectf to check with the internal rectf that was specified
     * @return true if the rects touch at all, else false
     */
    public final boolean doesRectIntersectSection(RectF rectToCheck) {

        //rect to check and section rects need to intersect
        if (mPageSectionRect != null) {

            // The comparisons are strict, so rects that only touch an edge count as intersecting.
            // One node can therefore belong to two adjacent sections.
            if (rectToCheck.left > mPageSectionRect.right ||
                rectToCheck.right < mPageSectionRect.left ||
                rectToCheck.top > mPageSectionRect.bottom ||
                rectToCheck.bottom < mPageSectionRect.top) {
                return false;
            } else {

                return true;
            }

        } else {
            throw new IllegalStateException("must set section rect to determine intersection");
        }
    }

    /**
     * Will check to see if a {@link com.evernote.skitchkit.models.SkitchDomVector} fits within the internal
     * rect specified in the constructor.
     * <br/>@WARNING if the internal rect has not been set this will
     * throw an {@link java.lang.IllegalStateException}
     *
     * @param vec - vector to check
     * @return true if the vector fits the section rect, else false
     */
    public final boolean doesVectorFitInSectionRect(SkitchDomVector vec) {
        EnumerablePath path = new EnumerablePath();
        path.parsePath(vec.getPath());

        // Any overlap counts, not full containment.
        if (doesRectIntersectSection(path.getBoundingRect())) {
            adjustMaxAndMinOfSection(path.getBoundingRect());
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * @return - rect for this specific page section
     */
    public RectF getPageSectionRect() {
        return mPageSectionRect;
    }

    /**
     *
     * @return - list of nodes that are in this page section
     */
    public List<SkitchDomNode> getSectionNodes() {
        return mSectionNodes;
    }

    /**
     * Will return the rectangle built from the max Y and min Y for the section,
     * widened by the snippet margin but kept within the section rect
     * @return trimmed rect for section
     */
    public RectF getTrimmedSectionRect(){

        // Example: a section spans 0–300 with nodes at 100–150 and a margin of 50. The result is
        // 50–200, clamped to the section's own top and bottom.
        return new RectF(mPageSectionRect.left,
                Math.max(mPageSectionRect.top, mMinY - mMinSnippetMargin),
                mPageSectionRect.right,
                Math.min(mPageSectionRect.bottom, mMaxY + mMinSnippetMargin));
    }

    /**
     * Setting a new rect does not traverse again. The nodes and extents stay those found for the
     * constructor's rect.
     */
    public void setPageSectionRect(RectF mPageSectionRect) {
        this.mPageSectionRect = mPageSectionRect;
    }

}
