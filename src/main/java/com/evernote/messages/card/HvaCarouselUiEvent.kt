/*
 * User actions from the carousel, each carrying its card and position; the presenter maps each
 * subtype to the matching state.
 */
package com.evernote.messages.card

import com.evernote.messages.Messages

sealed class HvaCarouselUiEvent {
    data class Accept(val card: Messages.Card, val position: Int) : HvaCarouselUiEvent()
    data class Close(val card: Messages.Card, val position: Int) : HvaCarouselUiEvent()
    data class Next(val card: Messages.Card, val position: Int) : HvaCarouselUiEvent()
}
