/*
 * Applies an edit made in a stamp text view to the stamp that view wraps, keeping the view's
 * earlier text for undo. Whether anything happens is decided once, in the constructor. After that,
 * mShouldApply gates apply, unapply, the backstack and the analytics label.
 */
package com.evernote.skitchkit.operations;

import android.text.TextUtils;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.views.active.EditStampTextView;

public class SkitchEditStampTextOperation implements SkitchOperation {

    private SkitchDomStamp mStamp;
    private String mNewText;
    private String mOldText;
    private boolean mShouldApply;

    public SkitchEditStampTextOperation(EditStampTextView editText, SkitchDomDocument currentDoc) {
        mNewText = editText.getText();
        mStamp = editText.getWrappedNode();
        mOldText = editText.getOldText();
        // TextUtils.isEmpty treats null and "" alike, so an old null with a new "" counts as no
        // change. An old "A" with a new "A" is caught by the next test, while an old null with a
        // new "x" is applied.
        if (TextUtils.isEmpty(mNewText) && TextUtils.isEmpty(mOldText)) {
            mShouldApply = false;
        }
        else if (mNewText != null && mNewText.equals(mOldText)) {
            mShouldApply = false;
        }
        else {
            mShouldApply = true;
        }
    }

    @Override
    public void apply() {
        if (mShouldApply) {
            mStamp.setText(mNewText);
        }
    }

    @Override
    public void unapply() {
        if (mShouldApply) {
            mStamp.setText(mOldText);
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        return mShouldApply;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return false;
    }

    @Override
    public String getAnalyticsString() {
        if (mShouldApply) {
            return "label_changed";
        } else {
            return null;
        }
    }
}
