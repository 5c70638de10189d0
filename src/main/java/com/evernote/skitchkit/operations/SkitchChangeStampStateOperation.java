package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomStamp;

/**
 * This is a {@link SkitchCompositeOperation} that is used to represent a shift in stamp state of
 * 2 parts.
 *
 * First, the tail of the stamp is added or removed. Then a new text is set for the stamp.
 */
public class SkitchChangeStampStateOperation extends SkitchCompositeOperation {

	/**
	 * Constructor for a SkitchChangeStampStateOperation
	 * @param stampItem A reference to a SkitchDomStamp in a document
	 * @param stampText String
	 * @param stampTailDegrees Integer, null removes the tail
	 */
	public SkitchChangeStampStateOperation(
			SkitchDomStamp stampItem,
			String stampText,
			Integer stampTailDegrees)
	{
		// 1. the operation to change the tail of the stamp.
		//
		if (stampTailDegrees == null)
		{
			// A null angle removes the tail. Any other value, including 0, sets the tail to that
			// angle.
			SkitchRemoveStampTailOperation op =
					new SkitchRemoveStampTailOperation(stampItem);
			addOperation(op);
		}
		else
		{

			SkitchAddStampTailOperation op =
					new SkitchAddStampTailOperation(stampItem, stampTailDegrees);
			addOperation(op);
		}

		// 2. The operation to add the text to the stamp.
		SkitchChangeStampTextOperation base =
				new SkitchChangeStampTextOperation(stampItem, stampText);
		// The text change is always added, whatever the tail change was and whatever stampText
		// holds.
		addOperation(base);
	}


	/* (non-Javadoc)
	 * @see com.evernote.skitchkit.operations.SkitchOperation#getAnalyticsString()
	 */
	@Override
	public String getAnalyticsString() {
		// Returns null rather than a name, so anything logging analytics for this operation must
		// accept null.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evernote.skitchkit.operations.SkitchOperation#shouldAddToBackstack()
	 */
	@Override
	public boolean shouldAddToBackstack() {
		// This composite stays off the backstack and leaves the drawing view and the tool
		// untouched.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.evernote.skitchkit.operations.SkitchOperation#shouldRemoveCurrentDrawingViewImmediately()
	 */
	@Override
	public boolean shouldRemoveCurrentDrawingViewImmediately() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.evernote.skitchkit.operations.SkitchOperation#shouldRemoveCurrentDrawingViewWithDelay()
	 */
	@Override
	public boolean shouldRemoveCurrentDrawingViewWithDelay() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.evernote.skitchkit.operations.SkitchOperation#shouldResetToDefaultTool()
	 */
	@Override
	public boolean shouldResetToDefaultTool() {
		return false;
	}
}
