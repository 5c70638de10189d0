/*
 * Maps a carousel page position to its message card, in page order, and gives the page count.
 */
package com.evernote.messages.card

import com.evernote.messages.Messages

/**
 * Cards shown in the HVA carousel, in page order.
 */
object HvaCarouselData {
  private val cardList = listOf(
      Messages.Card.HVA_CAROUSEL_INTRO_CARD,
      Messages.Card.HVA_CAROUSEL_PHOTOS_LIBRARY_CARD,
      Messages.Card.HVA_CAROUSEL_DESKTOP_CARD,
      Messages.Card.HVA_CAROUSEL_CAMERA_CARD,
      Messages.Card.HVA_CAROUSEL_CLIP_CARD
  )

  /**
   * Positions outside 0 until the list size throw an IndexOutOfBoundsException.
   */
  internal fun getCard(position: Int): Messages.Card = cardList[position]

  internal fun getListSize(): Int = cardList.size
}
