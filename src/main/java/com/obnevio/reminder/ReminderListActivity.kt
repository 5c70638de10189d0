/*
 * Hosts the reminder list fragment in its own activity and passes the caller's extras through to
 * it.
 */
package com.obnevio.reminder

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.phone.FragmentFactory
import com.evernote.util.Global
import com.obnevio.everconnection.R

class ReminderListActivity : EvernoteFragmentActivity() {

    companion object {
        /**
         * Copies every extra from the given bundle onto an explicit intent for this activity, then
         * starts it from the given context.
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent().apply {
                putExtras(bundle)
                setClass(context, ReminderListActivity::class.java)
            }
            context.startActivity(intent)
        }
    }

    override fun createFragment(): EvernoteFragment {
        // Adds the current account to the intent's extras before the fragment factory builds the
        // reminder fragment from them.
        val bundle = Global.accountManager().putAccount(intent.extras, account)
        return FragmentFactory.getReminderFragment(bundle)
    }

    override fun getLayoutId(): Int {
        return R.layout.redesign_activity_reminder
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
