/*
 * Hosts a workspace pager fragment built from the launching intent, reports a fixed GA name and
 * opts into PIN locking.
 */
package com.evernote.ui.workspace.detail

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.workspace.detail.pager.WorkspacePagerFragment

class WorkspaceDetailActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        return WorkspacePagerFragment.newInstance(intent)
    }

    override fun getGAName(): String = "WorkspaceDetailActivity"

    override fun isPinLockable(): Boolean = true

}
