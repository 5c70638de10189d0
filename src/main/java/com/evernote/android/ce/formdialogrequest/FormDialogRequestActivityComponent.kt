/*
 * A Dagger subcomponent scoped to one activity. The builder binds the activity instance so modules
 * can read its intent, and inject fills the activity's @Inject fields.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.arch.dagger.scope.ActivityScope

import dagger.BindsInstance
import dagger.Subcomponent

@ActivityScope
@Subcomponent(modules = [FormDialogRequestActivityModule::class])
interface FormDialogRequestActivityComponent {
    fun inject(activity: FormDialogRequestActivity)

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun activity(activity: FormDialogRequestActivity): Builder

        fun build(): FormDialogRequestActivityComponent
    }
}
