/*
 * ProcessNameProvider whose onCreate records IMAGE_PROCESSING_SERVICE as the current process.
 */
package com.evernote.android.arch.appstart

class ImageProcessingServiceProcessNameProvider : ProcessNameProvider() {
    override val process = Process.IMAGE_PROCESSING_SERVICE
}
