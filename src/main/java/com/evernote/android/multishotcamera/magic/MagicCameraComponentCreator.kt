/*
 * Extends SubComponentCreator with a way to build the activity-scoped
 * MagicCameraActivityComponent.
 */
package com.evernote.android.multishotcamera.magic

import com.evernote.android.arch.dagger.SubComponentCreator

/**
 * Allows creating a [MagicCameraActivityComponent]
 */
interface MagicCameraComponentCreator : SubComponentCreator {

    /**
     * Callers pass MagicGalleryActivity to the returned component's inject.
     */
    fun plusMagicCameraActivityComponent(): MagicCameraActivityComponent

}
