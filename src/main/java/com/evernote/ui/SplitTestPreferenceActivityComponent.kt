/*
 * Declares the injector that supplies the activity's experiment set.
 */
package com.evernote.ui

interface SplitTestPreferenceActivityComponent {
    fun inject(activity: SplitTestPreferenceActivity)
}
