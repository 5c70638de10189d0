/*
 * Activity that shows one cooperation space list fragment, created lazily and given the activity's
 * account through its arguments bundle. onCreate sets the layout and then shows that fragment. The
 * action bar home icon finishes the activity, and the companion starter launches it with an
 * explicit class intent.
 */
package com.obnevio.space

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.util.Global
import com.obnevio.base.BaseActivity
import com.obnevio.everconnection.R

class CoSpaceActivity : BaseActivity() {

    private var mCoSpaceFragment: CooperationSpaceListFragment? = null

    fun getCoSpaceFragment(): CooperationSpaceListFragment {
        if (mCoSpaceFragment == null) {
            mCoSpaceFragment = CooperationSpaceListFragment()
        }
        // The arguments are rebuilt on every call, so the cached fragment gets the activity's
        // current account each time.
        return mCoSpaceFragment!!.apply {
            arguments = Global.accountManager().putAccount(Bundle(), account)
        }
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cospace)
        showFragment(getCoSpaceFragment())
    }

    companion object {

        fun startActivity(context: Context) {
            context.startActivity(Intent().apply {
                setClass(context, CoSpaceActivity::class.java)
            })
        }

    }
}
