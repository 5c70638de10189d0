package com.evernote.android.multishotcamera.magic

import com.evernote.android.arch.dagger.scope.ActivityScope

import dagger.Subcomponent

/**
 * Subcomponent for [MagicGalleryActivity]
 */
@ActivityScope
@Subcomponent
interface MagicCameraActivityComponent {

    /**
     * Required to make Dagger provide dependencies into [MagicGalleryActivity]
     */
    fun inject(activity: MagicGalleryActivity)

}
