/*
 * Runs the home screen: a coordinator layout with a collapsible app bar, a HomeHeaderView and an
 * embedded NoteListFragment that is built lazily and opened on the all-notes intent. Views are
 * bound in onCreateView through initView, and the note list is placed in onViewCreated. The
 * fragment stays registered on RxBus from onCreate to onDestroy. Notebook-click events from the
 * bus record the selection, stamp the notebook's order in the database and re-route the note list.
 * On tablet landscape the container narrows to a fixed width while a note fragment is shown and
 * returns to full width when it is dismissed.
 */
package com.obnevio.home.fragment

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.annotation.Keep
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.evernote.ui.NoteListFragment
import com.evernote.ui.phone.NavigationManager
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.obnevio.base.BaseFragment
import com.obnevio.everconnection.R
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.view.HomeHeaderView
import com.obnevio.main.util.MainActivityUtil
import com.obnevio.notebook.constant.NotebookConstant
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.info

class HomeFragment : BaseFragment(), AnkoLogger, AppBarLayout.OnOffsetChangedListener {

    var mHomeMainContainer: CoordinatorLayout? = null
    private var mNoteListFragment: NoteListFragment? = null
    /**
     * Last app bar position computed in onOffsetChanged; it stays IDLE until the first offset
     * arrives.
     */
    var mAppbarState = State.IDLE
    /**
     * Assigned in initView, so hideAppbar and showAppbar throw if they are called before the view
     * is created.
     */
    private lateinit var mAppBarLayout: AppBarLayout

    /**
     * Throws a NullPointerException if it is read before initView has bound the container.
     */
    val homeMainContainer: CoordinatorLayout
        get() = mHomeMainContainer!!

    val noteListFragment: NoteListFragment
        get() {
            info { "getNoteListFragment" }
            // The list is created on the first read and then kept. It is given the
            // launch-all-notes intent so it starts on all notes. Any caller can trigger this
            // creation, including handleSyncEvent.
            if (mNoteListFragment == null) {
                info { "getNoteListFragment Create a new Fragment" }
                mNoteListFragment = NoteListFragment()
                val intent: Intent = NavigationManager.getLaunchAllNotesIntent(context)
                mNoteListFragment!!.handleIntent(intent)
            }

            return mNoteListFragment!!
        }

    val noteFragmentContainerId: Int
        get() = R.id.mTableLandNoteContainer

    /**
     * Forwards the sync event to the note list, creating the list if needed, and always reports
     * false.
     */
    override fun handleSyncEvent(c: Context?, intent: Intent?): Boolean {
        noteListFragment.handleSyncEvent(c, intent)
        return false
    }

    fun hideAppbar() {
        mAppBarLayout.setExpanded(false)
    }

    fun hideHeader() {}

    fun showHeader() {}

    fun initView(rootView: View) {
        mHomeMainContainer = rootView.findViewById(R.id.mHomeMainContainer)
        mAppBarLayout = rootView.findViewById(R.id.mAppBarLayout)
        mAppBarLayout.addOnOffsetChangedListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getInstance().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        initView(view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unregister(this)
        // Balances the registration made in onCreate and clears any stored HomeRxBusBean sticky
        // event along with it.
        RxBus.getInstance().removeStickyEvent(HomeRxBusBean::class.java)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The header's user info is refreshed only when the fragment becomes visible again. This
        // needs the view to exist, or view!! throws.
        if (false == hidden) {
            resetUserInfo()
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Example: with a totalScrollRange of 200, an offset of 0 gives EXPANDED, -200 gives
        // COLLAPSED and -50 gives IDLE.
        this.mAppbarState = when {
            verticalOffset == 0 -> State.EXPANDED
            Math.abs(verticalOffset) >= appBarLayout.totalScrollRange -> State.COLLAPSED
            else -> State.IDLE
        }
    }

    override fun onResume() {
        super.onResume()

        // Any failure, including a missing view, is logged so that it does not crash onResume.
        try {
            with(view!!) {
                findViewById<HomeHeaderView>(R.id.homeHeaderView).setAvatar()
            }
        } catch (e: Exception) {
            info { "$e" }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showFragment(noteListFragment, R.id.fragment_container_home_note_list)
    }

    fun resetUserInfo() {
        with(view!!) {
            findViewById<HomeHeaderView>(R.id.homeHeaderView).resetUserInfo()
        }
    }

    fun setLandscapeModel() {
        mHomeMainContainer?.let {
            // The width is HOME_TABLE_LAND_WIDTH (360 dp, converted to pixels) when
            // getMCurrentFragmentForNote returns a fragment, and full width otherwise. That
            // fragment is then shown again in the landscape container.
            it.layoutParams = LinearLayout.LayoutParams(getMCurrentFragmentForNote()?.let {
                requireActivity().dip(HOME_TABLE_LAND_WIDTH)
            } ?: ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            with(view!!) {
                findViewById<HomeHeaderView>(R.id.homeHeaderView).setCardLP()
            }
            getMCurrentFragmentForNote()?.let {
                showNoteFragment(it, noteFragmentContainerId)
            }
        }
    }

    /**
     * Writes order into nb_order for the row with a matching guid. It uses remote_notebooks when
     * isLinked is true and notebooks otherwise. A guid with no match updates zero rows, and any
     * error is only logged.
     */
    fun setNotebookOrder(notebookGuid: String, isLinked: Boolean, order: Long) {
        try {
            val database = Global.defaultAccount().databaseHelper.writableDatabase
            val contentValues = ContentValues()
            val count = if (!isLinked) {
                contentValues.put("nb_order", order)
                database.update("notebooks", contentValues, "guid=?", arrayOf(notebookGuid))
            } else {
                contentValues.put("nb_order", order)
                database.update("remote_notebooks", contentValues, "guid=?", arrayOf(notebookGuid))
            }
            info { "updated::$count" }
        } catch (th: Throwable) {
            info { "$th" }
        }
    }

    fun setPortraitModel() {
        mHomeMainContainer?.let {
            it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            with(view!!) {
                findViewById<HomeHeaderView>(R.id.homeHeaderView).setCardLP()
            }
        }
    }

    fun showAppbar() {
        mAppBarLayout.setExpanded(true)
    }

    override fun showNoteFragment(targetFragment: Fragment, layoutId: Int) {
        // On tablet landscape the home column shrinks to 360 dp before the note fragment is shown
        // beside it.
        if (MainActivityUtil.isTableLandscape(context!!)) {
            mHomeMainContainer?.let {
                it.layoutParams = LinearLayout.LayoutParams(requireActivity().dip(HOME_TABLE_LAND_WIDTH),
                        ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
        super.showNoteFragment(targetFragment, layoutId)
        with(view!!) {
            findViewById<HomeHeaderView>(R.id.homeHeaderView).setCardLP()
        }
    }

    override fun dismissNoteFragment(layoutId: Int) {
        // Restores full width before dismissing, which undoes the narrowing done in
        // showNoteFragment.
        if (MainActivityUtil.isTableLandscape(context!!)) {
            mHomeMainContainer?.let {
                it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
        super.dismissNoteFragment(layoutId)
        with(view!!) {
            findViewById<HomeHeaderView>(R.id.homeHeaderView).setCardLP()
        }
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    public fun switchNotebook(bean: HomeRxBusBean) {
        // Other event types are ignored. For a click, the guid is saved as the latest selection
        // and its order is stamped with the current time in milliseconds. Any intent it carries is
        // passed to the note list, and a confirmation toast is shown.
        if (bean.type == HomeRxBusBean.TYPE_NOTEBOOK_ITEM_CLICK) {
            NotebookConstant.setLatestSelectNotebookGuid(bean.notebookGuid)
            setNotebookOrder(bean.notebookGuid, true, System.currentTimeMillis())
            bean.intent?.let {
                noteListFragment.handleIntent(it)
            }
            ToastUtils.showToast(R.string.notebook_switched)
        }
    }

    companion object {
        /**
         * Home column width in dp on tablet landscape.
         */
        const val HOME_TABLE_LAND_WIDTH = 360
    }
}
