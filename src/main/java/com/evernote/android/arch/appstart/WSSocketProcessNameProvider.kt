/*
 * Supplies Process.WEB_SOCKET as the process for this ProcessNameProvider subclass.
 */
package com.evernote.android.arch.appstart

class WSSocketProcessNameProvider : ProcessNameProvider() {
    override val process: Process = Process.WEB_SOCKET
}
