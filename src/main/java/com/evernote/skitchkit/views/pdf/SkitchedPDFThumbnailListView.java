/*
 * Lets a PDF thumbnail list carry a multipage Skitch document alongside its PDF source, handing
 * both to a caching thumbnail adapter. The two can arrive in either order: setMultipageDoc keeps
 * the document in mDoc and passes it to the current adapter if there is one, while setPdfProducer
 * builds a new adapter and gives it the kept document if one was set.
 */
package com.evernote.skitchkit.views.pdf;

import android.content.Context;
import android.util.AttributeSet;

import com.evernote.pdf.PDFProducer;
import com.evernote.skitchkit.adapters.CachingPDFDocumentThumbnailAdapter;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.views.SkitchPDFThumbnailView;

/**
 *
 * Simple PDFThumbNailListView that accepts a SkitchMultipageDocument as another data src. 
 *
 */
public class SkitchedPDFThumbnailListView extends SkitchPDFThumbnailView {

	public SkitchMultipageDomDocument mDoc;
	
	public SkitchedPDFThumbnailListView(Context context) {
		super(context);
	}
	
	public void setMultipageDoc(SkitchMultipageDomDocument doc) {
		this.mDoc = doc;
		// The cast expects any current adapter to be a CachingPDFDocumentThumbnailAdapter; before
		// setPdfProducer has run there may be none, so the document then waits in mDoc.
		CachingPDFDocumentThumbnailAdapter adapter = (CachingPDFDocumentThumbnailAdapter) getAdapter();
		if (adapter != null) {
			adapter.setMultipageDocument(doc);
		}
	}
	
    @Override
    public void setPdfProducer(PDFProducer document) throws Exception {

    	// Each call builds a new adapter rather than reusing the old one, which is why mDoc has to
    	// be handed over again below.
    	CachingPDFDocumentThumbnailAdapter adapter = new CachingPDFDocumentThumbnailAdapter(getContext());
        adapter.setPdfProducer(document);
        
        if (mDoc != null) {
        	adapter.setMultipageDocument(mDoc);
        }
        
        this.setAdapter(adapter);

    }
    
	public SkitchedPDFThumbnailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkitchedPDFThumbnailListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	
}
