/*
 * A base dialog fragment that reports a hosting BaseMagicCameraActivity's preview as hidden on
 * attach and visible again on dismiss. onDismiss is final. Subclasses can skip the restore by
 * overriding delegateOnDismiss to return false.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;

public abstract class PreviewHiddenDialog extends DialogFragment {

    public BaseMagicCameraActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof BaseMagicCameraActivity) {
            mActivity = ((BaseMagicCameraActivity) context);
            mActivity.onPreviewHidden(true);
        }
    }

    public boolean delegateOnDismiss() {
        return true;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The preview is reported visible only while resumed, so a dismiss during teardown leaves
        // the state alone.
        if (delegateOnDismiss() && isResumed() && mActivity != null) {
            mActivity.onPreviewHidden(false);
        }
    }
}
