/*
 * Callback for receiving editor content-changed events, which may arrive as null.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ContentChangedCeEvent

interface IContentChangedEventListener {
    fun onContentChanged(ceEvent: ContentChangedCeEvent?)
}
