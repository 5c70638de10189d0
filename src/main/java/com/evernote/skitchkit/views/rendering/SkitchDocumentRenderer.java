/*
 * Declares the renderer contract: a DOM visitor that renders a whole document, optionally through
 * a render filter. It uses a model-to-view matrix, a stamp renderer, a background colour and
 * shadow settings that callers set on it.
 */
package com.evernote.skitchkit.views.rendering;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.stamps.StampRenderer;
import com.evernote.skitchkit.views.rendering.filters.RenderFilter;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowInfo;

/**
 *
 * The interface for rendering the drawing. Provides the entry point for
 * completely rendering the document.
 *
 */
public interface SkitchDocumentRenderer extends SkitchDomVisitor {

	public SkitchDomAdjustedMatrix getModelToViewMatrix();
	
    public StampRenderer getStampRenderer();
    
    public void setStampRenderer(StampRenderer stampRen);
	
	/**
	 * SkitchedPDFThumbnailView calls this with a null filter after handing over the canvas and
	 * matrix.
	 */
	public void renderDocumentWithFilter(SkitchDomDocument doc, RenderFilter filter);

    public void renderDocument(SkitchDomDocument doc);
	
	public void setModelToViewMatrix(SkitchDomAdjustedMatrix matrix);
    
    public void setBackgroundColor(int color);
    
    public void setRenderInsideFrame(boolean render);
    
    public void setShadowInfo(ShadowInfo mShadowInfo);
    
    /**
     * Reads the flag set by setRenderingShadows.
     */
    public boolean isRenderingShadows();

    public void setRenderingShadows(boolean mTryToRenderShadows);
    
    public ShadowInfo getShadowInfo();

}
