/*
 * Hosts a workspace screen in which a tab strip drives a two-page pager, with a create-note
 * control and an empty-state view that can be inflated. The Intent it is given, through
 * newInstance or restored from saved state, is passed to a WorkspacePagerAdapter built in
 * onViewCreated. Intent handling, sync events, dialogs, options menus, key presses and skittle
 * callbacks are forwarded to the detail page when it exists, with a fallback to the base class.
 * showEmptyState switches between the pager and the empty view, and onConfigurationChanged keeps
 * the empty-state image hidden in landscape on phones.
 */
package com.evernote.ui.workspace.detail.pager

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import com.evernote.Pref
import com.evernote.ui.CustomViewPager
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.skittles.ISkittles
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.util.TabletUtil
import com.google.android.material.tabs.TabLayout
import com.obnevio.common.views.CreateNoteView
import com.obnevio.everconnection.R
import ext.android.content.isLandscape

/**
 * Main Workspace Detail page. It shows a Dashboard and the Note detail tab, using a ViewPager and the TabLayout.
 *
 */
class WorkspacePagerFragment : EvernoteFragment() {

    //initialized lateinit
    lateinit var workspaceViewPager: CustomViewPager
    lateinit var workspaceTabs: TabLayout
    lateinit var createNoteView: CreateNoteView
    lateinit var emptyViewStub: ViewStub
    /**
     * This stays null until the first showEmptyState(true) inflates the stub, and the later calls
     * reuse that same view.
     */
    var emptyView: View? = null
    /**
     * This is assigned only in onViewCreated, so any member that reads it earlier throws unless it
     * is guarded with isInitialized.
     */
    lateinit var workspacePagerAdapter: WorkspacePagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the fragment is recreated without newInstance, mIntent is read back from the value
        // stored in onSaveInstanceState.
        if (mIntent == null && savedInstanceState != null) {
            mIntent = savedInstanceState.getParcelable(EXTRA_INTENT)
        }
        mScreenTitle = mIntent?.extras?.getString("EXTRA_WORKSPACE_NAME")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.workspace_detail_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Using the child fragment manager keeps the page fragments nested inside this fragment's
        // lifecycle.
        workspacePagerAdapter = WorkspacePagerAdapter(childFragmentManager, requireIntent())

        workspaceViewPager = view.findViewById<CustomViewPager>(R.id.workspace_view_pager).apply {
            adapter = workspacePagerAdapter
            // Swiping is turned off, so the tabs are the only way to change pages.
            setEnabledSwipe(false)
        }

        workspaceTabs = view.findViewById<TabLayout>(R.id.workspace_tabs).apply {
            // The tab labels come from the adapter's getPageTitle, one tab for each of the two
            // pages.
            setupWithViewPager(workspaceViewPager)
        }

        emptyViewStub = view.findViewById<ViewStub>(R.id.empty_view)
        createNoteView = view.findViewById<CreateNoteView>(R.id.create_note_view).apply {
            setIsBusiness(account.isBusinessContext)
        }

        createNoteView.setCallback(object :
            CreateNoteView.interfaceCreateNote {
            // When the detail page has not been created yet, an empty string is returned instead
            // of a guid.
            override val notebookGuid: String get() = workspacePagerAdapter.workspaceDetailFragment?.notebookGuid ?: ""

        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This pairs with the restore step in onCreate.
        outState.putParcelable(EXTRA_INTENT, mIntent)
    }

    /**
     * The Elvis operator binds tighter than ||, so super.handleIntent runs whenever the detail
     * page is missing or returns false.
     */
    override fun handleIntent(intent: Intent): Boolean = workspacePagerAdapter.workspaceDetailFragment?.handleIntent(intent) ?: false || super.handleIntent(intent)

    /**
     * There is no fallback to the base class here: without a detail page the event is reported as
     * not handled.
     */
    override fun handleSyncEvent(context: Context, intent: Intent) = workspacePagerAdapter.workspaceDetailFragment?.handleSyncEvent(context, intent) ?: false

    override fun getDialogId() = 5625

    /**
     * The detail page builds the dialog first, and the base class is used only when that page is
     * missing.
     */
    override fun buildDialog(id: Int): Dialog = workspacePagerAdapter.workspaceDetailFragment?.buildDialog(id) ?: super.buildDialog(id)

    override fun getOptionMenuResId(): Int =  workspacePagerAdapter.workspaceDetailFragment?.optionMenuResId ?: super.getOptionMenuResId()

    override fun shouldShowSkittle(): Boolean {
        return true
    }

    override fun getFragmentName() = "WorkspacePagerFragment"

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // An open create-note view, or its second overlay, is dismissed first and the method
        // returns false without passing the key on.
        return if (createNoteView.isShow()) {
            createNoteView.dismiss()
            false
        } else if (createNoteView.isShownQbcl()) {
            createNoteView.dismissQbcl()
            false
        } else {
            // The same precedence as in handleIntent applies here, so super.onKeyDown runs when
            // the detail page is absent or declines the key.
            workspacePagerAdapter.workspaceDetailFragment?.onKeyDown(keyCode, event) ?: false || super.onKeyDown(
                keyCode,
                event
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return workspacePagerAdapter.workspaceDetailFragment?.onOptionsItemSelected(item)
            ?: false || super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenuInternal(menu: Menu) {
        workspacePagerAdapter.workspaceDetailFragment?.onPrepareOptionsMenu(menu)
    }

    override fun onSkittleReady(skittles: ISkittles) {
        super.onSkittleReady(skittles)
        // The guard avoids an UninitializedPropertyAccessException if this callback arrives before
        // onViewCreated has built the adapter.
        if (::workspacePagerAdapter.isInitialized) {
            workspacePagerAdapter.workspaceDetailFragment?.onSkittleReady(skittles)
        }
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        emptyView?.let {
            // This only acts when the empty state is visible on a non-tablet device; otherwise the
            // image visibility is left untouched.
            if (it.visibility == VISIBLE && !TabletUtil.isTablet()) {
                val emptyViewImage: ImageView = it.findViewById(R.id.space_empty_state_image)

                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    emptyViewImage.visibility = GONE
                } else {
                    emptyViewImage.visibility = VISIBLE
                }
            }
        }
        super.onConfigurationChanged(configuration)
    }

    fun showEmptyState(show: Boolean, hasViewOnlyPermissions: Boolean) {
        if (show) {
            if (emptyView == null) {
                // A ViewStub can be inflated only once, so the inflated view is cached in
                // emptyView.
                emptyView = emptyViewStub.inflate()
            }

            emptyView?.let {
                val title: TextView = it.findViewById(R.id.title)
                val description: TextView = it.findViewById(R.id.description)
                // The title and description text depend on whether the user has view-only or edit
                // access.
                if (hasViewOnlyPermissions) {
                    title.setText(R.string.workspace_is_empty_title_view_access)
                    description.setText(R.string.workspace_is_empty_desc_view_access)
                } else {
                    title.setText(R.string.workspace_is_empty_title_edit_access)
                    description.setText(R.string.workspace_is_empty_desc_edit_access)
                }
                val emptyViewImage: ImageView = it.findViewById(R.id.space_empty_state_image)
                if (Pref.USE_DARK_THEME.value) {
                    emptyViewImage.setImageResource(R.drawable.vd_empty_space_image_dark)
                } else {
                    emptyViewImage.setImageResource(R.drawable.vd_empty_space_image_light)
                }

                // This repeats the landscape rule from onConfigurationChanged for the moment the
                // empty state first appears.
                if (!TabletUtil.isTablet() && mActivity?.isLandscape() == true)
                    emptyViewImage.visibility = GONE
            }
        }

        // When show is false and the stub was never inflated, emptyView is null and this line does
        // nothing.
        emptyView?.visibility = if (show) VISIBLE else GONE

        if (::workspaceViewPager.isInitialized) {
            // The pager becomes INVISIBLE and keeps its layout space, while the tabs become GONE
            // and collapse; the guards let this run before onViewCreated.
            workspaceViewPager.visibility = if (show) INVISIBLE else VISIBLE
        }
        if (::workspaceTabs.isInitialized) {
            workspaceTabs.visibility = if (show) GONE else VISIBLE
        }
    }

    companion object {

        const val EXTRA_INTENT = "EXTRA_INTENT"

        fun newInstance(intent: Intent): WorkspacePagerFragment {
            val fragment = WorkspacePagerFragment()
            // The Intent is stored directly on the instance and is carried across recreation by
            // onSaveInstanceState.
            fragment.mIntent = intent
            return fragment
        }
    }
}
