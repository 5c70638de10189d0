/*
 * Runnable that asks the adapter to load the item at one position into the referenced view, but
 * only if the gallery fragment is still attached.
 */
package com.evernote.ui.gallery;

import java.lang.ref.WeakReference;

public class LoadItemTask implements Runnable {
    public final GalleryAdapter adapter;
    public final WeakReference viewRef;
    public final int position;

    public LoadItemTask(GalleryAdapter adapter, WeakReference viewRef, int position){
        this.adapter = adapter;
        this.viewRef = viewRef;
        this.position = position;
    }

    @Override
    public void run() {
        try {
            if(!adapter.mGalleryFragment.isAttachedToActivity()){
                return;
            }
            adapter.loadItem(viewRef,position);
        } catch (Exception e) {
            GalleryAdapter.LOGGER.error("primary executor:image loading issue:", e);
        }finally {
            adapter.mGalleryFragment.endProgress();
        }
    }
}
