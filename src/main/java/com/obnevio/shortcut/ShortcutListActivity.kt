/*
 * Screen that shows the shortcut list. createFragment builds the shortcut fragment from a fresh
 * Bundle into which the account manager puts this activity's account, and the screen uses its own
 * layout and answers true to isPinLockable.
 */
package com.obnevio.shortcut

import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.phone.FragmentFactory
import com.evernote.util.Global
import com.obnevio.everconnection.R

class ShortcutListActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        // A new Bundle is made on each call, so no earlier arguments carry over, and whatever
        // putAccount returns becomes the fragment's arguments.
        return FragmentFactory.getShortcutFragment(Global.accountManager().putAccount(Bundle(), account))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.redesign_activity_shortcut;
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    companion object {

        val TAG: String = ShortcutListActivity::class.java.name
    }

}
