/*
 * Base for traversers that rotate every element of a document by a fixed angle. The constructor
 * builds one rotation matrix that all execute overloads share. Paths, arrow end points, text
 * origins, stamp frames and the document frame are mapped in place through it, and each subclass
 * supplies the bitmap step.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchDomVectorImpl;
import com.evernote.skitchkit.views.EnumerablePath;

public abstract class RotateAllElementsTraverser extends SkitchDomTraverser {
    
    public int mDegrees;
    public SkitchDomAdjustedMatrix mMatrix;
    
    public RotateAllElementsTraverser(int degrees) {
        mDegrees = degrees;
        mMatrix = new SkitchDomAdjustedMatrix();
        mMatrix.setRotate(degrees);    
    }
    
    public void execute(SkitchDomDocument element) {
        super.traverseNodes(element);
        SkitchDomRect frame = element.getFrame();
        mMatrix.mapSkitchDomRect(frame);
    }
    
    @Override
    public void execute(SkitchDomVector element) {
        EnumerablePath path = new EnumerablePath();
        // The path is stored as a string, so it is parsed, transformed and written back; changing
        // only the path object would not reach the element.
        path.parsePath(element.getPath());
        path.transform(mMatrix);
        element.setPath(path.toString());
    }

    @Override
    public void execute(SkitchDomArrow element) {
        // The cast makes this call resolve to a vector overload instead of this one, so the
        // arrow's path is rotated as a plain vector before its end points are mapped.
        execute((SkitchDomVectorImpl)element);
        if (element.getStartPoint() != null) {
            mMatrix.mapSkitchDomPoint(element.getStartPoint());
        }
        if (element.getEndPoint() != null) {
            mMatrix.mapSkitchDomPoint(element.getEndPoint());
        }
    }
    
    @Override
    public void execute(SkitchDomText element) {
        SkitchDomPoint origin = element.getOrigin();
        mMatrix.mapSkitchDomPoint(origin);
    }

    @Override
    public abstract void execute(SkitchDomBitmap element);
    
    @Override
    public void execute(SkitchDomStamp element) {
        // the frame is rotated; a tail angle is turned by the same amount, kept within 0..359
        SkitchDomRect frame = element.getFrame();
        mMatrix.mapSkitchDomRect(frame);

        if (element.hasTail()) {
            // For example, a tail at 10 degrees turned by -90 gives (10 - 90 + 360) % 360 = 280.
            // The added 360 keeps the sum non-negative for angles in 0..359.
            element.setTailAngleInDegrees((element.getTailAngleInDegrees() + mDegrees + 360) % 360);
        }
    }
    
    @Override
    public void execute(SkitchDomNode element) { }
}
