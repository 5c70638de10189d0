/*
 * A composite that changes a stamp's text and tail and, when a document is given, also grows the
 * canvas to fit the stamp. It adds a state-change operation first and then an expand operation.
 * The second one is sized by measuring the stamp's frame under both the new and the old text.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomStamp;

public class SkitchChangeStampStateAndExpandOperation extends SkitchCompositeOperation {

	public SkitchChangeStampStateAndExpandOperation(SkitchDomStamp stamp, String newText, Integer newAngleInDegrees, SkitchDomDocument document) {
		addOperation(new SkitchChangeStampStateOperation(stamp, newText, newAngleInDegrees));
		if (document != null) {
			// The new text and angle are set on the stamp itself so that its frame reflects the
			// new state while the rectangle is read.
			final String text = stamp.getText();

			stamp.setText(newText);
			stamp.setTailAngleInDegrees(newAngleInDegrees);

			RectF docRect = stamp.getFrame().getRectF();

			// The old text is put back after the new frame is captured, so the next checks compare
			// against the frame with the old text.
			stamp.setText(text);

			// The rectangle is widened to cover both frames; for example, if the new right edge is
			// 200 and the old one is 250, the rectangle's right edge becomes 250.
			if (stamp.getFrame().getRight() > docRect.right) {
				docRect.right = stamp.getFrame().getRight();
			}
			if (stamp.getFrame().getX() < docRect.left) {
				docRect.left = stamp.getFrame().getX();
			}

			// The expand operation is added after the state change, and only when a document
			// exists.
			final SkitchExpandCanvasOperation expand = new SkitchExpandCanvasOperation(document, docRect);
			addOperation(expand);
		}
	}

	@Override
	public String getAnalyticsString() {
		// Returns no analytics label, and this composite is not put on the backstack.
		return null;
	}

	@Override
	public boolean shouldAddToBackstack() {
		return false;
	}

	@Override
	public boolean shouldRemoveCurrentDrawingViewImmediately() {
		return false;
	}

	@Override
	public boolean shouldRemoveCurrentDrawingViewWithDelay() {
		return false;
	}

	@Override
	public boolean shouldResetToDefaultTool() {
		return false;
	}

}
