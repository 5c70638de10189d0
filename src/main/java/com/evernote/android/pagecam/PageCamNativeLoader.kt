/*
 * Loads the BCTransform native library once, on first read of isAvailable, and reports whether it
 * succeeded; verifyIsAvailable turns a failed load into an exception.
 */
package com.evernote.android.pagecam

import net.vrallev.android.cat.instance.CatSimple

object PageCamNativeLoader {

    private val CAT = CatSimple("PageCamNativeLoader")

    @Throws(IllegalStateException::class)
    fun verifyIsAvailable() {
        if (!isAvailable) {
            throw IllegalStateException("The native library couldn't be loaded")
        }
    }

    val isAvailable: Boolean by lazy {
        var isAvailable = true
        try {
            System.loadLibrary("BCTransform")
            CAT.d("Loaded BCTransform")
        } catch (e: Throwable) {
            isAvailable = false
            CAT.e(e, "Couldn't load BCTransform")
        }

        isAvailable
    }
}
