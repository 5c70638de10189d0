/*
 * A background job that waits one second and then deletes the files of the image container built
 * from the service context. It removes the PDF file unless told to keep it, and it clears the
 * container. Afterwards it acquires the PageCam AUTO instructor and destroys it. start puts the
 * two flags into intent extras, and onHandleWork reads them back. clean can also be called
 * directly and does the same deletions without the delay.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.evernote.android.pagecam.PageCam;
import com.evernote.android.pagecam.PageCamInstructor;
import com.evernote.android.pagecam.PageCamMode;
import com.evernote.android.rx.Irrelevant;

import kotlin.jvm.functions.Function1;

public class CleanupService extends JobIntentService {

    private static final String KEEP_CURRENT_MODE = "KEEP_CURRENT_MODE";
    private static final String KEEP_PDF_FILE = "KEEP_PDF_FILE";

    /**
     * If keepCurrentMode is set, each image deletes its own files, with !isDeleted() as the
     * argument; otherwise the container deletes all files at once. clear() runs last in both
     * cases.
     */
    public static void clean(MagicImageContainer container, boolean keepCurrentMode, boolean keepPdfFile) {
        if (keepCurrentMode) {
            int size = container.getSize(true);
            for (int i = 0; i < size; ++i) {
                MagicImage magicImage = container.getImage(i, true);
                magicImage.deleteFiles(!magicImage.isDeleted());
            }
        } else {
            container.deleteFiles();
        }

        if (!keepPdfFile) {
            container.getPdfFileHelper().deleteFile();
        }

        container.clear();
    }

    public static void start(Context context, boolean keepCurrentMode, boolean keepPdfFile) {
        Intent intent = new Intent(context, CleanupService.class);
        intent.putExtra(KEEP_CURRENT_MODE, keepCurrentMode);
        intent.putExtra(KEEP_PDF_FILE, keepPdfFile);
        // The job ID is fixed because JobIntentService needs the same ID for all work queued for
        // one service class.
        enqueueWork(context, CleanupService.class, 2147100000, intent);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // delay the cleanup by one second
        SystemClock.sleep(1000);

        // Missing extras default to false, which means the fullest cleanup, PDF included.
        boolean keepCurrentMode = intent.getBooleanExtra(KEEP_CURRENT_MODE, false);
        boolean keepPdfFile = intent.getBooleanExtra(KEEP_PDF_FILE, false);
        CleanupService.clean(MagicImageContainer.create(this), keepCurrentMode, keepPdfFile);

        // destroy the PageCam instructor for auto mode
        PageCam.INSTANCE.acquire(PageCamMode.AUTO, true, new Function1<PageCamInstructor, Irrelevant>() {
                    @Override
                    public Irrelevant invoke(PageCamInstructor pageCamInstructor) {
                        // The instructor is destroyed inside the acquire callback. Errors are
                        // replaced with Irrelevant.INSTANCE, so subscribing without an error
                        // handler gets no error.
                        pageCamInstructor.destroy();
                        return Irrelevant.INSTANCE;
                    }
                })
                .onErrorReturnItem(Irrelevant.INSTANCE)
                .subscribe();
    }
}
