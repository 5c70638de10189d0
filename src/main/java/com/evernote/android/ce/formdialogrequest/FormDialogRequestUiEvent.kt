/*
 * Events sent from the activity to the view model: save taps and text edits keyed by view id.
 */
package com.evernote.android.ce.formdialogrequest

sealed class FormDialogRequestUiEvent {
    object SaveClicked : FormDialogRequestUiEvent()
    data class TextChanged(val id: String, val text: String) : FormDialogRequestUiEvent()
}
