/*
 * Declares the operations a PageCam processing engine offers: processing compressed or raw RGBA
 * frames with a transformation, checking frames for auto-capture, locking a mode, reading the
 * parsed result and output images, and teardown.
 */
package com.evernote.android.pagecam

interface PageCamInstructor {

    fun processImageCompressed(bytes: ByteArray, transformation: PageCamTransformation)

    fun processImageRaw(rgbaBytes: ByteArray, width: Int, height: Int, transformation: PageCamTransformation)

    fun autoCapture(
        rgbaBytes: ByteArray,
        width: Int,
        height: Int,
        transformation: PageCamTransformation,
        forceCpu: Boolean = false): AutoCaptureResult

    fun lock(
        mode: PageCamMode,
        useGpu: Boolean)

    val pageCamResult: PageCamXmlResult

    /**
     * Default overload that passes the shared sizeIgnored array as outputSize.
     */
    fun getImage(format: PageCamOutputFormat) : ByteArray =
            getImage(format, sizeIgnored)

    fun getImage(format: PageCamOutputFormat, outputSize: IntArray) : ByteArray

    fun release()

    fun destroy()

    fun setLogEnabled(enabled: Boolean)

    fun resetAutoCaptureHistory()
}

val sizeIgnored = intArrayOf(0, 0)
