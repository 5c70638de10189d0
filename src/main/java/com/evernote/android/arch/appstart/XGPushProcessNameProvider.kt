/*
 * Supplies Process.XG_PUSH_VIP as the process for this ProcessNameProvider subclass.
 */
package com.evernote.android.arch.appstart

class XGPushProcessNameProvider : ProcessNameProvider() {
    override val process: Process = Process.XG_PUSH_VIP
}
