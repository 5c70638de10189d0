/*
 * Hands ViewModelProvider a HistoryListViewModel bound to the guid passed at construction, and
 * rejects a request for any other class with IllegalArgumentException.
 */
package com.evernote.ui.note.noteversion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the [HistoryListViewModel] of the note whose version history is listed.
 */
class HistoryListModelFactory(private val guid: String) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of HistoryListViewModel, such as
        // ViewModel itself.
        if (modelClass.isAssignableFrom(HistoryListViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return HistoryListViewModel(guid) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: " + modelClass.name)
    }
}
