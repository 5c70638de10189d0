/*
 * Lazily created shared factory that picks a resize operation from the selected node's type. It
 * passes in the size setting the view state holds for that type.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.views.state.SkitchViewState;

public class SkitchOperationFactory {

    public static SkitchOperationFactory singleton;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public synchronized static SkitchOperationFactory getInstance() {
	if(null == singleton) {
	    singleton = new SkitchOperationFactory();
	}
	return singleton;
    }

    public SkitchOperation produceResizeOperation(SkitchDomNode selected, SkitchViewState state) {

	// Arrow is tested before vector, so an arrow that is also a SkitchDomVector gets the
	// arrow-size operation. A null node or any other node type yields null.
	if(selected instanceof SkitchDomArrow) {
	    SkitchDomArrow arrow = (SkitchDomArrow) selected;
	    return new SkitchResizeArrowOperation(arrow, state.getToolArrowSize());
	} else if(selected instanceof SkitchDomVector) {
	    SkitchDomVector vect = (SkitchDomVector) selected;
	    return new SkitchResizeVectorOperation(vect, state.getLineWidth());
	} else if(selected instanceof SkitchDomText) {
	    return new SkitchResizeTextOperation((SkitchDomText) selected, state.getFontSize());
	} else {
	    return null;
	}
    }
}
