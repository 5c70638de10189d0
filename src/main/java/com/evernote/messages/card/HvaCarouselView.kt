/*
 * The carousel view only has to supply a stream of HvaCarouselUiEvent values.
 */
package com.evernote.messages.card

import com.evernote.ui.ObservableView

interface HvaCarouselView :
    ObservableView<HvaCarouselUiEvent>
