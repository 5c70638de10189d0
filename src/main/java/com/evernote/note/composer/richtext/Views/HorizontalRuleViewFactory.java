/*
 * Builds horizontal rule rows. Because a rule has no edit text, the key, click, focus and
 * long-click listeners and the group tag go directly on its root view. Restoring creates the row
 * through the inherited two-argument createNewView, sets the factory pair and attaches the root at
 * the given index or at the end. No other saved field is read.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class HorizontalRuleViewFactory extends RichViewGroupFactory {

	public HorizontalRuleViewFactory(Context context, ViewGroup parentVG) {
		super(context, parentVG);
	}

  	@Override
	public IRichViewGroup createNewView(Context context) {
		HorizontalRuleViewGroup richViewGroup = new HorizontalRuleViewGroup(mContext, mParentVG, mStateManager);
		View rootVG = richViewGroup.getRootView();
		rootVG.setOnKeyListener(mOnKeyListener);
		rootVG.setOnClickListener(mOnClickListener);
		rootVG.setOnFocusChangeListener(mOnFocusChangeListener);
		rootVG.setOnLongClickListener(mOnLongClickListener);
		// The tag lets sibling scans recover the group from its view. In getLastListRichViewGroup,
		// a rule row is not a list type, so it ends the backward search.
		rootVG.setTag(richViewGroup);
		richViewGroup.setRichTextWatcher(mRTEWatcher);
		richViewGroup.setFactory(this, mDefaultViewFactory);
		richViewGroup.setStateManager(mStateManager);
		return richViewGroup;
	}

	@Override
	public IRichViewGroup createNewView(Context context, RVGSavedInstance savedInstance, int index) {
		HorizontalRuleViewGroup hrViewGroup = (HorizontalRuleViewGroup) createNewView(context, savedInstance);
		hrViewGroup.setFactory(this, mDefaultViewFactory);
		// A negative index appends the rule; otherwise it is inserted at that child position.
		if (index < 0) {
			mParentVG.addView(hrViewGroup.getRootView());
		} else {
			mParentVG.addView(hrViewGroup.getRootView(), index);
		}
		return hrViewGroup;
	}
}
