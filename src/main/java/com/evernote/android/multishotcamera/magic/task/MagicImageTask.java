/*
 * Base class for tasks that work on one image and store only its id. Subclasses call
 * getImage(this) when they run to get the instance the container currently holds and handle null
 * as a deleted image. The two replaceCallback overloads route results to the id-less result method
 * of a fragment or activity.
 */
package com.evernote.android.multishotcamera.magic.task;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;

import net.vrallev.android.task.Task;

/**
 * A task working on one {@link MagicImage}. Images are replaced by a new instance on every edit, so the
 * task keeps the image id and looks the current instance up in the {@link MagicImageContainer}.
 */
public abstract class MagicImageTask<RESULT> extends Task<RESULT> {

    /**
     * Immutable; the id stays the same across edits even though the instance changes.
     */
    protected final long mImageId;

    protected MagicImageTask(long imageId) {
        mImageId = imageId;
    }

    /** @return The current image with this id, or {@code null} if the container no longer has it. */
    @Nullable
    public static MagicImage getImage(long imageId) {
        // Goes to the shared container singleton each time, so the answer reflects deletions up to
        // this moment.
        return MagicImageContainer.instance().getImageById(imageId);
    }

    /** @return The current image of the task, or {@code null} if the container no longer has it. */
    @Nullable
    public static MagicImage getImage(MagicImageTask<?> task) {
        return getImage(task.mImageId);
    }

    /** Sends the result to the {@code TaskResult} method without id of {@code fragment}. */
    public final boolean replaceCallback(Fragment fragment) {
        // The null id selects the result method that has no id.
        return replaceCallback(fragment, null);
    }

    /** Sends the result to the {@code TaskResult} method without id of {@code activity}. */
    public final boolean replaceCallback(Activity activity) {
        // The null id selects the result method that has no id.
        return replaceCallback(activity, null);
    }
}
