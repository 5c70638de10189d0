/*
 * Runnable whose run does nothing, for callers that require one but need no action.
 */
package com.obnevio.supernote.note

object PaywallEmptyRunnable : Runnable {
    override fun run() {}
}
