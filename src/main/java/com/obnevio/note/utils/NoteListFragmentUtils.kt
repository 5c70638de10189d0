/*
 * Adds pull gestures and a loading spinner to the note list fragment's empty view.
 * emptyListTouchEvent installs a listener that compares each move with the last down position,
 * kept in one field shared by every view it is installed on. A drag shows or hides the
 * MainActivity app bar, and while that bar is expanded a downward drag also starts a refresh on a
 * NoteListFragment. showLoadingMoment runs a similar refresh, but only while a shared-preferences
 * flag is unset. Both turn the spinner on, call onRefresh, then clear the spinner from a
 * main-thread timer.
 */
package com.obnevio.note.utils

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.ui.NoteListFragment
import com.obnevio.everconnection.R
import com.obnevio.home.fragment.State
import com.obnevio.main.activity.MainActivity
import com.obnevio.utils.SharedPrefGlobalUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

object NoteListFragmentUtils:AnkoLogger{
    /**
     * Y position of the last ACTION_DOWN on the empty view
     */
    @JvmField
    var mEmptyViewHolderDonwnY: Float = 0F

    fun emptyListTouchEvent(context: Context?, fragment: Fragment, emptyViewGroup: ViewGroup){
        emptyViewGroup.setOnTouchListener { _, event ->
            when(event.action){
                MotionEvent.ACTION_DOWN ->{
                    mEmptyViewHolderDonwnY = event.y
                }
                MotionEvent.ACTION_MOVE ->{
                    val y = event.y
                    // Moves are measured from the down point, not from the last move. A down at
                    // y=100 and a move to y=125 gives 25 > 20, which shows the bar, while a move
                    // to y=75 gives 100-75 = 25, which hides it. Each later move past the
                    // threshold repeats the call.
                    if(y - mEmptyViewHolderDonwnY > 20 && context is MainActivity) {
                        context.showAppbar()
                        if (context.getAppBarStatus() != null && context.getAppBarStatus() == State.EXPANDED) {
                            if (fragment is NoteListFragment) {
                                val swipeRefreshLayout: SwipeRefreshLayout = fragment.mRootLayout.findViewById<View>(R.id.swipe_refresh_layout) as SwipeRefreshLayout
                                // The isRefreshing check keeps the many move events of one drag
                                // from calling onRefresh again while the spinner is on.
                                if (!swipeRefreshLayout.isRefreshing) {
                                    swipeRefreshLayout.isRefreshing = true
                                    fragment.onRefresh()
                                    // The spinner is turned off after 3 seconds whether or not the
                                    // refresh has finished.
                                    Observable.timer(3, TimeUnit.SECONDS)
                                        .doOnError { info(it) }
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe {
                                            if (swipeRefreshLayout.isRefreshing) {
                                                swipeRefreshLayout.isRefreshing = false
                                            }
                                        }
                                }
                            }
                        }
                    }else if (mEmptyViewHolderDonwnY - y > 20  && context is MainActivity){
                        context.hideAppbar()
                    }
                }
                MotionEvent.ACTION_UP ->{
                    mEmptyViewHolderDonwnY = 0F
                }
            }
            false
        }
    }


    const val IS_SHOWN_LAODING_FOR_FIRST = "sp_is_shown_loading_for_first"
    /****
     * 展示loading
     */
    fun showLoadingMoment(fragment: NoteListFragment) {
        val isShown: Boolean = SharedPrefGlobalUtils.getBoolean(fragment.context, IS_SHOWN_LAODING_FOR_FIRST, false)
        info("showLoadingMoment:::$isShown")
        if (isShown) {
            return
        }
        // The flag is written before the layout lookup, so the loading counts as shown even when
        // the lookup below returns early.
        SharedPrefGlobalUtils.putBoolean(fragment.context, IS_SHOWN_LAODING_FOR_FIRST, true)
        val swipeRefreshLayout: SwipeRefreshLayout = fragment.mRootLayout.findViewById<View>(R.id.swipe_refresh_layout) as? SwipeRefreshLayout ?: return
        if (!swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = true
            fragment.onRefresh()
            Observable.timer(5, TimeUnit.SECONDS)
                    .doOnError { info(it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        if (swipeRefreshLayout.isRefreshing) {
                            swipeRefreshLayout.isRefreshing = false
                        }
                    }
        }
    }
}
