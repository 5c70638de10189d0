/*
 * Runnable that re-shows the adapter's loading-error toast while the gallery fragment is attached.
 */
package com.evernote.ui.gallery;

public class ShowErrorToastTask implements Runnable {

    public final GalleryAdapter adapter;

    public ShowErrorToastTask(GalleryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if(!adapter.mGalleryFragment.isAttachedToActivity()){
            return;
        }
        if (adapter.mImageLoadingErrorToast != null) {
            // Cancel comes before show. endProgress runs only when the toast exists.
            adapter.mImageLoadingErrorToast.cancel();
            adapter.mGalleryFragment.endProgress();
            adapter.mImageLoadingErrorToast.show();
        }
    }
}
