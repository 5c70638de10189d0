/*
 * Lets the user switch a text node between bubble and paragraph styles. A tap sets the style on
 * the node directly, without an undo operation. It then marks the matching button as selected and
 * copies the style to the view state.
 */
package com.evernote.skitchkit.views.contextualpopup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomText.TextStyle;

@SuppressLint("ViewConstructor")
public class ContextualTextPopup extends AbstractContextualNodePopup
		implements View.OnClickListener {
	public SkitchDomText mText;

	public View mBubbleSelect;
	public View mPlainSelect;

	public ContextualTextPopup(Context context, SkitchDomText text) {
		// Inflation and onPostInflate happen here while mText is still null, which is why
		// setViewToText checks for null.
		super(context, R.layout.skchk_contextual_text_window);

		mText = text;

		// No view state is set yet at construction, so this call only marks the buttons.
		setViewToText();
	}

	private void setSelected(TextStyle style) {

		if (mBubbleSelect == null || mPlainSelect == null) {
			return;
		}

		// Any style other than these two leaves both buttons unselected.
		mBubbleSelect.setSelected(style == TextStyle.BUBBLE_TEXT);
		mPlainSelect.setSelected(style == TextStyle.PARAGRAPH_TEXT);

		if (getViewState() == null) {
			return;
		}

		getViewState().setCurrentTextStyle(style);
	}
	
	@Override
	public void flipUpsideDown() {

		View view = findViewById(R.id.container);
		view.setBackgroundResource(R.drawable.skchk_text_style_callout_caret_up_middle);
	}
	
	@Override
	public boolean isMeasuredToDisplayMedium() {
		return true;
	}

	@Override
	public void onClick(View button) {
		if (button == mBubbleSelect) {
			mText.setTextStyle(TextStyle.BUBBLE_TEXT);
		} else if (button == mPlainSelect) {
			mText.setTextStyle(TextStyle.PARAGRAPH_TEXT);
		}

		setViewToText();
	}

	@Override
	public void onPostInflate() {
		mBubbleSelect = findViewById(R.id.cartoon);
		mBubbleSelect.setOnClickListener(this);

		mPlainSelect = findViewById(R.id.plain);
		mPlainSelect.setOnClickListener(this);
	}

	public final void setViewToText() {
		if (mText == null) {
			return;
		}

		setSelected(mText.getTextStyle());
	}

	@Override
	public SkitchDomText getNode() {
		return mText;
	}

}
