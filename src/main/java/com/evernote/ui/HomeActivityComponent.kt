/*
 * Declares one injection entry point that supplies a HomeActivity's dependencies.
 */
package com.evernote.ui

interface HomeActivityComponent {
    fun inject(activity: HomeActivity)
}
