/*
 * Swaps one stamp's text between the value it held when the operation was built and a given new
 * value, so the operation must be created before the stamp's text changes. apply and unapply each
 * set one of the two values. It always goes on the backstack, and its analytics label comes from
 * comparing the two texts.
 */
package com.evernote.skitchkit.operations;

import android.text.TextUtils;

import com.evernote.skitchkit.models.SkitchDomStamp;

public class SkitchChangeStampTextOperation implements SkitchOperation {
    private final SkitchDomStamp mStamp;
    private String mOldText;
    private String mNewText;

    public SkitchChangeStampTextOperation(SkitchDomStamp stamp, String newText) {
        mStamp = stamp;
        mOldText = stamp.getText();
        mNewText = newText;
    }

    @Override
    public void apply() {
        mStamp.setText(mNewText);
    }

    @Override
    public void unapply() {
        mStamp.setText(mOldText);
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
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

    @Override
    public String getAnalyticsString() {
        // Equal texts yield null. Otherwise emptiness decides, and TextUtils.isEmpty counts null
        // as empty: "" to "Hi" is label_added, "Hi" to "" is label_removed, and "Hi" to "Yo" is
        // label_changed.
        if (mOldText.equals(mNewText)) {
            return null;
        } else if (TextUtils.isEmpty(mOldText) && !TextUtils.isEmpty(mNewText)) {
            return "label_added";
        } else if (!TextUtils.isEmpty(mOldText) && TextUtils.isEmpty(mNewText)) {
            return "label_removed";
        } else {
            return "label_changed";
        }
    }
}
