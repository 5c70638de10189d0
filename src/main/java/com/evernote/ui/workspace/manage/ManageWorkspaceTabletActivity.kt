/*
 * Tablet variant of the workspace management activity; it changes only the layout it inflates.
 */
package com.evernote.ui.workspace.manage

import com.obnevio.everconnection.R

class ManageWorkspaceTabletActivity : ManageWorkspaceActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_create_workspace_tablet
    }
}
