/*
 * Lets a parent component, found through Components.findAny, create the page fragment's
 * subcomponent.
 */
package com.evernote.messages.card

import com.evernote.android.arch.dagger.SubComponentCreator

interface HvaCarouselPageFragmentComponentCreator : SubComponentCreator {
    fun plusHvaCarouselPageFragmentComponent(): HvaCarouselPageFragmentComponent
}
