package com.evernote.skitchkit.hitdetection;

import android.graphics.Matrix;
import android.graphics.Region;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.stamps.StampRenderer;

/**
 * This interface outlines a contract for subclasses which may implement whole or partial hit detection systems.
 * 
 * To use this class, set up the touch to document transform first.
 */
public interface SkitchHitDetector {

	/**
	 * Give this class the stamp renderer with which it will perform measurements and tests.
	 */
	void setStampRenderer(StampRenderer aStampRenderer);

	/**
	 * Get the touch coordinates to document model coordinates transform.
	 * @return the transform matrix
	 */
	public Matrix getTouchToDocumentTransform();
	/**
	 * Set the touch coordinates to document model coordinates transform.
	 * @param aMatrix the new transform matrix
	 */
	public void setTouchToDocumentTransform(Matrix aMatrix);
	
	/**
	 * anX and anY are touch coordinates, taken into document space by the touch-to-document
	 * transform. Returns the topmost touched node, or null when nothing is hit or the document is
	 * null.
	 */
	public abstract SkitchDomNode getDomObjectTouched(SkitchDomDocument aDom, float anX, float anY);
	/**
	 * @return true if the node's shape is touched by anX/anY
	 */
	public abstract boolean isObjectTouched(Traversable aTraversableNode, float anX, float anY);
	
	
	/**
	 * This method will traverse the document model from the topmost child down, and when it finds a touched node, it will return.
	 * @param aDoc the node whose children are searched
	 * @param aTouchRegion the touched region
	 * @return the topmost touched node, or null if none
	 */
	public abstract SkitchDomNode traverseAndCheckForTouches(SkitchDomNode aDoc, Region aTouchRegion );
}
