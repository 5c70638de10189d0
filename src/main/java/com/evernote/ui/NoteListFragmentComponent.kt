/*
 * Declares one injection entry point that supplies a NoteListFragment's dependencies.
 */
package com.evernote.ui

interface NoteListFragmentComponent {
    fun inject(fragment: NoteListFragment)
}
