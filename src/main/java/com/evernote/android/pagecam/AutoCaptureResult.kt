/*
 * Bundles one auto-capture pass's state, located quad and locate flags; DEFAULT is searching with
 * an invalid quad.
 */
package com.evernote.android.pagecam

import kotlin.jvm.JvmField

data class AutoCaptureResult(
        val state: AutoCaptureState, val quad: PageCamQuad, val locateFlags: Int) {
    companion object {
        @JvmField
        val DEFAULT = AutoCaptureResult(AutoCaptureState.SEARCHING, PageCamQuad.INVALID, 0)
    }
}
