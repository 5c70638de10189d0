/*
 * Base activity that swaps top-level EvernoteFragments inside one main_frame container and fans
 * sync broadcasts out to them. showFragment and handleSyncEvent share mCurrentFragment: the first
 * sets it to whichever fragment is on screen, and the second forwards each sync event to it and to
 * mMainFragment. A fragment is added to the container the first time it is shown, and only hidden
 * or shown after that.
 */
package com.obnevio.base

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.landing.AuthenticationUtil
import com.evernote.util.ActionBarUtil
import com.obnevio.album.R
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.main.util.MainActivityUtil

import org.jetbrains.anko.AnkoLogger

abstract class BaseActivity : EvernoteFragmentActivity(), AnkoLogger {

    var mCurrentFragment: EvernoteFragment? = null

    /**
     * 收到授权过期后处理未授权弹框
     */
    override fun handleSyncEvent(c: Context?, intent: Intent?): Boolean {
        // The re-authentication check needs mVisibleState at least 2 and a non-null intent, but
        // the event is forwarded to the fragments below whether or not the check runs.
        if (mVisibleState >= 2 && intent != null) {
            if("com.obnevio.everconnection.action.SYNC_ERROR" == intent?.action){
                val handled = AuthenticationUtil.launchAuthActivityIfNeeded(this, intent)
                if (handled) {
                    finish()
                }
            }
        }
        mCurrentFragment?.handleSyncEvent(c, intent)
        mMainFragment?.handleSyncEvent(c, intent)
        return false
    }

    override fun setStatusBarGrayBg() {
        ActionBarUtil.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_fcfcfc))
    }

    fun setStatusBarWhite() {
        ActionBarUtil.setStatusBarColor(this, resources.getColor(R.color.white))
    }

    fun showFragment(targetFragment: EvernoteFragment?) {
        if (targetFragment == null) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (!targetFragment.isAdded) {
            mCurrentFragment?.also {
                transaction.hide(it)
            }
            // Launch extras are merged into the target's arguments only when it is first added, so
            // a fragment shown again later never gets newer extras; keys in the extras overwrite
            // argument keys with the same name.
            val extras = intent.extras
            if (extras != null) {
                var args = targetFragment.arguments
                if (args == null) {
                    args = Bundle()
                }
                args!!.putAll(extras!!.clone() as Bundle)
                targetFragment.arguments = args
            }
            transaction.add(com.obnevio.everconnection.R.id.main_frame, targetFragment)
        } else {
            mCurrentFragment?.also {
                transaction.hide(it)
            }
            transaction.show(targetFragment)
            // In tablet landscape, showing HomeFragment again also puts its note pane back through
            // its own showNoteFragment.
            if (MainActivityUtil.isTableLandscape(this)) {
                if (targetFragment is HomeFragment) {
                    val fragments = targetFragment.childFragmentManager?.fragments
                    if (fragments != null) {
                        // Only the first note fragment is shown again
                        for (it in fragments) {
                            if (it is NewNoteFragment<*>) {
                                targetFragment.showNoteFragment(it, targetFragment.getNoteFragmentContainerId())
                                break
                            }
                        }
                    }
                }
            }
        }
        // The previous fragment is hidden inside the same transaction before this field moves to
        // the target, so only one tracked fragment stays visible at a time.
        mCurrentFragment = targetFragment
        transaction.commitAllowingStateLoss()
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
