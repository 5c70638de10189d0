/*
 * Keeps a stack of open EverHub activities and prunes it, so that registering a page finishes
 * stacked pages of the same or a higher grade. Pages enter through addIfIsEverHubPage and leave
 * through destroyEverHubPage. Only activities whose class names appear in the grade map are
 * tracked. Both entry points catch and log any exception instead of throwing it.
 */
package com.obnevio.discoveryinxiang.util

import android.app.Activity
import android.util.Log
import com.evernote.ui.HomePageActivity
import com.obnevio.discoveryinxiang.EverHubFollowActivity
import com.obnevio.discoveryinxiang.EverHubNoteAggregationActivity
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.discoveryinxiang.EverHubNoteSearchActivity
import com.obnevio.discoveryinxiang.EverhubTagsActivity
import com.obnevio.discoveryinxiang.EverhubTopicListActivity
import com.obnevio.main.activity.MainActivity
import timber.log.Timber
import java.util.Stack

object EverHubPageManager {

    /**
     * Grades rise strictly from bottom to top, because each add first pops every top entry graded
     * at or above the new page, and removal only ever pops the top.
     */
    private var mEverHubPagesStack: Stack<Activity> = Stack()

    // Grade of each EverHub page; adding a page finishes stacked pages of equal or higher grade
    private val EVER_HUB_PAGE_GRADE_MAP = hashMapOf(
        MainActivity::class.java.name to 1,
        EverhubTagsActivity::class.java.name to 2,
        EverHubNoteSearchActivity::class.java.name to 2,
        EverHubNoteAggregationActivity::class.java.name to 3,
        EverhubTopicListActivity::class.java.name to 3,
        HomePageActivity::class.java.name to 4,
        EverHubFollowActivity::class.java.name to 5,
        EverHubNoteDetailWebActivity::class.java.name to 6,
    )

    /**
     * Activities outside the map, and ones already stacked, are ignored. Example: with grades 1, 3
     * and 4 stacked, adding a grade-3 page finishes the 4 and then the 3, leaving the 1 below the
     * new page. The return inside runCatching leaves the whole method because the lambda is
     * inline.
     */
    fun addIfIsEverHubPage(activity: Activity) {
        kotlin.runCatching {
            if (!isEverHubPage(activity) || mEverHubPagesStack.contains(activity)) {
                return
            }

            EverHubUtil.everHubShareLogi("EverHubPageManager addIfIsEverHubPage ${activity.javaClass.name} , grade:${getGrade(activity)}")

            val grade = getGrade(activity)
            if (!mEverHubPagesStack.empty()) {
                var topPage = mEverHubPagesStack.peek()
                // The loop stops at a lower-graded top or an empty stack. The empty check must
                // come before the next peek, which throws on an empty Stack.
                while (getGrade(topPage) >= grade) {
                    mEverHubPagesStack.pop().finish()
                    if (Timber.isLoggable(Log.INFO, null)) {
                        Timber.rawLog(Log.INFO, null, null, "EverHubPageManager finish ${topPage.javaClass.name} , grade:${getGrade(topPage)}")
                    }
                    if (mEverHubPagesStack.empty()) {
                        break
                    }
                    topPage = mEverHubPagesStack.peek()
                }
            }
            mEverHubPagesStack.add(activity)
        }.onFailure {
            EverHubUtil.everHubShareLogw(it, "EverHubPageManager addIfIsEverHubPage")
        }

    }

    /**
     * Pops only when the given activity is the top entry; otherwise the stack is left as it is.
     */
    fun destroyEverHubPage(activity: Activity) {
        kotlin.runCatching {
            if (!mEverHubPagesStack.empty() && activity == mEverHubPagesStack.peek()) {
                EverHubUtil.everHubShareLogi("EverHubPageManager destroyEverHubPage ${activity.javaClass.name} , grade:${getGrade(activity)}")
                mEverHubPagesStack.pop()
            }
        }.onFailure {
            EverHubUtil.everHubShareLogw(it, "EverHubPageManager destroyEverHubPage")
        }

    }

    private fun isEverHubPage(activity: Activity) = EVER_HUB_PAGE_GRADE_MAP.containsKey(activity.javaClass.name)

    /**
     * Unknown classes get grade 0, but isEverHubPage keeps them from ever being stacked.
     */
    private fun getGrade(activity: Activity) = (EVER_HUB_PAGE_GRADE_MAP[activity.javaClass.name] ?: 0)
}
