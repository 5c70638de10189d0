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

        // This runs after super has built the node. The radius is scaled into document units,
        // like the path and the line width.
        mNode.setCornerRadius(view.getCornerRadius() * xform.getScale());
    }

    @Override
	public String getAnalyticsString() {
		return "round_rect";
	}
}
