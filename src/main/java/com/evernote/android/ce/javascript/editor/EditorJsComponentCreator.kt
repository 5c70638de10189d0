/*
 * Lets a SubComponentCreator hand out builders for the editor JavaScript subcomponent.
 */
package com.evernote.android.ce.javascript.editor

import com.evernote.android.arch.dagger.SubComponentCreator

interface EditorJsComponentCreator : SubComponentCreator {

    fun plusEditorJsComponent(): EditorJsComponent.Builder
}
