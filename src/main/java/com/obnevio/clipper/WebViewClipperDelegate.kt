package com.obnevio.clipper

import com.obnevio.clipper.bean.ClipBean

/**
 * Delegate interface to get notified when clipping is completed or failed.
 */
interface WebViewClipperDelegate {
    fun clipComplete(clipBean: ClipBean, mode: WebViewClipper.ClipMode)
    /**
     * The title may be null, so implementations must handle its absence.
     */
    fun clipFailed(reason: WebViewClipper.FailureReason, title: String?)
}
