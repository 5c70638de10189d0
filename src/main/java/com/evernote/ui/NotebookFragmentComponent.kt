/*
 * Declares one injection entry point that supplies a NotebookFragment's dependencies.
 */
package com.evernote.ui

import com.evernote.ui.notebook.NotebookFragment

interface NotebookFragmentComponent {
    fun inject(fragment: NotebookFragment)
}
