package com.evernote.skitchkit.stamps.vectors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.rendering.pdf.CanvasPropertyConfig;
import com.evernote.skitchkit.views.rendering.pdf.CanvasPropertyConfigFactoryMethod;
import com.evernote.skitchkit.views.rendering.pdf.PdfDrawCommand;
import com.evernote.skitchkit.views.rendering.pdf.PdfEnumerablePath;
import com.evernote.skitchkit.views.rendering.shadowing.BitmapShadowCreator;
import com.evernote.skitchkit.views.rendering.shadowing.BitmapShadowCreatorFactoryMethod;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowedBitmap;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Base for stamp parts whose paths are shifted by (OFFSET_X, OFFSET_Y) and drawn scaled, on screen
 * or into a PDF. The matrices and mScaledPath are reused between calls, so one instance must not
 * draw from two threads at once.
 */
public abstract class OffsetStampComponent {
    /**
     * Subtracted from every authored point, so (38, 50) maps to (0, 0).
     */
    public static final int OFFSET_X = -38;
    public static final int OFFSET_Y = -50;
    public Matrix mCenteringMatrix;
    public Matrix mScalingMatrix;
    public Path mScaledPath;
    public BitmapShadowCreator mBitmapShadowCreator;
    public CanvasPropertyConfig mPdfPaint;
    
    public OffsetStampComponent() {
        mCenteringMatrix = new Matrix();
        mCenteringMatrix.postTranslate(OFFSET_X, OFFSET_Y);
        
        mScalingMatrix = new Matrix();
        mScaledPath = new Path();
        mBitmapShadowCreator = new BitmapShadowCreatorFactoryMethod().getInstance();
        mPdfPaint = new CanvasPropertyConfigFactoryMethod().getInstance();

    }
    
    abstract public Path getAndroidPath();
    abstract public EnumerablePath getEnumerablePath();
    
    /**
     * mScaledPath ends up holding the result of getScaledPath, which is this same shared path.
     */
    public void drawScaled(Canvas canvas, Paint paint, Path path, float scale) {
        mScaledPath = getScaledPath(path, scale);
        canvas.drawPath(mScaledPath, paint);
    }
    
    /**
     * Returns the shared mScaledPath, not a new path, and the next call overwrites it. The input
     * path is copied, so it stays unchanged. Example: scale 2 turns (-2, 8) into (-4, 16).
     */
    public Path getScaledPath(Path path, float scale) {
        mScaledPath.set(path);
        setScaledMatrix(scale);
        mScaledPath.transform(mScalingMatrix);
        return mScaledPath;
    }
    
    /**
     * The reset comes first so scales do not compound: a call with 2 and then with 3 gives 3, not
     * 6.
     */
    public final void setScaledMatrix(float scale) {
        mScalingMatrix.reset();
        mScalingMatrix.postScale(scale, scale);
    }
    
    /**
     * Unlike getScaledPath, this scales the given path itself, so passing the same path twice
     * scales it twice.
     */
    public void drawPathForPdf(PdfContentByte canvas, PdfEnumerablePath path, float scale) {
        setScaledMatrix(scale);
        path.transform(mScalingMatrix);
        
        List<PdfDrawCommand> commands = path.getPdfDrawCommandFromRaw();
        // With a null canvas the path is still scaled in place, but nothing is drawn.
        if (canvas != null && commands != null) {
            for (int i = 0; i < commands.size(); i++) {
                PdfDrawCommand next = commands.get(i);
                next.draw(canvas);
            }
        }
    }
    
    /**
     * Draws a shadow on a pdf page that matches what would be displayed on 
     * the screen. The given path is flipped and scaled in place.
     * 
     * The shadow is drawn as an Android Bitmap added to the page.
     * 
     * @param pdfContent iText's PDF content to add the shadow to
     * @param shapePath the path the shadow should be created around -- this 
     *                  path is the path of the actual stamp being created
     * @param scale the scale to use for rendering
     */
    public void drawShadowOnPdf(PdfContentByte pdfContent, Path shapePath, float scale) {
        // Created custom Paint so normal constant Paint is unaffected
        // when we alter this one
        Paint copy = new Paint(mBitmapShadowCreator.getDefaultPaint());
        // Same 0xCC000000 as VectorStamp.SHADOW_COLOR.
        copy.setColor(0xCC000000);
        copy.setStrokeWidth(2.0f);
        copy.setStyle(Paint.Style.STROKE);
        mBitmapShadowCreator.setPaint(copy);
        
        // We have to both "move" the path and also flip it --- setting a 
        // translation matrix alone doesn't flip the image but setting a 
        // scale matrix doesn't cause the image to move
        Matrix flip = new Matrix();
        RectF shapePathBounds = new RectF();
        shapePath.computeBounds(shapePathBounds, false);
        // Translating and then flipping gives y' = -(y + height). For bounds 0..20, y 0 becomes
        // -20 and y 20 becomes -40.
        flip.postTranslate(0, shapePathBounds.height());
        flip.postScale(1, -1);
        shapePath.transform(flip);
        
        // Match PDF rendering (which use this scaling matrix) by scaling 
        // the original shapePath (that matches what is originally shown 
        // on the screen)
        setScaledMatrix(scale);
        shapePath.transform(mScalingMatrix);
        
        // We need to scale the bound, too, so we have the correct location
        // of the new path
        mScalingMatrix.mapRect(shapePathBounds);
        
        ShadowedBitmap shadow = mBitmapShadowCreator.getShadowForPath(shapePath, 
                        2.0f, 0.0f, -2.0f);
        // With no shadow or no bitmap, nothing is added and the page state is left untouched.
        if (shadow == null) {
            return;
        }
        Bitmap b = shadow.getShadowBitmap();
        if (b == null) {
            return;
        }
        
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Everything between saveState and restoreState, including the 0.4 transparency, is undone
        // afterwards. restoreState runs even when image creation throws, because the exception is
        // caught.
        pdfContent.saveState();
        try {
            Image shadowedImage = Image.getInstance(out.toByteArray());
            // Bitmap has to be moved by the padding around the core image,
            // represented by getXTranslate() and getYTranslate()
            shadowedImage.setAbsolutePosition(shapePathBounds.left - shadow.getXTranslate(), 
                            shapePathBounds.top - shadow.getYTranslate());
            mPdfPaint.setTransparency(pdfContent, 0.4f);
            pdfContent.addImage(shadowedImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pdfContent.restoreState();
    }
}
