/*
 * Keeps a non-cancelable error dialog up while the camera cannot be opened, and closes it by
 * itself once a preview starts. While attached, the fragment registers a listener on the shared
 * CameraHolder, and the listener dismisses the dialog when it gets the preview-started UI event.
 * The only button exits the hosting activity with exit(false). The listener is added in onAttach
 * and removed in onDetach, so a detached fragment gets no camera events.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraLifecycleListener;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;

/**
 * Shows a dialog that suggests the user to reboot the device in case we could not open the camera.
 */
public class CameraOpenFailureDialogFragment extends DialogFragment {

    public static final String TAG = "CameraOpenFailureDialogFragment";

    private BaseMagicCameraActivity mActivity;
    /**
     * Process-wide CameraHolder instance that the listener is registered on and removed from.
     */
    private CameraHolder mCameraHolder = CameraHolder.getInstance();

    private final CameraLifecycleListener mListener = new CameraLifecycleListener.CameraLifecycleAdapter() {
        @Override
        public void onCameraPreviewStartedUi() {
            // the dialog should not be visible if we actually started the preview
            safeDismiss();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a BaseMagicCameraActivity; any other context fails with a
        // ClassCastException here.
        mActivity = (BaseMagicCameraActivity) context;
        mCameraHolder.addLifecycleListener(mListener);
    }

    @Override
    public void onDetach() {
        mCameraHolder.removeLifecycleListener(mListener);
        mActivity = null;
        super.onDetach();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run before the builder so that the isCancelable() passed to it is already false;
        // back and outside touches then leave the dialog open.
        setCancelable(false);
        return new AlertDialog.Builder(getContext())
                .setCancelable(isCancelable())
                .setTitle(R.string.amsc_camera_error_title)
                .setMessage(R.string.amsc_error_camera_reboot)
                .setPositiveButton(R.string.amsc_error_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.exit(false);
                    }
                })
                .create();
    }

    /**
     * Closes the dialog through ActivityVisibilityHelper while an activity is attached; otherwise
     * it falls back to dismissing the fragment directly.
     */
    private void safeDismiss() {
        if (mActivity != null) {
            ActivityVisibilityHelper.get(mActivity).dismissDialog(TAG);
        } else {
            dismiss();
        }
    }
}
