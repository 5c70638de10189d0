/*
 * Turns actions on collect notifications into work and finishes without showing any UI. The
 * companion builders pack an action type, a notification id and per-action extras into an explicit
 * intent for this activity. onCreate reads the type back and dispatches it through handleAction.
 * Save queues a background job with the image ids and broadcasts a UI update; skip turns collect
 * off and opens its settings; review opens the gallery; delete only records an analytics event.
 */
package com.evernote.android.collect.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat

import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.app.IntentWrapper
import com.evernote.android.collect.gallery.CollectGalleryActivity
import com.evernote.android.collect.tracking.CollectAnalyticsEvent
import com.evernote.common.app.connector.EvernoteAppStatelessAdapter

import timber.log.Timber

class NotificationActionActivity : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing ACTION_TYPE becomes "", which skips dispatch; an unknown non-empty type
        // matches no branch in handleAction, so in both cases the activity just finishes.
        val type: String = intent.getStringExtra(ACTION_TYPE) ?: ""
        if (type.isNotEmpty()) {
            handleAction(type)
        }

        // finish() runs on every path, including after a handler throws nothing and does nothing,
        // so the activity never remains open.
        finish()
    }

    fun handleAction(action: String) {
        when (action) {
            ACTION_SAVE -> {
                // Save, skip and review cancel the notification first; the delete branch cancels
                // nothing and only tracks an event.
                dismissNotification()
                val imageIds = getImageIds()
                save(imageIds)
                // notifyUI gets the same array as save, so the broadcast count equals the number
                // of ids in the intent, even when that is zero and save only logs a warning.
                notifyUI(imageIds)
            }
            ACTION_SKIP -> {
                dismissNotification()
                disableCollectAndOpenSettings()
            }
            ACTION_REVIEW -> {
                dismissNotification()
                // Missing extras default to a non-FLE review with an image count of 0.
                review(intent.getBooleanExtra(EXTRA_IS_FLE_REVIEW, false),
                        intent.getIntExtra(EXTRA_IMAGE_COUNT, 0))
            }
            ACTION_DELETE -> trackDeleteEvent(intent.getStringExtra(EXTRA_ACTION) ?: "")
        }
    }

    /**
     * Null or empty arrays are logged and dropped, so no job is scheduled with nothing to save;
     * otherwise the ids are spread into the job's vararg.
     */
    fun save(imageIds: IntArray?) {
        if (imageIds == null || imageIds.isEmpty()) {
            if (Timber.isLoggable(Log.WARN, null)) {
                Timber.rawLog(Log.WARN, null, null, "Called save with an empty array")
            }
        } else {
            NotificationActionJob.startNow(*imageIds)
        }
    }

    /**
     * Sends an implicit broadcast with the badge flag off and the id count, e.g. three ids give
     * EXTRA_ITEMS_TO_SAVE = 3.
     */
    fun notifyUI(toSave: IntArray) {
        val intent = Intent(ACTION_UPDATE_UI)
        intent.putExtra(EXTRA_ENABLE_BADGE, false)
        intent.putExtra(EXTRA_ITEMS_TO_SAVE, toSave.size)
        sendBroadcast(intent)
    }

    fun review(isFleReview: Boolean, imageCount: Int) {
        val intent = CollectGalleryActivity.IntentBuilder(this, "notification").build()
        // With CLEAR_TOP, an existing gallery instance in the task is brought forward and the
        // activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Inside this method, intent is the local gallery intent, which shadows the activity
        // property, so getIntent() is needed to reach the launching intent.
        EvernoteAppStatelessAdapter.Holder.get(this).copyAccount(getIntent(), intent)
        startActivity(intent)

        // FLE reviews log "accept" with value 0; other reviews log the count, e.g. 4 images give
        // ("notification", "review", 4).
        if (isFleReview) {
            trackEvent("fle_notification", "accept")
        } else {
            trackEvent("notification", "review", imageCount.toLong())
        }
    }

    fun disableCollectAndOpenSettings() {
        // update settings
        val appAdapter = CollectManager.instance().appAdapter
        // Collect is disabled before the settings screen is sent.
        appAdapter.setCollectEnabled(false)

        val settingsIntent: IntentWrapper = appAdapter.createCollectSettingsIntent(this)
        settingsIntent.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        settingsIntent.send(this, getIntent())

        // track event
        trackEvent("fle_notification", "dismiss_skip")
    }

    fun dismissNotification() {
        // -1 marks a missing id; only non-negative ids are cancelled, so delete intents, which
        // carry no notification id, would cancel nothing.
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
        if (notificationId >= 0) {
            NotificationManagerCompat.from(this).cancel(notificationId)
        }
    }

    fun getImageIds(): IntArray {
        // A missing extra yields an empty array, so callers never receive null.
        return intent.getIntArrayExtra(EXTRA_IMAGE_IDS) ?: intArrayOf()
    }

    fun trackDeleteEvent(action: String) {
        // An empty action, including a missing EXTRA_ACTION, is not tracked.
        if (action.isNotEmpty()) {
            trackEvent(action, "dismiss_swipe")
        }
    }

    fun trackEvent(action: String, label: String, value: Long = 0L) {
        CollectManager.instance().trackEvent(CollectAnalyticsEvent(action = action, label = label, value = value))
    }

    /**
     * Extra keys and action strings shared by the builders below and the handlers above;
     * NotificationActionJob reads EXTRA_IMAGE_IDS from its job extras under the same key.
     */
    companion object {
        const val ACTION_TYPE = "ACTION_TYPE"
        const val EXTRA_ACTION = "EXTRA_ACTION"
        const val EXTRA_IMAGE_IDS = "EXTRA_IMAGE_IDS"
        const val EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID"
        const val EXTRA_ENABLE_BADGE = "EXTRA_ENABLE_BADGE"
        const val EXTRA_ITEMS_TO_SAVE = "EXTRA_ITEMS_TO_SAVE"
        const val EXTRA_IMAGE_COUNT = "EXTRA_IMAGE_COUNT"
        const val EXTRA_IS_FLE_REVIEW = "EXTRA_IS_FLE_REVIEW"

        const val ACTION_UPDATE_UI = "com.evernote.collect.ACTION_UPDATE_UI"
        const val ACTION_SAVE = "com.evernote.collect.ACTION_SAVE"
        const val ACTION_SKIP = "com.evernote.collect.ACTION_SKIP"
        const val ACTION_DELETE = "com.evernote.collect.ACTION_DELETE"
        const val ACTION_REVIEW = "com.evernote.collect.ACTION_REVIEW"

        @JvmStatic
        fun createSaveIntent(context: Context, notificationId: Int, vararg imageIds: Int): Intent {
            return createImageIdIntent(context, ACTION_SAVE, notificationId, *imageIds)
        }

        @JvmStatic
        fun createReviewIntent(context: Context,
                               notificationId: Int,
                               isFleReview: Boolean,
                               imageCount: Int): Intent {
            // Review intents pass no ids, so EXTRA_IMAGE_IDS holds an empty array.
            return createImageIdIntent(context, ACTION_REVIEW, notificationId)
                    .putExtra(EXTRA_IS_FLE_REVIEW, isFleReview)
                    .putExtra(EXTRA_IMAGE_COUNT, imageCount)
        }

        @JvmStatic
        fun createSkipIntent(context: Context, notificationId: Int): Intent {
            // Skip intents carry no image ids, so only dismissNotification reads data from them.
            return Intent(context, NotificationActionActivity::class.java)
                    .putExtra(ACTION_TYPE, ACTION_SKIP)
                    .putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        }

        @JvmStatic
        fun createDeleteIntent(context: Context, action: String): Intent {
            // Delete intents have no notification id, so dismissNotification would find -1.
            return Intent(context, NotificationActionActivity::class.java)
                    .putExtra(ACTION_TYPE, ACTION_DELETE)
                    .putExtra(EXTRA_ACTION, action)
        }

        /**
         * The vararg arrives as an IntArray and is stored as an int-array extra, which getImageIds
         * reads back.
         */
        fun createImageIdIntent(context: Context,
                                action: String,
                                notificationId: Int,
                                vararg imageIds: Int): Intent {
            return Intent(context, NotificationActionActivity::class.java)
                    .putExtra(ACTION_TYPE, action)
                    .putExtra(EXTRA_IMAGE_IDS, imageIds)
                    .putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        }
    }
}
