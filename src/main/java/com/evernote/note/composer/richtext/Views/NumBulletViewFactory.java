/*
 * Builds numbered bullet groups, either fresh or from a saved NumBulletRVGSavedInstance, and
 * attaches restored ones to the parent at a requested index.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.widget.EvernoteEditText;

public class NumBulletViewFactory extends BulletViewFactory {

	public static final Logger LOGGER = Logger.getLogger("NumBulletViewFactory");

	public NumBulletViewFactory(Context context,  ViewGroup parentVG) {
		super(context,parentVG);
	}
	
	@Override
	public IRichViewGroup createNewView(Context context) {
		// Uses the factory's own context and parent rather than the context argument.
		NumBulletViewGroup res = new NumBulletViewGroup(mContext, mParentVG);
		initBulletView(res);
		return res;
	}

	@Override
	public IRichViewGroup createNewView(Context context, RVGSavedInstance rvgSavedInstance, int idx) {
        NumBulletViewGroup.NumBulletRVGSavedInstance numBulletRVGSavedInstance = (NumBulletViewGroup.NumBulletRVGSavedInstance) rvgSavedInstance;

        NumBulletViewGroup res = (NumBulletViewGroup) createNewView(context, rvgSavedInstance);
        
		try {			
			// Renumbering is skipped so the saved counter set next is kept; a failure here is
			// logged and restore goes on, leaving the constructor's counter of 1 if it failed
			// first.
			res.setIndentationLevel(numBulletRVGSavedInstance.mIndentLevel,true);
			res.setBulletCounter(numBulletRVGSavedInstance.mCounter);
		} catch (Exception e) {
			LOGGER.error("createNewView()", e);
		}
		
		// A negative idx appends at the end; otherwise the view is inserted at that child
		// position.
		if (idx < 0) {
			mParentVG.addView(res.getRootView());
		} else {
			mParentVG.addView(res.getRootView(), idx);
		}
		
		res.setRichTextWatcher(mRTEWatcher);
		
    	res.initWithText(numBulletRVGSavedInstance.mSpanText);
        EvernoteEditText textView = res.getSmartEditTextView();
        // The caret is placed only for the group that had focus; mSelectStart holds the selection
        // end recorded by getSavedInstance.
        if (numBulletRVGSavedInstance.mHasFocus) {
			textView.setSelection(numBulletRVGSavedInstance.mSelectStart);
		}		
	
        return res;
	}

}
