/*
 * Dagger subcomponent in the child fragment scope whose builder must receive the filter fragment
 * before build(); inject() then fills that fragment's fields.
 */
package com.evernote.messaging.notesoverview.filter

import com.evernote.android.arch.dagger.scope.ChildFragmentScope
import dagger.BindsInstance
import dagger.Subcomponent

@ChildFragmentScope
@Subcomponent(modules = [SharedWithMeFilterModule::class])
interface SharedWithMeFilterComponent {
    @Subcomponent.Builder
    interface Builder {
        /**
         * Makes the fragment instance itself available to bindings in SharedWithMeFilterModule.
         */
        @BindsInstance
        fun sharedWithMeFilterFragment(fragment: SharedWithMeFilterFragment): Builder

        fun build(): SharedWithMeFilterComponent
    }

    fun inject(fragmentComponent: SharedWithMeFilterFragment)
}
