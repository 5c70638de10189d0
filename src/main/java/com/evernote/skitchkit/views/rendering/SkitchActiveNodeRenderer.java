/*
 * Declares a renderer that visits both current-drawing views and DOM nodes, renders whole
 * documents, and holds a highlight colour and highlight width.
 */
package com.evernote.skitchkit.views.rendering;

import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;

public interface SkitchActiveNodeRenderer extends SkitchCurrentDrawingVisitor, SkitchDomVisitor, SkitchGraphicsDocumentRenderer {

	 void setHighlightedColor(int highlightedColor);
	 
	 int getHighlightedColor();
	 
	 void setHighlightWidth(float highlightWidth);
	 
	 float getHighlightWidth();

}
