/*
 * ProcessNameProvider whose onCreate records GROUND as the current process.
 */
package com.evernote.android.arch.appstart

class GroundProcessNameProvider : ProcessNameProvider() {
    override val process: Process = Process.GROUND
}
