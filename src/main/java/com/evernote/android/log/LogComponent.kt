/*
 * Exposes the singleton LogSetup to code that looks up this component.
 */
package com.evernote.android.log

interface LogComponent {

    fun logSetup(): LogSetup
}
