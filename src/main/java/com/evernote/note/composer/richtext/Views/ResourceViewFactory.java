/*
 * Creates resource groups and wires them into the composer. Each new group's root view gets the
 * factory's key, click, focus and long-click listeners and carries the group as its tag, which is
 * how sibling code maps a child view back to its IRichViewGroup. Two restore paths rebuild a group
 * from a ResRVGSavedInstance: one also inserts it into the parent, and the other only returns it.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ResourceViewFactory extends RichViewGroupFactory {

	public ResourceViewFactory(Context context,
			ViewGroup scrollParent) {
		super(context, scrollParent);
	}

	@Override
	public IRichViewGroup createNewView(Context context) {
		ResourceViewGroup resGroup = new ResourceViewGroup(mContext, mParentVG, mStateManager);

		View viewResGroup = resGroup.getRootView();
		viewResGroup.setOnKeyListener(mOnKeyListener);
		viewResGroup.setOnClickListener(mOnClickListener);
		viewResGroup.setOnFocusChangeListener(mOnFocusChangeListener);
		viewResGroup.setOnLongClickListener(mOnLongClickListener);
		// The tag must be the group itself, since code walking the parent casts getTag() to
		// IRichViewGroup.
		viewResGroup.setTag(resGroup);
		resGroup.setRichTextWatcher(mRTEWatcher);

		resGroup.setFactory(this, mDefaultViewFactory);
		resGroup.setStateManager(mStateManager);
		return resGroup;
	}

	@Override
	public IRichViewGroup createNewView(Context context, RVGSavedInstance rvgSavedInstance,  int idx) {
		ResourceViewGroup res = (ResourceViewGroup) this.createNewView(context, rvgSavedInstance);
		// Sets the factories again after the two-argument createNewView, using this factory and
		// the default one.
		res.setFactory(this, mDefaultViewFactory);
		
		ResourceViewGroup.ResRVGSavedInstance resRVGSavedInsance = (ResourceViewGroup.ResRVGSavedInstance) rvgSavedInstance;
		res.initWithRes(resRVGSavedInsance.mAttachment, false);
		res.setAttributes(resRVGSavedInsance.mAttributes, resRVGSavedInsance.mParentAttributes);
		
		// A negative idx appends; otherwise the view is inserted at that position.
		if (idx < 0) {
			mParentVG.addView(res.getRootView());
		} else {
			mParentVG.addView(res.getRootView(), idx);
		}
				
		return res;
	}
	/**
	 * Same restoration as above, but the caller decides where, or whether, to add the root view.
	 */
	public ResourceViewGroup createResourceViewGroup(Context context, RVGSavedInstance rvgSavedInstance) {
		ResourceViewGroup resGroup = (ResourceViewGroup) this.createNewView(context, rvgSavedInstance);
		resGroup.setFactory(this, mDefaultViewFactory);
		
		ResourceViewGroup.ResRVGSavedInstance resRVGSavedInsance = (ResourceViewGroup.ResRVGSavedInstance) rvgSavedInstance;
		resGroup.initWithRes(resRVGSavedInsance.mAttachment, false);
		resGroup.setAttributes(resRVGSavedInsance.mAttributes, resRVGSavedInsance.mParentAttributes);
		
		return resGroup;
	}
	
}
