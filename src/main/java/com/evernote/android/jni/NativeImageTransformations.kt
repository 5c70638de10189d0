/*
 * Sends image conversions to native BCTransformExtension routines, first checking that the PageCam
 * native library is available; the grayscale conversion returns its output buffer, and imageToYuv
 * passes strided Y, U and V planes with one target array.
 */
package com.evernote.android.jni

import com.evernote.BCTransformExtension
import com.evernote.android.pagecam.PageCamNativeLoader

object NativeImageTransformations {

    @JvmOverloads
    fun convertYuvToGrayscale(yuv: ByteArray, width: Int, height: Int,
                              sampleSize: Int = 1, grayscaleBuffer: ByteArray? = null): ByteArray {
        PageCamNativeLoader.verifyIsAvailable()
        val requiredSize = width * height * 4
        var dstBuffer: ByteArray? = grayscaleBuffer
        // A supplied buffer is reused only when its size equals width*height*4 exactly; otherwise
        // a new one is sized by dividing that by sampleSize squared, so 640x480 with sampleSize 2
        // gives 307,200 bytes.
        if (dstBuffer == null || dstBuffer.size != requiredSize) {
            dstBuffer = ByteArray(requiredSize / (sampleSize * sampleSize))
        }
        BCTransformExtension.convertYuvToGrayscaleN(yuv, dstBuffer, width, height, sampleSize)
        return dstBuffer
    }

    fun imageToYuv(jbuffer: ByteArray, jwidth: Int, jheight: Int,
                   jbufferY: ByteArray, rowStrideY: Int, pixelStrideY: Int,
                   jbufferU: ByteArray, rowStrideU: Int, pixelStrideU: Int,
                   jbufferV: ByteArray, rowStrideV: Int, pixelStrideV: Int) {
        PageCamNativeLoader.verifyIsAvailable()
        BCTransformExtension.imageToYuvN(jbuffer, jwidth, jheight,
                jbufferY, rowStrideY, pixelStrideY,
                jbufferU, rowStrideU, pixelStrideU,
                jbufferV, rowStrideV, pixelStrideV)
    }

}
