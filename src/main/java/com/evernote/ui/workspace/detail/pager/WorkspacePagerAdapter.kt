/*
 * Serves as the pager adapter for a two-page workspace screen, with a notes/notebooks page at
 * position 0 and a dashboard page at position 1. getItem builds each page's fragment from the one
 * Intent passed to the constructor, and getPageTitle supplies the matching tab labels from the
 * application context. The two nullable properties look up the page fragments the pager has
 * already created, so the hosting fragment can forward calls to them.
 */
package com.evernote.ui.workspace.detail.pager

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.evernote.Evernote
import com.evernote.adapter.EvernoteFragmentPagerAdapter
import com.evernote.ui.workspace.detail.WorkspaceDashboardFragment
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.obnevio.everconnection.R
import timber.log.Timber

class WorkspacePagerAdapter(
    fragmentManager: FragmentManager,
    val mIntent: Intent
) : EvernoteFragmentPagerAdapter(fragmentManager) {

    /**
     * Here we control the fragments the pager uses in the pager
     */
    override fun getItem(position: Int): Fragment {
        // Each call builds a new fragment carrying the same Intent, so both pages read their
        // arguments from one source.
        return when (position) {
            DETAILS_FRAGMENT -> WorkspaceDetailFragment.newInstance(mIntent)
            DASHBOARD_FRAGMENT -> WorkspaceDashboardFragment.newInstance(mIntent)
            else -> TODO()
        }
    }

    /**
     * Titles come from the application-wide context held in the context property, not from any
     * Activity.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            DETAILS_FRAGMENT -> context.getString(R.string.workspace_notes_notebooks)
            DASHBOARD_FRAGMENT -> context.getString(R.string.workspace_dashboard)
            else -> TODO()
        }
    }

    val workspaceDetailFragment: WorkspaceDetailFragment?
        get() {
            // Position 0 is hard-coded here and must stay equal to DETAILS_FRAGMENT; any value
            // that is not a WorkspaceDetailFragment, null included, ends in the warning below.
            val fragment = getFragmentAtPosition(0)
            if (fragment !is WorkspaceDetailFragment) {
                // The warning is only built and sent when Timber reports WARN as loggable.
                if (Timber.isLoggable(Log.WARN, null)) {
                    Timber.rawLog(
                        Log.WARN, null, null,
                        "getWorkspaceDetailFragment - weak reference does not contain fragment; returning null"
                    )
                }
            }
            // The safe cast returns null rather than throwing, so callers must handle a missing
            // page.
            return fragment as? WorkspaceDetailFragment
        }

    val workspaceDashboardFragment: WorkspaceDashboardFragment?
        get() {
            // Position 1 must stay equal to DASHBOARD_FRAGMENT, just as position 0 above matches
            // DETAILS_FRAGMENT.
            val fragment = getFragmentAtPosition(1)
            if (fragment !is WorkspaceDashboardFragment) {
                if (Timber.isLoggable(Log.WARN, null)) {
                    Timber.rawLog(
                        Log.WARN, null, null,
                        "getWorkspaceDashboardFragment - weak reference does not contain fragment; returning null"
                    )
                }
            }
            return fragment as? WorkspaceDashboardFragment
        }

    companion object {
        /**
         * These values are both page positions and the keys that getItem and getPageTitle switch
         * on.
         */
        const val DETAILS_FRAGMENT = 0
        const val DASHBOARD_FRAGMENT = 1
    }

    val context: Context = Evernote.getEvernoteApplicationContext()

    override fun getCount(): Int {
        // The count must match the number of handled positions, 0 and 1; any other position
        // reaches the else branches.
        return 2
    }
}
