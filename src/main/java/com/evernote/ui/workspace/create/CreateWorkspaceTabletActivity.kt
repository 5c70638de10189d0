/*
 * Tablet variant of the create-workspace activity that only supplies a different layout.
 */
package com.evernote.ui.workspace.create

import com.obnevio.everconnection.R

class CreateWorkspaceTabletActivity : CreateWorkspaceActivity() {

    override fun getLayoutId() = R.layout.activity_create_workspace_tablet
}
