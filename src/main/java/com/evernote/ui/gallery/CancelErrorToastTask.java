/*
 * Runnable that cancels the adapter's loading-error toast, doing nothing when the gallery fragment
 * is no longer attached or no toast exists.
 */
package com.evernote.ui.gallery;

public class CancelErrorToastTask implements Runnable {
    public final GalleryAdapter owner;

    public CancelErrorToastTask(GalleryAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if(!owner.mGalleryFragment.isAttachedToActivity()){
            return;
        }
        if (owner.mImageLoadingErrorToast != null) {
            owner.mImageLoadingErrorToast.cancel();
        }
    }
}
