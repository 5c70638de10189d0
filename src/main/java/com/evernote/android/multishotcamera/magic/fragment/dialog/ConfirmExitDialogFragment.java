/*
 * Asks the user to confirm leaving the camera and discarding the captured images, and also offers
 * a force-quit path in development builds. Discard marks the activity as closing and calls
 * exit(false). Force quit builds an OK result from the image container and finishes the activity
 * directly. In both cases mClosingActivity makes delegateOnDismiss return false, so the dismiss
 * that follows is not passed on while the activity goes away.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.arch.releasetype.ReleaseType;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;

import java.util.ArrayList;

public class ConfirmExitDialogFragment extends PreviewHiddenDialog {

    public static final String TAG = "ConfirmExitDialogFragment";

    /**
     * Set only by the discard and force-quit buttons; cancel leaves it false, so dismissing
     * through cancel is still delegated.
     */
    private boolean mClosingActivity;

    @Override
    public boolean delegateOnDismiss() {
        // don't delegate the dismiss event if the activity is closing
        return !mClosingActivity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.amsc_confirm_exit_title)
                .setMessage(R.string.amsc_confirm_exit_message)
                .setPositiveButton(R.string.amsc_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mClosingActivity = true;
                        mActivity.exit(false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        
        // The extra button exists only when the release type is DEV.
        if (ReleaseType.CURRENT == ReleaseType.DEV) {
            builder.setNeutralButton("Force quit",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mClosingActivity = true;
                            MagicImageContainer container = MagicImageContainer.instance();
                            // A null list from the container leaves the image extra out, while
                            // SUCCESS is still true and the result is still RESULT_OK.
                            final ArrayList<MagicImageResult> results = container.createResultList();

                            final Intent result = new Intent();
                            result.putExtra("SUCCESS", true);
                            if (results != null) {
                                result.putExtra("MAGIC_IMAGE_RESULTS", results);
                            }
                            mActivity.setResult(Activity.RESULT_OK, result);
                            mActivity.finish();
                        }
                    });
        }
        return builder.create();
    }
}
