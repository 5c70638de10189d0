/*
 * Shows a non-cancelable "creating PDF" dialog and, when asked, first converts the remaining
 * photos to document mode before the host's SavePdfHelper writes the PDF. convertPhotos picks the
 * PHOTO-mode images that still lack a document file and queues one PageCamTask for each on the
 * shared executor. Every result comes back to onImageProcessed, which calls savePdf once
 * PageCamTask.getAll() reports no remaining tasks. When nothing needs converting, the PDF is saved
 * at once. Cancel tells the helper to stop and sets mCanceled, which blocks both later saving and
 * result handling.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.task.PageCamTask;
import com.evernote.android.multishotcamera.util.SavePdfHelper;

import io.reactivex.functions.Predicate;

import java.util.List;

import net.vrallev.android.task.TaskResult;

public class CreatePdfDialog extends DialogFragment {

    public static final String TAG = "CreatePdfDialog";

    private static final String EXTRA_CONVERT_PHOTOS = "EXTRA_CONVERT_PHOTOS";
    private static final String ANNOTATION_ID = "onImageProcessedPdfDialog";

    private boolean mCanceled;
    /**
     * The host activity, cast in onAttach; it supplies the SavePdfHelper used for the MagicIntent,
     * saving and cancelling.
     */
    private SavePdfHelper.SavePdfAdapter mSavePdfAdapter;

    private void convertPhotos(final ImageMode imageMode) {
        final MagicImageContainer container = MagicImageContainer.instance();
        // Keeps only PHOTO-mode images with no file yet for the target mode at that mode's
        // rotation; images that already have one need no new run. blockingGet waits for the
        // filtered list on the calling thread.
        final List<MagicImage> documents = container.iterate(false).filter(new Predicate<MagicImage>() {
            @Override
            public boolean test(MagicImage image) throws Exception {
                return image.getImageMode() == ImageMode.PHOTO && image.getFileHelper()
                        .getFileIfExists(imageMode, image.getRotation(imageMode)) == null;
            }
        }).toList().blockingGet();

        if (documents.isEmpty()) {
            savePdf();
        } else {
            for (MagicImage image : documents) {
                // Each task reports back under ANNOTATION_ID. For example, with three matching
                // photos, three tasks are queued and the PDF is saved only on a result that finds
                // getAll() empty.
                PageCamTask.PAGE_CAM_EXECUTOR.execute(new PageCamTask(image, imageMode, false,
                        mSavePdfAdapter.getSavePdfHelper().getMagicIntent()), this, ANNOTATION_ID);
            }
        }
    }

    public static CreatePdfDialog create(boolean convertPhotos) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_CONVERT_PHOTOS, convertPhotos);

        CreatePdfDialog fragment = new CreatePdfDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mSavePdfAdapter = (SavePdfHelper.SavePdfAdapter) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Conversion starts only on first creation and only when requested; a recreated fragment
        // relies on tasks already queued to report back.
        if (savedInstanceState == null && getArguments().getBoolean(EXTRA_CONVERT_PHOTOS, false)) {
            convertPhotos(ImageMode.DOCUMENT);
        }
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.amsc_fragment_rotate_image, null);
        ((TextView) view.findViewById(R.id.amsc_textView_message)).setText(R.string.amsc_creating_pdf);
        return new AlertDialog.Builder(getContext())
                .setView(view)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSavePdfAdapter.getSavePdfHelper().cancelPdfCreation();
                        mCanceled = true;
                    }
                })
                .setCancelable(isCancelable())
                .create();
    }

    @TaskResult(id = ANNOTATION_ID)
    public void onImageProcessed(PageCamTask.Result result) {
        onImageProcessed(result.getResultImage(), result.isSuccess(), true);
    }

    private void onImageProcessed(MagicImage resultImage, boolean success, boolean pageCamTask) {
        List<PageCamTask> tasks = PageCamTask.getAll();
        Logger.d("onImageProcessed success %b, pageCamTask %b, remaining %d", success, pageCamTask, tasks.size());

        // After a cancel, results from tasks still running are ignored, so no save is triggered.
        if (mCanceled) {
            return;
        }

        // A failed image only shows a toast; the remaining tasks continue and the PDF is still
        // saved when none remain.
        if (!success) {
            Toast.makeText(getContext(), R.string.amsc_error_image_failed, Toast.LENGTH_LONG).show();
            Logger.e("Could not create processed image");
        }

        if (tasks.isEmpty()) {
            savePdf();
        }
    }

    private void savePdf() {
        if (!mCanceled) {
            mSavePdfAdapter.getSavePdfHelper().savePdf();
        }
    }
}
