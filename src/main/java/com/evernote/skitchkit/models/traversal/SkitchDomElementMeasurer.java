/*
 * Classifies a DOM element into one of five SkitchSize buckets: SMALL, MEDIUM, LARGE, XLARGE and
 * XXLARGE. Vectors are judged by line width, arrows by arrow size and text by font size, each
 * compared against the midpoints between the reference values the resource factory gives for
 * neighbouring sizes. It works as a visitor. Each execute overload first clears mSize, so a caller
 * calls execute and then reads getSize. Generic nodes, bitmaps and stamps, along with zero sizes,
 * a missing font or a null arrow, leave the result null.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.definitions.SkitchResourceFactory;
import com.evernote.skitchkit.definitions.SkitchSize;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;

public class SkitchDomElementMeasurer implements SkitchDomVisitor {

    /**
     * Supplies the reference widths and sizes for each SkitchSize. It must be non-null before a
     * vector, arrow or text element with a non-zero size is measured.
     */
    private SkitchResourceFactory mResourceFactory = null;

    /**
     * Result of the latest execute call; null means the element has no size bucket.
     */
    private SkitchSize mSize = null;

    public SkitchDomElementMeasurer(SkitchResourceFactory factory) {
        mResourceFactory = factory;
    }

    public void execute(SkitchDomNode node) {
        mSize = null;
    }

    public SkitchSize getSize() {
        return mSize;
    }

    public void setResourceFactory(SkitchResourceFactory f) {
        mResourceFactory = f;
    }

    public void execute(SkitchDomVector node) {
        mSize = null;

        // Scales every reference width, so a stroke is compared against doubled thresholds when
        // its colour alpha lies in a narrow band.
        float multiplier = 1.0f;

        // Both bounds are strict, so only alphas strictly between 0.39 and 0.41 double the
        // thresholds; a null stroke colour keeps the multiplier at 1.
        if ( node.getStrokeColor() != null && node.getStrokeColor().getAlpha() > 0.39f &&
                node.getStrokeColor().getAlpha() < 0.41f ) {
            multiplier = 2.0f;
        }

        // A zero width gets no bucket instead of falling into SMALL.
        if (node.getLineWidth() == 0) {
            mSize = null;
            return;
        }

        float lineWidth = node.getLineWidth();

        float lineWidthSmallMedium = mResourceFactory.getLineWidth(SkitchSize.SMALL) * multiplier;
        float lineWidthMediumLarge = mResourceFactory.getLineWidth(SkitchSize.MEDIUM) * multiplier;
        float lineWidthLargeXLarge = mResourceFactory.getLineWidth(SkitchSize.LARGE) * multiplier;
        float lineWidthXLargeXXLarge = mResourceFactory.getLineWidth(SkitchSize.XLARGE) * multiplier;
        float lineWidthXXLarge = mResourceFactory.getLineWidth(SkitchSize.XXLARGE) * multiplier;

        // Each threshold is halfway between two adjacent sizes. For example, if SMALL is 2 and
        // MEDIUM is 4, the cut is 3, so a width of 2.9 is SMALL; with the multiplier the cut
        // becomes 6.
        float smallMediumMiddle = getMiddle(lineWidthSmallMedium, lineWidthMediumLarge);
        float mediumLargeMiddle = getMiddle(lineWidthMediumLarge, lineWidthLargeXLarge);
        float largeXLargeMiddle = getMiddle(lineWidthLargeXLarge, lineWidthXLargeXXLarge);
        float xLargeXXLargeMiddle = getMiddle(lineWidthXLargeXXLarge, lineWidthXXLarge);

        // The checks run from smallest to largest with strict less-than. A value exactly on a
        // midpoint goes to the larger size, and anything at or above the last midpoint is XXLARGE.
        if (lineWidth < smallMediumMiddle) {
            mSize = SkitchSize.SMALL;
        } else if (lineWidth < mediumLargeMiddle) {
            mSize = SkitchSize.MEDIUM;
        } else if (lineWidth < largeXLargeMiddle) {
            mSize = SkitchSize.LARGE;
        } else if (lineWidth < xLargeXXLargeMiddle) {
            mSize = SkitchSize.XLARGE;
        } else {
            mSize = SkitchSize.XXLARGE;
        }
    }

    @Override
    public void execute(SkitchDomArrow node) {
        mSize = null;

        if (node == null) {
            return;
        }

        // A zero arrow size leaves the result null, just as a zero line width does.
        if (node.getToolArrowSize() == 0) {
            return;
        }

        float toolArrowSize = node.getToolArrowSize();

        // Unlike vectors, arrow thresholds get no alpha multiplier.
        float arrowSmallMedium = mResourceFactory.getArrowToolSize(SkitchSize.SMALL);
        float arrowMediumLarge = mResourceFactory.getArrowToolSize(SkitchSize.MEDIUM);
        float arrowLargeXLarge = mResourceFactory.getArrowToolSize(SkitchSize.LARGE);
        float arrowXLargeXXLarge = mResourceFactory.getArrowToolSize(SkitchSize.XLARGE);
        float arrowXXLarge = mResourceFactory.getArrowToolSize(SkitchSize.XXLARGE);

        float smallMediumMiddle = getMiddle(arrowSmallMedium, arrowMediumLarge);
        float mediumLargeMiddle = getMiddle(arrowMediumLarge, arrowLargeXLarge);
        float largeXLargeMiddle = getMiddle(arrowLargeXLarge, arrowXLargeXXLarge);
        float xLargeXXLargeMiddle = getMiddle(arrowXLargeXXLarge, arrowXXLarge);

        if (toolArrowSize < smallMediumMiddle) {
            mSize = SkitchSize.SMALL;
        } else if (toolArrowSize < mediumLargeMiddle) {
            mSize = SkitchSize.MEDIUM;
        } else if (toolArrowSize < largeXLargeMiddle) {
            mSize = SkitchSize.LARGE;
        } else if (toolArrowSize < xLargeXXLargeMiddle) {
            mSize = SkitchSize.XLARGE;
        } else {
            mSize = SkitchSize.XXLARGE;
        }
    }

    public void execute(SkitchDomBitmap node) {
        mSize = null;
    }

    public void execute(SkitchDomText node) {

        mSize = null;

        // Text without a font cannot be measured, so the result stays null.
        if (node.getFont() == null) {
            return;
        }

        float fontSize = node.getFont().getSize();

        if (fontSize == 0) {
            return;
        }

        // The same midpoint bucketing used for line widths, applied to font sizes from the
        // factory.
        float fontSmallMedium = mResourceFactory.getFontSize(SkitchSize.SMALL);
        float fontMediumLarge = mResourceFactory.getFontSize(SkitchSize.MEDIUM);
        float fontLargeXLarge = mResourceFactory.getFontSize(SkitchSize.LARGE);
        float fontXLargeXXLarge = mResourceFactory.getFontSize(SkitchSize.XLARGE);
        float fontXXLarge = mResourceFactory.getFontSize(SkitchSize.XXLARGE);

        float smallMediumMiddle = getMiddle(fontSmallMedium, fontMediumLarge);
        float mediumLargeMiddle = getMiddle(fontMediumLarge, fontLargeXLarge);
        float largeXLargeMiddle = getMiddle(fontLargeXLarge, fontXLargeXXLarge);
        float xLargeXXLargeMiddle = getMiddle(fontXLargeXXLarge, fontXXLarge);

        if (fontSize < smallMediumMiddle) {
            mSize = SkitchSize.SMALL;
        } else if (fontSize < mediumLargeMiddle) {
            mSize = SkitchSize.MEDIUM;
        } else if (fontSize < largeXLargeMiddle) {
            mSize = SkitchSize.LARGE;
        } else if (fontSize < xLargeXXLargeMiddle) {
            mSize = SkitchSize.XLARGE;
        } else {
            mSize = SkitchSize.XXLARGE;
        }
    }


    @Override
    public void execute(SkitchDomStamp node) {
        mSize = null;
    }

    //region Misc
    private float getMiddle(float floor, float ceiling) {
        // Returns the midpoint of the two values, for example floor 2 and ceiling 6 give 4; it
        // assumes nothing about their order.
        float diff = ceiling - floor;
        return floor + (diff / 2.0f);
    }

    //endregion
}
