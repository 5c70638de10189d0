/*
 * Chooses an editing view for an existing document node by testing its type in a fixed order, and
 * builds that view with the node and the matrix; a null node or an unmatched type gives null.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPolygon;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;

public class SingleSkitchTranslationViewProducer implements TranslationViewProducer{
	public CurrentlyBeingDrawnView getTranslateViewForNodeAtPoint(SkitchDomNode polledNode, SkitchDomAdjustedMatrix matrix, float x, float y){
		CurrentlyBeingDrawnView drawnView = null;
		if(polledNode != null){
			// The first matching instanceof wins, so a node matching several listed types gets the
			// earlier branch's view; the SkitchDomVector test comes after the arrow, polygon,
			// ellipse and line tests. x and y are not used.
			if(polledNode instanceof SkitchDomArrow)
				drawnView = new TransformExistingArrowDrawingView(((SkitchDomArrow)polledNode), matrix);
			else if(polledNode instanceof SkitchDomPolygon)
				drawnView = new TransformExistingPolygonDrawingView((SkitchDomPolygon) polledNode, matrix);
			else if(polledNode instanceof SkitchDomEllipse)
				drawnView = new TransformExistingCircleDrawingView((SkitchDomEllipse) polledNode, matrix);
			else if(polledNode instanceof SkitchDomLine)
				drawnView = new TransformExistingLineDrawingView((SkitchDomLine) polledNode, matrix);
			else if(polledNode instanceof SkitchDomVector)
				drawnView = new TransformExistingItemDrawingView((SkitchDomVector)polledNode, matrix);
			else if(polledNode instanceof SkitchDomStamp)
				drawnView = new TranslateExistingStampView((SkitchDomStamp) polledNode, matrix);
			else if(polledNode instanceof SkitchDomText)
				drawnView = new TranslateExistingTextDrawingView((SkitchDomText) polledNode, matrix);
		}
		// Null when polledNode is null or matches none of the branches, so callers must check it.
		return drawnView;
	}
}
