/*
 * Runs the image processing that switches one MagicImage to a new ImageMode and shows a blocking
 * progress dialog until it finishes. On first creation it either takes over a PageCamTask that is
 * already running, found by the task id in its arguments, or starts a new one; both report to
 * onImageProcessed. On success it reports the change straight to the host's Callback, or first
 * renders a bitmap through CreateBitmapTask when a size was supplied. Cancel only sets mCanceled,
 * which is kept across recreation, so any later result is logged and dropped without calling back.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.task.CreateBitmapTask;
import com.evernote.android.multishotcamera.magic.task.PageCamTask;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;

import net.vrallev.android.task.Task;
import net.vrallev.android.task.TaskExecutor;
import net.vrallev.android.task.TaskResult;

/**
 * Changes the ImageMode of a MagicImage.
 */
public class ChangeImageModeDialogFragment extends PreviewHiddenDialog {

    public static final String TAG = "ChangeImageModeDialogFragment";
    /**
     * Callback id shared by the started and the taken-over PageCamTask, so both deliver to
     * onImageProcessed.
     */
    private static final String ANNOTATION_ID = "onImageProcessedDialog";
    private static final String EXTRA_IMAGE_POSITION = "EXTRA_IMAGE_POSITION";
    private static final String EXTRA_CANCELED = "EXTRA_CANCELED";
    private static final String EXTRA_INCLUDE_DELETED = "EXTRA_INCLUDE_DELETED";
    private static final String EXTRA_BITMAP_SIZE = "EXTRA_BITMAP_SIZE";
    private static final String EXTRA_IMAGE_MODE = "EXTRA_IMAGE_MODE";
    private static final String EXTRA_MAGIC_INTENT = "EXTRA_MAGIC_INTENT";
    private static final String EXTRA_TASK_ID = "EXTRA_TASK_ID";

    private Callback mCallback;
    private ImageMode mImageMode;
    private boolean mCanceled;

    /**
     * requiredSize is optional; when it is given, a bitmap of that width and height is created
     * before the callback fires. A negative taskId starts fresh processing, while zero or more
     * names a running task to take over.
     */
    public static ChangeImageModeDialogFragment create(int imagePosition, boolean includeDeleted,
                                                       @NonNull ImageMode imageMode, @NonNull MagicIntent magicIntent,
                                                       @Nullable SizeSupport requiredSize, int taskId) {
        final Bundle args = new Bundle();
        args.putInt(EXTRA_IMAGE_POSITION, imagePosition);
        args.putBoolean(EXTRA_INCLUDE_DELETED, includeDeleted);
        args.putParcelable(EXTRA_IMAGE_MODE, imageMode);
        args.putParcelable(EXTRA_MAGIC_INTENT, magicIntent);
        if (requiredSize != null) {
            args.putParcelable(EXTRA_BITMAP_SIZE, requiredSize);
        }
        args.putInt(EXTRA_TASK_ID, taskId);

        final ChangeImageModeDialogFragment fragment = new ChangeImageModeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the mode from the arguments once and caches it; a missing mode falls back to PHOTO and
     * logs an error instead of failing.
     */
    private ImageMode getImageMode() {
        if (mImageMode == null) {
            mImageMode = getArguments().getParcelable(EXTRA_IMAGE_MODE);
            if (mImageMode == null) {
                mImageMode = ImageMode.PHOTO;
                Logger.e("imageMode was null, using %s instead", mImageMode);
            }
        }
        return mImageMode;
    }

    private int getPosition() {
        return getArguments().getInt(EXTRA_IMAGE_POSITION, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callback, or this cast throws.
        mCallback = (Callback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation only the cancel flag is restored and no work is started again, because the
        // earlier task keeps running and reports back through the framework.
        if (savedInstanceState != null) {
            mCanceled = savedInstanceState.getBoolean(EXTRA_CANCELED, false);
        } else {
            final MagicImageContainer container = MagicImageContainer.instance();
            final MagicImage image = container.getImage(getPosition(), getArguments().getBoolean(EXTRA_INCLUDE_DELETED, false));
            final ImageMode imageMode = getImageMode();
            final MagicIntent magicIntent = getArguments().getParcelable(EXTRA_MAGIC_INTENT);

            // A missing id reads as -1, which falls through to starting a new PageCamTask.
            int taskId = getArguments().getInt(EXTRA_TASK_ID, -1);
            if (taskId >= 0) {
                Task task = TaskExecutor.getInstance().getTask(taskId);
                // If the task is gone or cannot be pointed at this fragment, the image is taken
                // straight from the container, whatever its current state, and treated as a
                // success.
                if (task == null || !task.replaceCallback(this, ANNOTATION_ID)) {
                    // bad case that shouldn't happen, just handle image using the container image
                    // and return the bitmap as result. All task information are lost
                    Logger.e("Couldn't replace callback");
                    handleSuccessfulImageProcessed(image);
                    mActivity.onPreviewHidden(false);
                }

            } else if (getActivity() != null) {
                // Processing is started only while the fragment has an activity; otherwise no task
                // starts and nothing calls back.
                new PageCamTask(image, imageMode, false, magicIntent).start(this, ANNOTATION_ID);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getContext())
                .setView(R.layout.amsc_fragment_change_image_mode)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the cancel; the running task is not stopped, and its result
                        // is later ignored.
                        mCanceled = true;
                    }
                })
                .setCancelable(isCancelable())
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_CANCELED, mCanceled);
    }

    /**
     * With a size in the arguments, the result goes on to CreateBitmapTask and the callback waits
     * for onBitmapCreated. Without one, it reports at once.
     */
    private void handleSuccessfulImageProcessed(MagicImage image) {
        SizeSupport size = getArguments().getParcelable(EXTRA_BITMAP_SIZE);
        if (size != null) {
            if (getActivity() != null) {
                new CreateBitmapTask(image, size.getWidth(), size.getHeight()).start(this, "createBitmap");
            }

        } else {
            // Reports the original position and the requested mode, not a mode read back from the
            // processed image.
            mCallback.onModeChanged(getPosition(), getImageMode());
            safeDismiss();
        }
    }

    @TaskResult(id = ANNOTATION_ID)
    public void onImageProcessed(PageCamTask.Result task) {
        // The last flag is only logged; it always passes true from here.
        onImageProcessed(task.getResultImage(), task.isSuccess(), true);

        if (mActivity != null) {
            final EvernoteAppHelper evernoteAppHelper = mActivity.getEvernoteAppHelper();
            if (evernoteAppHelper != null) {
                // Black-image tracking runs after the result is handled, and only when an activity
                // and its app helper are present.
                task.trackBlackImageIssue(mActivity, evernoteAppHelper.getTrackingHelper());
            }
        }
    }

    private void onImageProcessed(MagicImage resultImage, boolean success, boolean pageCamTask) {
        Logger.d("onImageProcessed success %b, pageCamTask %b", success, pageCamTask);

        // A failed run shows a toast and closes the dialog without calling back, so the image
        // keeps its old mode as far as the host knows.
        if (!success) {
            Toast.makeText(getContext(), R.string.amsc_error_image_failed, Toast.LENGTH_LONG).show();
            Logger.e("Could not create processed image");
            safeDismiss();
        } else if (!mCanceled){
            handleSuccessfulImageProcessed(resultImage);
        } else {
            Logger.d("Already canceled in onImageProcessed");
        }
    }

    private void safeDismiss() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            ActivityVisibilityHelper.get(activity).dismissDialog(TAG);
        } else {
            dismiss();
        }
    }

    @TaskResult(id = "createBitmap")
    public void onBitmapCreated(CreateBitmapTask.Result result) {
        final MagicImage image = result.getImage();
        Logger.d("onBitmapCreated, bitmap %b, mode %s", result.getBitmap() != null, image.getImageMode());

        // A cancel that came while the bitmap was being built suppresses the callback; the bitmap
        // is not used.
        if (mCanceled) {
            Logger.d("Already canceled in onBitmapCreated");
            return;
        }

        mCallback.onModeChanged(getPosition(), getImageMode());
        safeDismiss();
    }

    public interface Callback {
        void onModeChanged(int position, ImageMode newMode);
    }
}
