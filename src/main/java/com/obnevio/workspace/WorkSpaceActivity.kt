/*
 * Full-screen host for the workspaces list: onCreate sets the layout and shows one
 * WorkspacesListFragment, which is created lazily and reused. The companion's startActivity
 * launches this activity from any Context.
 */
package com.obnevio.workspace

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evernote.ui.workspace.list.WorkspacesListFragment
import com.evernote.util.Global
import com.obnevio.base.BaseActivity
import com.obnevio.everconnection.R

class WorkSpaceActivity : BaseActivity() {

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent()
            intent.setClass(context, WorkSpaceActivity::class.java)
            context.startActivity(intent)
        }
    }

    var mWorkSpaceFragment: WorkspacesListFragment? = null

    fun getWorkSpaceFragment(): WorkspacesListFragment {
        if (mWorkSpaceFragment == null) {
            mWorkSpaceFragment = WorkspacesListFragment()
        }
        // The arguments are rebuilt on every call from the activity's account, so the fragment is
        // handed the current account each time.
        val args = Global.accountManager().putAccount(Bundle(), account)
        mWorkSpaceFragment!!.arguments = args
        return mWorkSpaceFragment!!
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cospace)
        showFragment(getWorkSpaceFragment())
    }
}
