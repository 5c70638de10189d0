package com.evernote.skitchkit.models;

import android.graphics.Bitmap;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;

/**
 * Represents an arbitrary bitmap in Skitch. The target must of course hold the
 * bitmap data.
 */
public interface SkitchDomBitmap extends SkitchDomNode {

    public static enum ContentMode {
        TOP_LEFT, ASPECT_FIT, ASPECT_FILL, SCALE_TO_FILL
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor aDomVisitor);
    
    /**
     * @return get the bitmap data.
     */
    public Bitmap getBitmap();
    
    /**
     * @param aBitmap the image data to be stored.
     */
    public void setBitmap(Bitmap aBitmap);

    /**
     * @return get the crop rectangle. The crop rect is specified in the
     * coordinate system of the original bitmap asset. Its dimensions will
     * differ from those of the frame if image scaling is employed for display.
     */
    public SkitchDomRect getCropRect();

    /**
     * @param cropRect set the crop rectangle. The crop rect is specified in the
     * coordinate system of the original bitmap asset. Its dimensions will
     * differ from those of the frame if image scaling is employed for display.
     */
    public void setCropRect(SkitchDomRect cropRect);

    /**
     * SkitchDomBitmapImpl stores the mode as given and leaves it null until it is set.
     */
    public ContentMode getContentMode();

    public void setContentMode(ContentMode contentMode);

    /**
     * @return get the frame. The frame should be interpreted in the coordinate
     * system of the page.
     */
    public SkitchDomRect getFrame();

    /**
     * @param frame set the frame. The frame should be specified in the
     * coordinate system of the page.
     */
    public void setFrame(SkitchDomRect frame);

    /**
     * @return get the matrix which transforms the coordinate system of the 
     * frame into those of the original bitmap asset.
     */
    public SkitchDomAdjustedMatrix getFrameToBitmapMatrix();

    /**
     * @return get the uri of the employed bitmap as a string of the form
     * scheme:[//[user:password@]host[:port]][/]path[?query][#fragment].
     */
    public String getUri();

    /**
     * @param urlString set the uri of the employed bitmap, in the form
     * scheme:[//[user:password@]host[:port]][/]path[?query][#fragment].
     */
    public void setUri(String urlString);
    
    /**
     * Some bitmaps are accompanied by a need for special processing upon saving. This flag represents such a situation.
     */
    public boolean isNeedingRewriting();

    /**
     * Set a flag that indicates a need for special processing upon saving.
     */
    public void setNeedingRewriting(boolean aBoolean);
}
