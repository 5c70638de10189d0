package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.views.active.RoundedRectangleBoundDrawingView;

public class SkitchAddRoundedRectangleOperation extends SkitchAddRectangleOperation
{
    public SkitchAddRoundedRectangleOperation(
            RoundedRectangleBoundDrawingView view,
            SkitchDomAdjustedMatrix xform,
            SkitchDomDocument document)
    {
        super(view, xform, document);

        // This runs after super has built the node. The radius is stored as the view reports it,
        // with no transform scale applied.
        mNode.setCornerRadius(view.getCornerRadius());
    }

    @Override
	public String getAnalyticsString() {
		return "round_rect";
	}
}
