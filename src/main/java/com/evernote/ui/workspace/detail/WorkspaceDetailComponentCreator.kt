/*
 * Lets a parent component hand out builders for the workspace detail subcomponent.
 */
package com.evernote.ui.workspace.detail

import com.evernote.android.arch.dagger.SubComponentCreator

interface WorkspaceDetailComponentCreator : SubComponentCreator {

    fun plusWorkspaceDetailComponentBuilder(): WorkspaceDetailComponent.Builder
}
