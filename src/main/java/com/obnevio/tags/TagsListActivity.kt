/*
 * Hosts the tags fragment in a pin-lockable activity that uses the redesign tags layout.
 * createFragment builds the fragment from a Bundle given the current account. getSkittle inflates
 * the tags_menu skittles on first use and caches them. onDestroy releases that cached instance
 * before the base teardown.
 */
package com.obnevio.tags

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.phone.FragmentFactory
import com.evernote.ui.skittles.ISkittles
import com.evernote.ui.skittles.SkittlesFactory
import com.evernote.ui.skittles.SkittlesOwner
import com.evernote.util.Global
import com.obnevio.everconnection.R

class TagsListActivity : EvernoteFragmentActivity(), SkittlesOwner {

    companion object {
        /**
         * Starts the activity with an explicit class intent from the caller's context.
         */
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, TagsListActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var mSkittles: ISkittles? = null

    override fun createFragment(): EvernoteFragment = FragmentFactory.getTagsFragment(Bundle().let {
        Global.accountManager().putAccount(it, account)
    })

    override fun getSkittle(childFragment: EvernoteFragment?): ISkittles? {
        // Inflated only on the first request; later calls for any child fragment return the same
        // instance.
        if (null == mSkittles) {
            mSkittles = SkittlesFactory.inflateSkittles(this, R.id.tags_menu)
        }
        return mSkittles
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        if (null != mSkittles) {
            mSkittles!!.onDestroy()
        }
        super.onDestroy()
    }

    override fun isPinLockable() = true

    override fun getLayoutId() = R.layout.redesign_activity_tags
}
