/*
 * Clears PageCam's auto-capture history. execute acquires PageCam in AUTO mode, calls
 * resetAutoCaptureHistory on the instructor it receives and logs the outcome.
 */
package com.evernote.android.multishotcamera.task;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.pagecam.PageCam;
import com.evernote.android.pagecam.PageCamInstructor;
import com.evernote.android.pagecam.PageCamMode;
import com.evernote.android.rx.Irrelevant;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

import net.vrallev.android.task.Task;

public class ResetPageCamTask extends Task<Void> {

    @Override
    public Void execute() {
        PageCam.INSTANCE.acquire(PageCamMode.AUTO, true, new Function1<PageCamInstructor, Irrelevant>() {
            @Override
            public Irrelevant invoke(PageCamInstructor pageCamInstructor) {
                pageCamInstructor.resetAutoCaptureHistory();
                Logger.d("History reset");
                return Irrelevant.INSTANCE;
            }
        }).onErrorReturn(new Function<Throwable, Irrelevant>() {
            @Override
            public Irrelevant apply(Throwable throwable) throws Exception {
                // Failures are logged and turned into a normal value, so the bare subscribe()
                // never receives an error that it has no handler for.
                Logger.e(throwable, "Could not reset history");
                return Irrelevant.INSTANCE;
            }
        }).subscribe();

        // Returns right after subscribing, so the task result says nothing about whether the reset
        // succeeded.
        return null;
    }
}
