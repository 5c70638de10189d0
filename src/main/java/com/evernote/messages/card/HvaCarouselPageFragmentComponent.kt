/*
 * Dagger subcomponent, scoped to a child fragment, that injects HvaCarouselPageFragment.
 */
package com.evernote.messages.card

import com.evernote.android.arch.dagger.scope.ChildFragmentScope

import dagger.Subcomponent

@ChildFragmentScope
@Subcomponent
interface HvaCarouselPageFragmentComponent {
    fun inject(hvaCarouselPageFragment: HvaCarouselPageFragment)
}
