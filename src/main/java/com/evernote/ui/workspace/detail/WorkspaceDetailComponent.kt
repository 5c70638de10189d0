/*
 * Dagger subcomponent in child-fragment scope that injects a WorkspaceDetailFragment. Its builder
 * binds the fragment instance so WorkspaceDetailModule can use it, and needs that instance before
 * build.
 */
package com.evernote.ui.workspace.detail

import com.evernote.android.arch.dagger.scope.ChildFragmentScope
import dagger.BindsInstance
import dagger.Subcomponent

@ChildFragmentScope
@Subcomponent(
    modules = [
        WorkspaceDetailModule::class,
    ]
)
interface WorkspaceDetailComponent {

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun workspaceDetailFragment(workspaceDetailFragment: WorkspaceDetailFragment): Builder

        fun build(): WorkspaceDetailComponent
    }

    fun inject(workspaceDetailFragment: WorkspaceDetailFragment)
}
