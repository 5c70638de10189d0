/*
 * Base fragment that manages two independent child slots in childFragmentManager: a main content
 * fragment tracked by mCurrentFragment and a note pane tracked by mCurrentFragmentForNote.
 * showFragment and showNoteFragment hide the slot's previous fragment, then replace the container
 * with the target or show it again. dismissNoteFragment clears the note slot.
 */
package com.obnevio.base

import androidx.fragment.app.Fragment

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment

import org.jetbrains.anko.AnkoLogger

open class BaseFragment: EvernoteFragment(), AnkoLogger {

    companion object {
        /**
         * Subclasses that don't override getFragmentName report this class's fully qualified name.
         */
        val TAG = BaseFragment::class.java.name
    }

    override fun getFragmentName(): String {
        return TAG
    }

    override fun getDialogId(): Int {
        return 0
    }

    var mCurrentFragment: Fragment? = null
    var mCurrentFragmentForNote: Fragment? = null

    fun showFragment(targetFragment: Fragment, layoutId: Int) {
        val transaction = childFragmentManager.beginTransaction()
        if (!targetFragment.isAdded) {
            mCurrentFragment?.also {
                transaction.hide(it)
            }
            // replace removes every fragment already added to layoutId, so only fragments in other
            // containers survive to be hidden.
            transaction.replace(layoutId, targetFragment)
        } else {
            mCurrentFragment?.also {
                transaction.hide(it)
            }
            transaction.show(targetFragment)
        }
        mCurrentFragment = targetFragment
        transaction.commitAllowingStateLoss()
    }

    open fun showNoteFragment(targetFragment: Fragment, layoutId: Int) {
        val transaction = childFragmentManager.beginTransaction()
        if (!targetFragment.isAdded) {
            mCurrentFragmentForNote?.also {
                transaction.hide(it)
            }
            transaction.replace(layoutId, targetFragment)
        } else {
            mCurrentFragmentForNote?.also {
                transaction.hide(it)
            }
            transaction.show(targetFragment)
        }
        mCurrentFragmentForNote = targetFragment
        transaction.commitAllowingStateLoss()
    }

    open fun dismissNoteFragment(layoutId: Int) {

        val transaction = childFragmentManager.beginTransaction()

        mCurrentFragmentForNote?.also {
            if (it.isAdded) {
                transaction.remove(it)
            }
        }

        // Every child NewNoteFragment is removed, including ones that mCurrentFragmentForNote
        // doesn't track.
        childFragmentManager?.also {
            it.fragments.forEach { fragment: Fragment? ->
                if (fragment is NewNoteFragment<*>) {
                    transaction.remove(fragment)
                }
            }
        }

        // The field is cleared even when nothing was added, so the next showNoteFragment hides
        // nothing.
        mCurrentFragmentForNote = null
        transaction.commitAllowingStateLoss()
    }


}
