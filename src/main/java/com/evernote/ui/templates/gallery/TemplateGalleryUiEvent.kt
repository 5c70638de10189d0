/*
 * UI events for the gallery; the only case wraps a JsRequest.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.javascript.bridge.JsRequest

sealed class TemplateGalleryUiEvent {
    data class HandleJsRequest(val event: JsRequest) : TemplateGalleryUiEvent()
}
