/*
 * Each tap picks its action from the stamp's current state. The action builds an operation,
 * applies it at once, and pushes it onto the view state's undo stack if a view state has been set.
 * The icons are then redrawn from the stamp itself. Two of the four actions need the operation
 * producer and do nothing without it. The other two build their operations directly.
 */
package com.evernote.skitchkit.views.contextualpopup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.operations.SkitchAddStampTailOperation;
import com.evernote.skitchkit.operations.SkitchChangeStampTextOperation;
import com.evernote.skitchkit.operations.SkitchOperation;
import com.evernote.skitchkit.operations.SkitchOperationProducer;

/** Popup with buttons that toggle the tail and the text label of a stamp */
@SuppressLint("ViewConstructor")
public class ContextualStampPopup extends AbstractContextualNodePopup
		implements View.OnClickListener {
	public final SkitchDomStamp mStamp;
	public final String mDefaultText;
	public final SkitchOperationProducer mOperationProducer;

	public ImageView mAddText;
	public ImageView mAddTail;

	public ContextualStampPopup(Context context, SkitchDomStamp stamp,
			String defaultText, SkitchOperationProducer operationProducer) {
		// The superclass inflates the layout and runs onPostInflate here, before the fields below
		// are assigned, so onPostInflate may only look up views.
		super(context, R.layout.skchk_contextual_stamp_window);

		mStamp = stamp;
		mDefaultText = defaultText;
		mOperationProducer = operationProducer;

		// This runs only after mStamp is set and the buttons are found, so the first icons match
		// the stamp.
		setViewToStamp();
	}

	public void addStampTail()
	{
		// Unlike addStampText and removeStampTail, this action needs no operation producer.
		SkitchAddStampTailOperation operation = new SkitchAddStampTailOperation(mStamp);
				
		operation.apply();
		if (getViewState() != null)
		{
			getViewState().addOperationToUndoStack(operation);
		}
	}
	
	public void addStampText() {
		if (mOperationProducer == null) {
			return;
		}

		// The stamp keeps its current tail angle and receives the default text that the stamp
		// renderer gave for it.
		SkitchOperation skitchOperationApplyStampType = mOperationProducer.produceStampStateOperation(mStamp, mDefaultText, mStamp.getTailAngleInDegrees());
		skitchOperationApplyStampType.apply();

		if (getViewState() != null) {
			getViewState().addOperationToUndoStack(
					skitchOperationApplyStampType);
		}
	}
	
	@Override
	public void flipUpsideDown() {

		View view = findViewById(R.id.container);
		view.setBackgroundResource(R.drawable.skchk_text_style_callout_caret_up_middle);
	}
	
	@Override
	public boolean isMeasuredToDisplayMedium() {
		// This is always false for stamps; the text popup returns true.
		return false;
	}

	@Override
	public void onClick(View button) {
		if (button == mAddText) {
			// Toggling is judged from the stamp's present state, so repeated taps alternate
			// between adding and removing.
			if (mStamp.hasText()) {
				removeStampText();
			} else {
				addStampText();
			}
		} else if (button == mAddTail) {
			if (mStamp.hasTail()) {
				removeStampTail();
			} else {
				addStampTail();
			}
		}

		// This runs after every tap, so the icons follow the stamp's real state and not the action
		// that was attempted.
		setViewToStamp();
	}

	@Override
	public void onPostInflate() {
		mAddTail = (ImageView) findViewById(R.id.add_tail);
		mAddTail.setOnClickListener(this);

		mAddText = (ImageView) findViewById(R.id.add_text);
		mAddText.setOnClickListener(this);
	}
	
	public void removeStampTail()
	{
		// Without a producer the tail button does nothing, but onClick still refreshes the icons.
		if (mOperationProducer == null) {
			return;
		}

		// The stamp keeps its current text, and null is passed as the tail angle.
		SkitchOperation operation = mOperationProducer.produceStampStateOperation(mStamp, mStamp.getText(), null);
		
		operation.apply();
		if (getViewState() != null)
		{
			getViewState().addOperationToUndoStack(operation);
		}
	}

	public void removeStampText() {
		// This sets the text to null directly, without using the producer.
		SkitchChangeStampTextOperation operation = new SkitchChangeStampTextOperation(
				mStamp, null);

		operation.apply();
		if (getViewState() != null) {
			getViewState().addOperationToUndoStack(operation);
		}
	}

	public final void setViewToStamp() {
		if (mStamp.hasTail()) {
			mAddTail.setImageResource(R.drawable.skchk_remove_tail);
		} else {
			mAddTail.setImageResource(R.drawable.skchk_add_tail);
		}

		if (mStamp.hasText()) {
			mAddText.setImageResource(R.drawable.skchk_remove_label);
		} else {
			mAddText.setImageResource(R.drawable.skchk_add_label);
		}
	}

	@Override
	public SkitchDomStamp getNode() {
		return mStamp;
	}
}
