/*
 * Implements PageCamInstructor by forwarding calls to a native BCTransformExtension that lock()
 * obtains for a mode and GPU choice. lock must come first: until then the nullable transform makes
 * image, capture and result calls throw PageCamException, while reset, release, destroy and
 * logging quietly do nothing. Input goes through setImageRaw or setImageCompressed and then
 * processImage, and output is read back via getImage or the parsed XML, with verifyStatus turning
 * non-OKAY native statuses into exceptions.
 */
package com.evernote.android.pagecam

import com.evernote.BCTransformExtension

class BCTransformInstructor : PageCamInstructor {

    internal var transform: BCTransformExtension? = null

    override fun lock(mode: PageCamMode, useGpu: Boolean) {
        // The null check throws before assigning, so a failed lock leaves transform holding its
        // previous value.
        transform = BCTransformExtension.getInstance(mode, useGpu)
                ?: throw PageCamException("Failed to lock the native PageCam instance")
    }

    override fun autoCapture(rgbaBytes: ByteArray, width: Int, height: Int,
                             transformation: PageCamTransformation, forceCpu: Boolean): AutoCaptureResult {
        // The CPU path gives raw bytes straight to docLocateVideo; the other path first loads the
        // frame with setImageRaw, checks its status, then locates.
        val quad = if (forceCpu) {
            // only right-angle rotations are passed on, anything else counts as no rotation
            val rotationAngle = if (transformation.value % 90 == 0) transformation.value else 0
            transform?.docLocateVideo(rgbaBytes, width, height, rotationAngle)
                    ?: throw PageCamException("Couldn't run docLocateVideo()")
        } else {
            val setImageRawStatus = transform?.setImageRaw(rgbaBytes, width, height, transformation)
            verifyStatus(setImageRawStatus, "autoCapture")
            transform?.docLocateEx()
                    ?: throw PageCamException("Couldn't run docLocateEx()")
        }

        // Read only after the locate call above has run on this frame.
        val state = transform?.autoCaptureState
                ?: throw PageCamException("Couldn't get the auto capture state")

        val locateFlags = transform?.locateFlags
                ?: throw PageCamException("Couldn't get the locate flags")

        return AutoCaptureResult(state, quad, locateFlags)
    }

    override fun processImageRaw(rgbaBytes: ByteArray, width: Int, height: Int,
                                 transformation: PageCamTransformation) {
        val setImageRawStatus = transform?.setImageRaw(rgbaBytes, width, height, transformation)
        verifyStatus(setImageRawStatus, "setImageRaw")

        // The native int status is mapped through fromInt before checking; a missing transform
        // counts as ERROR.
        val processImageStatus = transform?.processImage()
                ?: PageCamStatus.ERROR.value
        verifyStatus(PageCamStatus.fromInt(processImageStatus), "processImage")
    }

    override fun processImageCompressed(bytes: ByteArray, transformation: PageCamTransformation) {
        val setImageRawStatus = transform?.setImageCompressed(bytes, transformation)
        verifyStatus(setImageRawStatus, "setImageCompressed")

        val processImageStatus = transform?.processImage()
                ?: PageCamStatus.ERROR.value
        verifyStatus(PageCamStatus.fromInt(processImageStatus), "processImage")
    }

    override fun getImage(format: PageCamOutputFormat, outputSize: IntArray): ByteArray {
        // Single-slot out-parameter the native call fills with its status; it starts as ERROR so
        // an unwritten slot still fails the check.
        val statusCode = intArrayOf(PageCamStatus.ERROR.value)
        // The status is verified only when a byte array comes back; a null array throws the
        // generic message instead.
        return transform?.getImage(format, outputSize, statusCode)?.also {
            verifyStatus(PageCamStatus.fromInt(statusCode[0]), "getImage")
        } ?: throw PageCamException("Couldn't get the image")
    }

    override val pageCamResult: PageCamXmlResult get() {
        // Parses the native XML anew on every read of the property; nothing is cached.
        return transform?.xml?.let { PageCamDocParser(it).result }
                ?: throw PageCamException("Couldn't get the xml")
    }

    override fun resetAutoCaptureHistory() {
        transform?.resetHistory()
    }

    override fun release() {
        transform?.release()
    }

    override fun destroy() {
        transform?.destroy()
    }

    override fun setLogEnabled(enabled: Boolean) {
        transform?.setLogEnabled(enabled)
    }

    /**
     * Null means no locked transform answered; any other status besides OKAY, ERROR included,
     * throws with its name in the message.
     */
    private fun verifyStatus(status: PageCamStatus?, operation: String) {
        if (status == null) {
            throw PageCamException("Couldn't $operation, native transform instance is null")
        } else if (status != PageCamStatus.OKAY) {
            throw PageCamException("Couldn't $operation, unexpected result: $status")
        }
    }
}
