/*
 * Hosts the notebook fragment in a pin-lockable activity: createFragment builds that fragment from
 * a Bundle that carries the current account. Once the fragment's view exists, the activity's
 * intent is handed to the fragment.
 */
package com.obnevio.notebookstack

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.phone.FragmentFactory
import com.evernote.util.Global
import com.obnevio.everconnection.R

class NotebookStackActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        return FragmentFactory.getNotebookFragment(
            Global.accountManager().putAccount(Bundle(), account)
        )
    }

    override fun onFragmentViewCreated(
        fm: FragmentManager?,
        fragment: EvernoteFragment?,
        view: View?,
        savedInstanceState: Bundle?) {
        super.onFragmentViewCreated(fm, fragment, view, savedInstanceState)
        // A null fragment skips intent handling without error.
        fragment?.handleIntent(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.redesign_activity_notebook_stack
    }

    override fun isPinLockable() = true
}
