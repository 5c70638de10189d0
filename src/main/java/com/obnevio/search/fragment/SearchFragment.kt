/*
 * Embeds SearchActivity inside a fragment by running it under a LocalActivityManager and moving
 * its decor view into the fragment's container. The manager is created in onCreate, and later
 * callbacks dereference it. Those callbacks forward pause, resume and destroy to it. It is asked
 * to start the activity once the fragment's view exists.
 */
package com.obnevio.search.fragment

import android.app.LocalActivityManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.evernote.ui.SearchActivity
import com.obnevio.base.BaseFragment
import com.obnevio.everconnection.R

open class SearchFragment : BaseFragment() {

    companion object {
        const val EXTRA_FROM_MAINACTIVITY = "extra_from_mainactivity"
    }

    lateinit var mLocalActivityManager: LocalActivityManager

    fun getSearchActivityIntent(): Intent {
        val intent = Intent()
        // This throws if the fragment is not attached, because context is forced non-null.
        intent.setClass(context!!, SearchActivity::class.java)
        intent.putExtra("SEARCH_CONTEXT", -1)
        intent.putExtra(EXTRA_FROM_MAINACTIVITY, true)
        return intent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The true flag puts the manager in single mode, so only one embedded activity is current
        // at a time.
        mLocalActivityManager = LocalActivityManager(activity, true)
        mLocalActivityManager.dispatchCreate(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onPause() {
        super.onPause()
        mLocalActivityManager.dispatchPause(false)
    }

    override fun onResume() {
        super.onResume()
        mLocalActivityManager.dispatchResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        mLocalActivityManager.dispatchDestroy(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starting with the same id can hand back an existing window whose decor view still has a
        // parent. addView throws for a view that already has a parent, so the view is detached
        // first.
        val listDecorView: View = mLocalActivityManager.startActivity("SearchActivity", getSearchActivityIntent()).decorView
        (listDecorView.parent as? ViewGroup)?.removeView(listDecorView)
        // Clears earlier content so the container holds only this decor view.
        requireView().findViewById<FrameLayout>(R.id.fragment_container).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.fragment_container).addView(listDecorView)
    }
}
