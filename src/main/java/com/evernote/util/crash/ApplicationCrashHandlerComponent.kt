/*
 * Declares one inject method that takes an ApplicationCrashHandler, for a component to implement.
 */
package com.evernote.util.crash

interface ApplicationCrashHandlerComponent {
    fun inject(applicationCrashHandler: ApplicationCrashHandler)
}
