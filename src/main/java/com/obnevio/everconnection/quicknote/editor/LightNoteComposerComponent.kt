/*
 * Injection entry point that fills LightNoteComposer's @Inject fields, such as mEditorManager.
 */
package com.obnevio.everconnection.quicknote.editor

import androidx.annotation.Keep

/**
 * Editor Composer Inject
 */
@Keep
interface LightNoteComposerComponent {
    fun inject(lightNoteComposer: LightNoteComposer)
}
