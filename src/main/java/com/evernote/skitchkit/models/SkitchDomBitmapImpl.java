/*
 * Holds a bitmap node: the image, a crop rectangle, a frame in page coordinates, a content mode, a
 * URI and a rewrite flag. The UUID constructors build the URI from the skitch+uuid scheme with the
 * UUID as its path, and the bitmap constructor also sets the frame to the bitmap's size at the
 * origin. The bitmap and the rewrite flag are transient, so serialization leaves them out. The
 * node is never selectable and reports no color.
 */
package com.evernote.skitchkit.models;

import android.graphics.Bitmap;
import android.net.Uri;

import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;

import java.util.UUID;

public class SkitchDomBitmapImpl extends SkitchDomNodeImpl implements SkitchDomBitmap {

    public static final String URI_SCHEME = "skitch+uuid";

    /**
     * This is null after deserialization until setBitmap is called, and getFrameToBitmapMatrix
     * returns identity in that case.
     */
    private transient Bitmap bitmap;
    private SkitchDomRect cropRect;
    private SkitchDomRect frame;
    private ContentMode contentMode;
    private String uri;
    private transient boolean mNeedsRewriting;
    
    public SkitchDomBitmapImpl() {
        super();
        type = "Bitmap";
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor aDomVisitor) {
        aDomVisitor.execute(this);
    }
    
    @Override
    public SkitchColor getColor() {
        return null;
    }
    
    @Override
    public boolean isSelectable() {
        // Because this returns false, doesTouchIntersectRegion never renders bitmaps for hit
        // testing.
        return false;
    }
    
    @Override
    public void setBitmap(Bitmap aBitmap) {
        this.bitmap = aBitmap;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }
    

    @Override
    public void setCropRect(SkitchDomRect cropRect) {
        this.cropRect = cropRect;
    }

    @Override
    public SkitchDomRect getCropRect() {
        return cropRect;
    }

    @Override
    public void setContentMode(ContentMode contentMode) {
        this.contentMode = contentMode;
    }

    @Override
    public ContentMode getContentMode() {
        return contentMode;
    }

    @Override
    public void setFrame(SkitchDomRect aFrame) {
        this.frame = aFrame;
    }

    @Override
    public SkitchDomRect getFrame() {
        return frame;
    }

    /**
     * Moves the frame's origin to zero, then scales by bitmap size over frame size. For example, a
     * frame at (10, 20) of size 100 by 50 with a 200 by 100 bitmap maps (10, 20) to (0, 0) and
     * (110, 70) to (200, 100). A frame is required whenever a bitmap is set.
     */
    @Override
    public SkitchDomAdjustedMatrix getFrameToBitmapMatrix() {
        SkitchDomAdjustedMatrix m = new SkitchDomAdjustedMatrix();
        if (bitmap == null)
            return m;
        m.postTranslate(-getFrame().getX(), -getFrame().getY());
        m.postScale(((float) bitmap.getWidth()) / (getFrame().getWidth()),
                ((float) bitmap.getHeight()) / (getFrame().getHeight()));
        return m;
    }

    @Override
    public void setUri(String aURI) {
        this.uri = aURI;
    }

    @Override
    public String getUri() {
        return uri;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    public SkitchDomBitmapImpl(Bitmap aBitmap) { 
        // Each bitmap added this way gets a new random UUID and therefore a distinct URI.
        this(UUID.randomUUID(), aBitmap);
    } 

    public SkitchDomBitmapImpl(UUID uuid) {
        this();
        this.uri = (new Uri.Builder())
            .scheme(SkitchDomBitmapImpl.URI_SCHEME)
            .authority("")
            .appendPath(uuid.toString())
            .build()
            .toString();
    }

    public SkitchDomBitmapImpl(UUID uuid, Bitmap aBitmap) {
        this(uuid);
        this.bitmap = aBitmap;
        // The frame starts at the page origin with the bitmap's pixel size, so
        // getFrameToBitmapMatrix starts out as identity.
        SkitchDomRect frame = new SkitchDomRect();
        frame.setHeight(aBitmap.getHeight());
        frame.setWidth(aBitmap.getWidth());
        frame.setX(0);
        frame.setY(0);
        this.frame = frame;
    }
    
    @Override
    public boolean isNeedingRewriting() {
        return mNeedsRewriting;
    }
    
    @Override
    public void setNeedingRewriting(boolean aBoolean) {
        this.mNeedsRewriting = aBoolean;
    }
}
