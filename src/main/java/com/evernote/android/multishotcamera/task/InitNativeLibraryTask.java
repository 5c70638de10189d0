/*
 * Reports, as the task result, whether the PageCam native library is available.
 */
package com.evernote.android.multishotcamera.task;

import com.evernote.android.pagecam.PageCamNativeLoader;

import net.vrallev.android.task.Task;

public class InitNativeLibraryTask extends Task<Boolean> {

    @Override
    public Boolean execute() {
        return PageCamNativeLoader.INSTANCE.isAvailable();
    }
}
