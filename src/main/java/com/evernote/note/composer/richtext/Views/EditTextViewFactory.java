/*
 * Creates plain text rows. Each EditTextViewGroup has the factory's shared listeners set on its
 * edit text and the edit text tagged with the group. The group also receives the factory pair, the
 * watcher and the state manager. Restoring creates the row, attaches it at the given index or at
 * the end, loads the saved text, restores the caret if the row had focus, and sets the factory
 * pair once more.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.TextWatcher;
import android.view.ViewGroup;

import com.evernote.ui.widget.EvernoteEditText;

/**
 * Factory to create EditText views.
 * */
public class EditTextViewFactory extends RichViewGroupFactory {

	public EditTextViewFactory(Context context, ViewGroup parentVG) {
		super(context, parentVG);
	}

  	@Override
	public IRichViewGroup createNewView(Context context) {
		// The edit text is also this row's root view, so tagging it tags the root as well.
		RichViewGroupImpl richViewGroup = new EditTextViewGroup(mContext, mParentVG);
		EvernoteEditText editTextView = richViewGroup.getSmartEditTextView();
		editTextView.setOnKeyListener(mOnKeyListener);
		editTextView.setOnSelectionChangedListner(mOnSelectionChangedListner);
		editTextView.setCustomSelectionActionModeCallback(mCustomSelectionActionModeCallback);
		// The shared text watcher is added only when one exists.
		if (mTextWatcher != null) {
			editTextView.addTextChangedListener(mTextWatcher);
		}
		editTextView.setOnClickListener(mOnClickListener);
		editTextView.setOnFocusChangeListener(mOnFocusChangeListener);
		editTextView.setOnEditorActionListener(mOnEditorActionListener);
		editTextView.setOnLongClickListener(mOnLongClickListener);
		editTextView.setTag(richViewGroup);
		richViewGroup.setFactory(this, mDefaultViewFactory);
		richViewGroup.setRichTextWatcher(mRTEWatcher);
		richViewGroup.setStateManager(mStateManager);
		return richViewGroup;
	}

	@Override
	public IRichViewGroup createNewView(Context context, RVGSavedInstance savedInstance, int index) {
		EditTextViewGroup.EditTextRVGSavedInstance savedEditViewInstance = (EditTextViewGroup.EditTextRVGSavedInstance) savedInstance;

		// The cast throws ClassCastException if a saved instance of another row type is passed to
		// this factory.
		EditTextViewGroup editTextViewGroup = (EditTextViewGroup) createNewView(context, savedInstance);
		// A negative index appends the row; otherwise it is inserted at that position.
		if (index < 0) {
			mParentVG.addView(editTextViewGroup.getRootView());
		} else {
			mParentVG.addView(editTextViewGroup.getRootView(), index);
		}
		// Text is loaded after the row is attached to the parent container.
		editTextViewGroup.initWithText(savedEditViewInstance.mSpanText);
		EvernoteEditText editText = editTextViewGroup.getSmartEditTextView();
		if (savedEditViewInstance.mHasFocus) {
			editText.setSelection(savedEditViewInstance.mSelectStart);
		}
		editTextViewGroup.setFactory(this, mDefaultViewFactory);
		return editTextViewGroup;
	}
}
