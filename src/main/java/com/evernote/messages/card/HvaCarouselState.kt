/*
 * One carousel outcome: the state reached, with the card and position where it happened.
 */
package com.evernote.messages.card

import com.evernote.messages.Messages

data class HvaCarouselState(
    val state: State,
    val card: Messages.Card,
    val position: Int
) {
    /**
     * The presenter keeps a finalState value once reached; only TRANSITION can be replaced.
     */
    enum class State(val finalState: Boolean) {
        ACCEPTED(finalState = true),
        CLOSED(finalState = true),
        TRANSITION(finalState = false)
    }
}
