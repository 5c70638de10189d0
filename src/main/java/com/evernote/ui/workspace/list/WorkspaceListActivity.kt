/*
 * Shows the workspace list screen: it supplies a WorkspacesListFragment as its fragment inside a
 * max-width shell layout. It also hands one skittles instance to child fragments, creating it in
 * onCreate and tearing it down in onDestroy.
 */
package com.evernote.ui.workspace.list

import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.skittles.ISkittles
import com.evernote.ui.skittles.SkittlesFactory
import com.evernote.ui.skittles.SkittlesOwner
import com.obnevio.everconnection.R

class WorkspaceListActivity : EvernoteFragmentActivity(), SkittlesOwner {
    /**
     * This is assigned in onCreate after super.onCreate; because it is lateinit, reading it
     * earlier, as getSkittle does, throws.
     */
    lateinit var mSkittles: ISkittles

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun createFragment(): EvernoteFragment {
        return WorkspacesListFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_shell_max_width
    }

    override fun getSkittle(childFragment: EvernoteFragment): ISkittles {
        return mSkittles
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSkittles = SkittlesFactory.inflateSkittles(this, R.id.base_activity_layout)
    }

    override fun onDestroy() {
        super.onDestroy()
        mSkittles.onDestroy()
    }
}
