/*
 * Shows the version history list for one note. startActivity puts the note's guid into the intent,
 * and createFragment reads it back to build HistoryListFragment. A successful result with request
 * code 2 is repackaged as a RecoveryEvent, posted on RxBus, and then the activity closes.
 */
package com.evernote.ui.note.noteversion

import android.app.Activity
import android.content.Intent
import com.evernote.note.composer.draft.DraftResource
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryEvent
import com.obnevio.rxbus.RxBus
import timber.log.Timber

class HistoryListActivity : EvernoteFragmentActivity() {

    companion object {
        /**
         * Intent extra key that carries the note guid from startActivity to createFragment.
         */
        const val GUID = "GUID"

        fun startActivity(context: Activity, guid: String) {
            val intent = Intent(context, HistoryListActivity::class.java)
            intent.putExtra(GUID, guid)
            context.startActivity(intent)
        }
    }

    override fun isPinLockable(): Boolean {
        return false
    }
    override fun createFragment(): EvernoteFragment? {
        // If the guid extra is absent, no fragment is created.
        val guid = intent.getStringExtra(GUID) ?: return null
        return HistoryListFragment.newFragment(guid)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                // Only request code 2 is handled; any other code has no effect.
                2 -> {
                    Timber.d("##### NoteVersionActivity ....onActivityResult")
                    val enml  = data.getStringExtra("ENML_CONTENT")
                    val noteVersion = data.getSerializableExtra("NOTE_VERSION") as NoteVersion?
                    val resourceDraftList = data.getSerializableExtra("RESOURCES_LIST") as ArrayList<DraftResource>
                    // The ENML text, version and resource drafts go out together as one
                    // RecoveryEvent for any RxBus subscriber, and only then does finish close this
                    // screen.
                    RxBus.getInstance().post(RecoveryEvent(enml,noteVersion,resourceDraftList))
                    finish()
                }
            }

        }
    }

}
