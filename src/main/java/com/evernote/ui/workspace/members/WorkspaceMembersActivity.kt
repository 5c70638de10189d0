/*
 * Shows the members of a workspace. createFragment passes the launching intent to the members
 * fragment, and onCreate sets the toolbar, with its workspace members title, as the support action
 * bar.
 */
package com.evernote.ui.workspace.members

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.album.R
import java.util.logging.Logger
import com.obnevio.everconnection.R as WS_R

class WorkspaceMembersActivity : EvernoteFragmentActivity() {

    companion object {
        @Suppress("unused")
        @JvmField
        val LOGGER = Logger.getLogger(WorkspaceMembersActivity::class.java.simpleName)
    }

    lateinit var membersToolbar: Toolbar

    override fun createFragment() = WorkspaceMembersFragment.newInstance(intent)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar is looked up after super.onCreate, and its title is set before
        // setSupportActionBar, so the action bar starts with that title.
        membersToolbar = findViewById(R.id.toolbar)
        membersToolbar.title = getString(WS_R.string.workspace_members)
        setSupportActionBar(membersToolbar)
        // The ?. call skips the up arrow when no support action bar is set.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun getGAName() = "WorkspaceMembersActivity"

    override fun getLayoutId() = WS_R.layout.fragment_shell_workspace_members

    override fun isPinLockable() = true
}
