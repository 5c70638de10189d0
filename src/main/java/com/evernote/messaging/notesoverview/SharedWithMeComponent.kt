/*
 * Dagger subcomponent in child-fragment scope: its builder takes the fragment as a bound instance,
 * and inject fills that fragment's @Inject fields from SharedWithMeModule's bindings.
 */
package com.evernote.messaging.notesoverview

import com.evernote.android.arch.dagger.scope.ChildFragmentScope
import dagger.BindsInstance
import dagger.Subcomponent

@Subcomponent(modules = [SharedWithMeModule::class])
@ChildFragmentScope
interface SharedWithMeComponent {

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun sharedWithMeFragment(fragment: SharedWithMeFragment): Builder
        fun build(): SharedWithMeComponent
    }

    fun inject(fragmentComponent: SharedWithMeFragment)
}
