package com.evernote.android.collect.util

import android.net.Uri
import com.evernote.android.media.processor.PathResolver

/**
 * Implementation of [Function1] that detects screenshots based on the Uri.
 */
class ScreenshotDetector(private val pathResolver: PathResolver) : Function1<Uri, Boolean> {
    /**
     * Returns whether an image is a screenshot
     */
    override fun invoke(uri: Uri): Boolean {
        // A path that cannot be resolved does not count as a screenshot.
        val path = pathResolver.resolvePath(uri) ?: return false
        // Case-insensitive substring match anywhere in the path, e.g.
        // "/Pictures/Screenshots/a.png".
        return filteredElements.any { path.contains(it, ignoreCase = true) }
    }
}
