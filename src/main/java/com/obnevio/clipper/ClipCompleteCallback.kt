/*
 * Completion of a clip's draft save: success resets the attempt count to 0 and starts the image
 * downloads, and the page is released either way.
 */
package com.obnevio.clipper

import com.evernote.clipper.ClipInfo
import com.obnevio.clipper.bean.ClipBean

import timber.log.Timber

class ClipCompleteCallback(private val clipInfo: ClipInfo,
                           private val controller: WebClipController,
                           private val mode: WebViewClipper.ClipMode,
                           private val clipBean: ClipBean) : Function1<Boolean, Unit> {

    override fun invoke(success: Boolean) {
        try {
            if (!success) {
                Timber.i("failed to clip ${clipBean.baseURL}")
            } else {
                asyncUpdateAttemptCount(clipInfo, 0)
                WebClipImageDownloadManager.getInstance().start(controller.mAccount, controller.context, mode)
            }
            controller.doneClipping()
        } catch (e: Exception) {
            Timber.e(e)
        } finally {
            // In finally, so the waiting start() loop moves to the next note even when the steps
            // above throw.
            controller.signalClipLock()
        }
    }
}
