package com.evernote.ui.gallery;

public class CancelErrorToastTask implements Runnable {
    public final GalleryAdapter$4 owner;

    public CancelErrorToastTask(GalleryAdapter$4 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // No-op once the fragment is detached; otherwise hides any image-loading error toast.
        if(!owner.this$0.mGalleryFragment.isAttachedToActivity()){
            return;
        }
        if (owner.this$0.mImageLoadingErrorToast != null) {
            owner.this$0.mImageLoadingErrorToast.cancel();
        }
    }
}
