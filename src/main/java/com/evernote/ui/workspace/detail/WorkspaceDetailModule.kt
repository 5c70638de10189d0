/*
 * Wires the workspace detail screen into Dagger by registering WorkspaceDetailViewModel in the
 * view model map and providing the workspace GUID from the fragment's arguments under the
 * Workspace qualifier.
 */
package com.evernote.ui.workspace.detail

import androidx.lifecycle.ViewModel

import com.evernote.android.arch.dagger.qualifier.Workspace
import com.evernote.android.arch.mvvm.dagger.ViewModelFactoryModule
import com.evernote.android.arch.mvvm.dagger.ViewModelKey

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap

import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelFactoryModule::class])
abstract class WorkspaceDetailModule {

    /**
     * The ViewModelKey puts this view model in the multibound map under its class, where the
     * included ViewModelFactoryModule's bindings can reach it.
     */
    @Binds
    @IntoMap
    @ViewModelKey(WorkspaceDetailViewModel::class)
    abstract fun bindWorkspaceDetailViewModel(workspaceDetailViewModel: WorkspaceDetailViewModel): ViewModel

    @Module
    companion object {

        @Provides
        @Workspace
        @JvmStatic
        fun provideWorkspaceGuid(workspaceDetailFragment: WorkspaceDetailFragment): String {
            // Arguments may be null, and the key may be absent; either case ends in
            // IllegalArgumentException, so the fragment must carry EXTRA_WORKSPACE_GUID before
            // injection.
            val arguments = workspaceDetailFragment.arguments
            val guid: String? = arguments?.getString("EXTRA_WORKSPACE_GUID")
            return guid ?: throw IllegalArgumentException("Missing workspace GUID")
        }
    }
}
