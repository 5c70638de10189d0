/*
 * Background task that walks a private copy of the results and inserts each existing image file
 * into the MediaStore through the app's ContentResolver. Each file is handled on its own, so one
 * failure doesn't stop the rest. The count returned includes only the inserts that produced a URI.
 */
package com.evernote.android.multishotcamera.magic.task;

import android.content.ContentResolver;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;

import net.vrallev.android.context.AppContext;
import net.vrallev.android.task.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds the image files of the results to the device's picture gallery. Returns how many were added;
 * results without a file are skipped and failures are logged.
 */
public class AddToGalleryTask extends Task<Integer> {

    private final List<MagicImageResult> mResults;

    public AddToGalleryTask(List<MagicImageResult> results) {
        // copied, so that later changes of the caller's list don't change what is saved
        mResults = new ArrayList<>(results);
    }

    @Override
    protected Integer execute() {
        ContentResolver resolver = AppContext.get().getContentResolver();
        int added = 0;
        for (MagicImageResult result : mResults) {
            String path = result.getImagePath();
            // Empty paths, missing files and directories are skipped silently and don't count as
            // added.
            if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
                continue;
            }
            try {
                // The file name is used as the gallery title; the description is left empty.
                String name = new File(path).getName();
                // insertImage returns null when the insert fails, and such a file isn't counted.
                if (MediaStore.Images.Media.insertImage(resolver, path, name, null) != null) {
                    added++;
                }
            } catch (Exception e) {
                Logger.e(e, "Could not add %s to the gallery", path);
            }
        }
        return added;
    }
}
