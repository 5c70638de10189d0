/*
 * Rotates a document by -90 degrees. It inherits the vector, text and stamp handling and supplies
 * the bitmap step, which redraws the pixels into a new bitmap.
 */
package com.evernote.skitchkit.models.traversal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.utils.BitmapUtil;

public class RotateAllElementsLeftTraverser extends RotateAllElementsTraverser {

    public RotateAllElementsLeftTraverser() {
        super(-90);
    }
    
    @Override
    public void execute(SkitchDomBitmap element) {
        Bitmap bitmap = element.getBitmap();
        if (bitmap == null) {
            return;
        }
        // Height is passed before width, giving the output the swapped dimensions that a quarter
        // turn needs.
        Bitmap output = BitmapUtil.loadBitmap("RotateAllElementsLeftTraverser", 
                bitmap.getHeight(), 
                bitmap.getWidth(), 
                bitmap.getConfig());
        Canvas c = new Canvas(output);
        
        Matrix matrix = new Matrix();
        // Pixel matrix: rotating by -90 sends (x, y) to (y, -x), so the top-right corner (w, 0)
        // lands at (0, -w). Translating by the source width moves it to (0, 0) and keeps every
        // pixel inside the output.
        matrix.postRotate(mDegrees);
        matrix.postTranslate(0, bitmap.getWidth());
        
        c.drawBitmap(bitmap, matrix, new Paint());
        element.setBitmap(output);
        element.setNeedingRewriting(true);
        
        // the frame and crop rect are rotated as well
        SkitchDomRect frame = element.getFrame();
        mMatrix.mapSkitchDomRect(frame);
        
        if (element.getCropRect() != null) {
            mMatrix.mapSkitchDomRect(element.getCropRect());
        }
        // Recycled only after drawing, since the canvas reads the source pixels.
        bitmap.recycle();
    }    

}
