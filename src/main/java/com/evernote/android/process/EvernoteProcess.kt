/*
 * Contract for ending the running process, declared to return Void.
 */
package com.evernote.android.process

interface EvernoteProcess {
    fun killProcess(): Void
}
