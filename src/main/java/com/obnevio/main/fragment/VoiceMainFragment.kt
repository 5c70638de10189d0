/*
 * Hosts a two-pane note screen: a note list in one container and an optional note detail in
 * another, swapped through the child fragment manager. onViewCreated adds the list once, and
 * showNoteFragment replaces or shows the detail and records it in mNoteFragment. setLandscapeModel
 * and dismissNoteFragment read that field to choose the list width and what to remove. On tablets
 * in landscape the list is narrowed to 360 dp so the detail can sit beside it; otherwise it fills
 * the width. The transactions in this class all commit allowing state loss.
 */
package com.obnevio.main.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.NoteListFragment
import com.evernote.ui.phone.NavigationManager
import com.obnevio.everconnection.R
import com.obnevio.main.util.MainActivityUtil
import org.jetbrains.anko.dip

/**
 * 语音笔记
 */

open class VoiceMainFragment : EvernoteFragment() {

    /**
     * Detail fragment currently shown, or null; set by showNoteFragment and cleared by
     * dismissNoteFragment.
     */
    var mNoteFragment: Fragment? = null
    /**
     * Created lazily by getNoteListFragment, or adopted from the list container after recreation.
     */
    var mNoteListFragment: NoteListFragment? = null

    companion object {
        val TAG = VoiceMainFragment::class.java.name

        /**
         * List pane width in dp for tablet landscape; dip converts it to pixels, e.g. 360 dp at
         * density 2 gives 720 px.
         */
        const val WIDTH_PAD_LANDSCAPE = 360
    }

    /**
     * Narrows the list in tablet landscape whether or not a detail is open, unlike
     * setLandscapeModel, which also checks mNoteFragment.
     */
    fun adjustWidth() {
        val tableWidth: Int
        if (MainActivityUtil.isTableLandscape(requireActivity())) {
            tableWidth = requireActivity().dip(WIDTH_PAD_LANDSCAPE)
        } else {
            tableWidth = ViewGroup.LayoutParams.MATCH_PARENT
        }
        view?.findViewById<FrameLayout?>(R.id.fragment_container_note_list)?.layoutParams =
            LinearLayout.LayoutParams(
                tableWidth,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

    }

    fun dismissNoteFragment() {
        // Width is reset only in tablet landscape, because in other layouts adjustWidth already
        // gave the container MATCH_PARENT (the -1 here).
        if (MainActivityUtil.isTableLandscape(requireContext())) {
            view?.findViewById<FrameLayout?>(R.id.fragment_container_note_list)?.layoutParams =
                LinearLayout.LayoutParams(-1, -1)
        }
        val transaction = childFragmentManager.beginTransaction()
        if (mNoteFragment != null && mNoteFragment!!.isAdded) {
            transaction.remove(mNoteFragment!!)
        }

        // Also removes any NewNoteFragment held by the child manager, even one not tracked in
        // mNoteFragment.
        val current = childFragmentManager.fragments
        if (current != null) {
            for (f in current) {
                if (f is NewNoteFragment<*>) {
                    transaction.remove(f)
                }
            }
        }
        mNoteFragment = null
        transaction.commitAllowingStateLoss()
    }

    /**
     * Each call hands the list the all-notes launch intent again, so callers such as
     * handleSyncEvent reset it to all notes.
     */
    fun getNoteListFragment(): NoteListFragment {

        if (mNoteListFragment == null) {
            mNoteListFragment = NoteListFragment()
        }

        val intent = NavigationManager.getLaunchAllNotesIntent(
            context
        )
        mNoteListFragment!!.handleIntent(intent)
        return mNoteListFragment!!
    }

    override fun getFragmentName(): String = "VoiceMainFragment"

    override fun getDialogId(): Int = 0

    /**
     * Forwards the sync event to the list fragment and returns false whatever the list does with
     * it.
     */
    override fun handleSyncEvent(c: Context?, intent: Intent?): Boolean {
        getNoteListFragment().handleSyncEvent(c, intent)
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_voice, container, false)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showNoteListFragment()
    }

    fun setPortraitModel() {
        adjustWidth()
    }

    fun setLandscapeModel() {
        val layout = view?.findViewById<FrameLayout?>(R.id.fragment_container_note_list)
        if (layout != null) {
            // With no detail open the list takes the full width; with one open it shrinks to 360
            // dp so the detail fits beside it.
            val tableWidth: Int = if (mNoteFragment == null) {
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                requireActivity().dip(WIDTH_PAD_LANDSCAPE)
            }
            layout.layoutParams =
                LinearLayout.LayoutParams(
                    tableWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

            // Re-shows the detail after the re-layout so it stays visible in the new orientation.
            if (mNoteFragment != null) {
                showNoteFragment(mNoteFragment!!)
            }
        }
    }

    open fun showNoteFragment(targetFragment: Fragment) {
        adjustWidth()

        val transaction = childFragmentManager.beginTransaction()
        // A fragment not yet added replaces the detail container's content; one already added is
        // just shown, with the previous detail hidden in both cases.
        if (!targetFragment.isAdded) {
            if (null != mNoteFragment) {
                transaction.hide(mNoteFragment!!)
            }
            transaction.replace(R.id.fragment_container_note_detail, targetFragment)
        } else {
            if (null != mNoteFragment) {
                transaction.hide(mNoteFragment!!)
            }
            transaction.show(targetFragment)
        }

        // Recorded before the commit runs, so later width checks see the new detail at once.
        mNoteFragment = targetFragment
        transaction.commitAllowingStateLoss()
    }

    fun showNoteListFragment() {
        adjustWidth()

        // After recreation the manager restores the list into its container; adopting it stops a
        // second instance from being added.
        val existing = childFragmentManager.findFragmentById(R.id.fragment_container_note_list)
        if (existing is NoteListFragment) {
            mNoteListFragment = existing
        }
        val listFragment = getNoteListFragment()
        if (listFragment.isAdded) {
            return
        }

        val transaction = childFragmentManager.beginTransaction()
        // Adds only when not already added; runs from onViewCreated each time the view is created.
        transaction.add(R.id.fragment_container_note_list, listFragment)
        transaction.commitAllowingStateLoss()
    }
}
