/*
 * Counts the annotations in a document tree, keyed by node class. getAnnotationsCount seeds every
 * key with zero in a fresh map held in a shared field, then starts the walk. The execute overloads
 * add one for each vector, arrow, text or stamp, and a document adds one when its annotation or
 * text layer has children. Bitmaps and other nodes are not counted.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.stamps.vectors.VectorAcceptStamp;
import com.evernote.skitchkit.stamps.vectors.VectorExclamationStamp;
import com.evernote.skitchkit.stamps.vectors.VectorPerfectStamp;
import com.evernote.skitchkit.stamps.vectors.VectorQuestionStamp;
import com.evernote.skitchkit.stamps.vectors.VectorRejectStamp;

public class AnnotationsCounter extends SkitchDomTraverser {
    /**
     * Count in progress. It is replaced at the start of each getAnnotationsCount call and is null
     * until the first one, so traverseNodes must not run before that call.
     */
    private AnnotationsCount mNodeTypeCount;
    
    public AnnotationsCounter() {

    }
    
    /**
     * Returns zero when the annotation layer or its child list is null, so a document without that
     * layer is treated as empty.
     */
    private int getAnnotationLayerChildren(SkitchDomDocument doc){
    	if(doc.getAnnotationLayer()!=null) {
	    	if(doc.getAnnotationLayer().getChildren()!=null)
	    		return doc.getAnnotationLayer().getChildren().size();
    	}
    	return 0;
    }

    private int getTextLayerChildren(SkitchDomDocument doc){
    	if(doc.getTextLayer()!=null) {
	    	if(doc.getTextLayer().getChildren()!=null)
	    		return doc.getTextLayer().getChildren().size();
    	}
    	return 0;
    }

    /**
     * Synchronized because the walk writes to the shared field, and a second caller would
     * otherwise swap the map mid-count. Every key must be seeded here: each increment unboxes the
     * current value, and a missing key would give null.
     */
    public synchronized AnnotationsCount getAnnotationsCount(SkitchDomNode root) {
        mNodeTypeCount = new AnnotationsCount();
        mNodeTypeCount.put(SkitchDomVector.class, 0);
        mNodeTypeCount.put(SkitchDomText.class, 0);
        mNodeTypeCount.put(SkitchDomStamp.class, 0);
        mNodeTypeCount.put(VectorAcceptStamp.class, 0);
        mNodeTypeCount.put(VectorRejectStamp.class, 0);
        mNodeTypeCount.put(VectorExclamationStamp.class, 0);
        mNodeTypeCount.put(VectorPerfectStamp.class, 0);
        mNodeTypeCount.put(VectorQuestionStamp.class, 0);
        mNodeTypeCount.put(SkitchDomDocument.class, 0);
        traverseNodes(root);
        return mNodeTypeCount;
    }
    
    @Override
    public void traverseNodes(SkitchDomNode root) {
    	// a document counts once if its annotation or text layer has children
    	if(root instanceof SkitchDomDocument){
    		SkitchDomDocument doc = (SkitchDomDocument)root;
    		// For example, a document whose annotation layer has three children and no text layer
    		// adds one here, not three; the per-child counts come from the execute overloads.
    		if(getAnnotationLayerChildren(doc)!=0 ||
    				getTextLayerChildren(doc)!=0){
    			mNodeTypeCount.put(SkitchDomDocument.class, 
    					mNodeTypeCount.get(SkitchDomDocument.class) + 1);
    		}
    	}
    	super.traverseNodes(root);
    }

    @Override
    public void execute(SkitchDomVector element) {
        mNodeTypeCount.put(SkitchDomVector.class, mNodeTypeCount.get(SkitchDomVector.class) + 1);
    }

    @Override
    public void execute(SkitchDomArrow element) {
        // Arrows share the vector key, so they are reported together with plain vectors.
        mNodeTypeCount.put(SkitchDomVector.class, mNodeTypeCount.get(SkitchDomVector.class) + 1);
    }

    @Override
    public void execute(SkitchDomText element) {
        mNodeTypeCount.put(SkitchDomText.class, mNodeTypeCount.get(SkitchDomText.class) + 1);
    }

    @Override
    public void execute(SkitchDomStamp element) {
        // Each known stamp name goes to its own vector stamp key. For example, the approved name
        // adds to VectorAcceptStamp and the rejected name adds to VectorRejectStamp, while any
        // other name counts under the generic stamp key.
        if (element.getStampName().equals("com.evernote.skitch.perfect")) {
            mNodeTypeCount.put(VectorPerfectStamp.class, mNodeTypeCount.get(VectorPerfectStamp.class) + 1);
        } else if (element.getStampName().equals("com.evernote.skitch.question")) {
            mNodeTypeCount.put(VectorQuestionStamp.class, mNodeTypeCount.get(VectorQuestionStamp.class) + 1);
        } else if (element.getStampName().equals("com.evernote.skitch.rejected")) {
            mNodeTypeCount.put(VectorRejectStamp.class, mNodeTypeCount.get(VectorRejectStamp.class) + 1);
        } else if (element.getStampName().equals("com.evernote.skitch.exclaim")) {
            mNodeTypeCount.put(VectorExclamationStamp.class, mNodeTypeCount.get(VectorExclamationStamp.class) + 1);
        } else if (element.getStampName().equals("com.evernote.skitch.approved")) {
            mNodeTypeCount.put(VectorAcceptStamp.class, mNodeTypeCount.get(VectorAcceptStamp.class) + 1);
        } else {
            mNodeTypeCount.put(SkitchDomStamp.class, mNodeTypeCount.get(SkitchDomStamp.class) + 1);
        }
    }

    @Override
    public void execute(SkitchDomBitmap element) { }

    @Override
    public void execute(SkitchDomNode element) { }

}
