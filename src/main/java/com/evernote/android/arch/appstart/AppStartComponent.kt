/*
 * Exposes the version code provider and current Process, looked up through Components.
 */
package com.evernote.android.arch.appstart

interface AppStartComponent {
    fun versionCodeProvider(): VersionCodeProvider
    fun process(): Process
}
