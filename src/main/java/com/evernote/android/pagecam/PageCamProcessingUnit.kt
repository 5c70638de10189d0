package com.evernote.android.pagecam

/**
 * Determines which processing unit the native library should use for processing images
 */
enum class PageCamProcessingUnit {
    /**
     * Use GPU processing units
     */
    GPU,

    /**
     * Use CPU processing units
     */
    CPU
}
