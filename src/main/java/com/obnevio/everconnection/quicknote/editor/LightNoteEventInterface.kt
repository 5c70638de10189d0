/*
 * Callbacks LightNoteComposer invokes, one per page event type it dispatches, passing on fields
 * read from the event such as guids or contacts.
 */
package com.obnevio.everconnection.quicknote.editor

interface LightNoteEventInterface {


    fun onReady(onReadyEvent: OnReadyEvent)

    fun onAddContact()

    fun onSelectTime()

    fun onSelectLocation()

    fun onClickWx(guid: String)

    fun onSelectYxbj()

    fun onClickNote(noteGuid: String, noteName: String)

    fun onCreateSuccess(noteGuid: String)

    fun onDeleteContact(contacts: String)
}
