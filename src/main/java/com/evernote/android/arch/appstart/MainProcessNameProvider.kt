/*
 * ProcessNameProvider whose onCreate records MAIN as the current process.
 */
package com.evernote.android.arch.appstart

class MainProcessNameProvider: ProcessNameProvider() {
    override val process: Process = Process.MAIN
}
