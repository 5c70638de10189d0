/*
 * ProcessNameProvider whose onCreate records MARKUP as the current process.
 */
package com.evernote.android.arch.appstart

class MarkupProcessNameProvider : ProcessNameProvider() {
    override val process = Process.MARKUP
}
