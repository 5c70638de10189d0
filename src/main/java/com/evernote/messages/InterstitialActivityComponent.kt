/*
 * Activity-scoped Dagger subcomponent that injects an InterstitialActivity. Its builder binds the
 * activity instance so that modules such as InterstitialActivityModule can read it.
 */
package com.evernote.messages

import com.evernote.android.arch.dagger.scope.ActivityScope

import dagger.BindsInstance
import dagger.Subcomponent

@ActivityScope
@Subcomponent(modules = [InterstitialActivityModule::class])
interface InterstitialActivityComponent {

    @Subcomponent.Builder
    interface Builder {

        @BindsInstance
        fun activity(activity: InterstitialActivity): Builder

        fun build(): InterstitialActivityComponent
    }

    fun inject(activity: InterstitialActivity)
}
