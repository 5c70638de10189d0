/*
 * Lists the user actions the fragment sends to the view model; the only one is a view-all click.
 */
package com.evernote.messaging.notesoverview.filter

sealed class SharedWithMeFilterUiEvent {

    object OnViewAllClick : SharedWithMeFilterUiEvent()
}
