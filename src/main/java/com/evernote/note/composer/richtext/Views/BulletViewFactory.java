/*
 * Builds bullet list rows for the rich text editor. Each new BulletViewGroup has the factory's
 * shared listeners and watcher wired onto its edit text, and gets the state manager and factory
 * pair. The restore path creates the group through the inherited two-argument createNewView and
 * attaches its root to the parent container. It then loads the saved text, the caret and the
 * indent level, in that order.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.ui.widget.EvernoteEditText;

/**
 * Factory to create bullet list views.
 * */
public class BulletViewFactory extends RichViewGroupFactory {

	public BulletViewFactory(Context context, ViewGroup parentVG) {
		super(context, parentVG);
	}

  	@Override
	public IRichViewGroup createNewView(Context context) {
		BulletViewGroup bulletGroup = new BulletViewGroup(mContext, mParentVG);
		initBulletView(bulletGroup);
		return bulletGroup;
	}

	/**
	 * Both the edit text and the root view are tagged with the group, so code holding either view
	 * can get back to its IRichViewGroup. BulletViewGroup.getLastListRichViewGroup reads the
	 * root's tag this way. The text watcher is added only when one is set, because
	 * addTextChangedListener appends to a list rather than replacing a listener.
	 */
	public void initBulletView(BulletViewGroup bulletGroup) {
		EvernoteEditText editTextView = bulletGroup.getSmartEditTextView();
		editTextView.setOnSelectionChangedListner(mOnSelectionChangedListner);
		editTextView.setCustomSelectionActionModeCallback(mCustomSelectionActionModeCallback);
		if (mTextWatcher != null) {
			editTextView.addTextChangedListener(mTextWatcher);
		}

		editTextView.setOnFocusChangeListener(mOnFocusChangeListener);
		editTextView.setOnKeyListener(mOnKeyListener);
		editTextView.setOnEditorActionListener(mOnEditorActionListener);
		editTextView.setOnLongClickListener(mOnLongClickListener);
		editTextView.setOnClickListener(mOnClickListener);
		editTextView.setTag(bulletGroup);
		View root = bulletGroup.getRootView();
		root.setTag(bulletGroup);
		bulletGroup.setRichTextWatcher(mRTEWatcher);
		bulletGroup.setFactory(this, mDefaultViewFactory);
		bulletGroup.setStateManager(mStateManager);
	}

	@Override
	public IRichViewGroup createNewView(Context context, RVGSavedInstance savedInstance, int index) {
		// The cast throws ClassCastException if a saved instance of another row type is passed to
		// this factory.
		BulletViewGroup.BulletRVGSavedInstance savedBulletInstance = (BulletViewGroup.BulletRVGSavedInstance) savedInstance;

		BulletViewGroup bulletGroup = (BulletViewGroup) createNewView(context, savedInstance);
		// A negative index appends the row at the end; any other index inserts it at that child
		// position.
		if (index < 0) {
			mParentVG.addView(bulletGroup.getRootView());
		} else {
			mParentVG.addView(bulletGroup.getRootView(), index);
		}
        // Text is loaded only after the root is attached, because initWithText may insert an
        // overflow row right after this one using mParentVG.indexOfChild(getRootView()).
        bulletGroup.initWithText(savedBulletInstance.mSpanText);
		EvernoteEditText editText = bulletGroup.getSmartEditTextView();
		// Only the row that had focus when saved gets its caret back.
		if (savedBulletInstance.mHasFocus) {
			editText.setSelection(savedBulletInstance.mSelectStart);
		}
		bulletGroup.setIndentationLevel(savedBulletInstance.mIndentLevel);
		return bulletGroup;
	}
}
