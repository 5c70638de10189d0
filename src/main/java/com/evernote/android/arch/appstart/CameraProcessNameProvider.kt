/*
 * ProcessNameProvider whose onCreate records CAMERA as the current process.
 */
package com.evernote.android.arch.appstart

class CameraProcessNameProvider : ProcessNameProvider() {
    override val process: Process = Process.CAMERA
}
