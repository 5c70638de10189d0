/*
 * One UI request; distinct is true when forceRefresh is set or the context or text changed.
 */
package com.evernote.ui.workspace.list

data class WorkspacesListUiState(
    val context: String = "",
    val enteredText: CharSequence,
    val forceRefresh: Boolean,
) {
    fun distinct(newValue: WorkspacesListUiState) =
        newValue.forceRefresh || context != newValue.context || enteredText != newValue.enteredText
}
