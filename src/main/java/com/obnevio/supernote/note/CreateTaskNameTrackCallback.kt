/*
 * Adapts the fragment's block-option tracking method into a plain (String) -> Unit callback.
 */
package com.obnevio.supernote.note

class CreateTaskNameTrackCallback(val fragment: SuperNoteFragment) :(String) -> Unit{

    override fun invoke(trackValue: String) {
        fragment.trackForSupernoteBlockOption(trackValue)
    }
}
