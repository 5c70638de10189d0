/*
 * Shows a card that offers to clip a web URL found by RemindClipperChecker, inside a host
 * container. The helper decides whether the clipboard should be checked and whether the current
 * URL deserves a card. It remembers the last URL shown and whether the user closed that card, so
 * the same URL is not offered twice. The inner card inflates its views once and refreshes them on
 * each addView. It also reports to GATracker which parts were shown, and on save it clears the
 * clipboard and starts a clip of the URL.
 */
package com.evernote.clipper

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evernote.Pref
import com.evernote.client.AppAccount
import com.evernote.client.tracker.GATracker
import com.evernote.note.composer.QuickSendFragment
import com.evernote.util.DpUtil
import com.obnevio.everconnection.R

import timber.log.Timber

class RemindClipperCardHelper(private val mActivity: Activity, private val mAccount: AppAccount, private val mContainer: ViewGroup) {

    /**
     * Empty means no URL is remembered; the card shows this URL when there is no title, and save
     * clips it.
     */
    private var mCurrentShowUrl: String = ""
    private var mRemindClipperCard: RemindClipperCard? = null
    /**
     * True only after the card for mCurrentShowUrl was dismissed with isUserClickedClose; it is
     * reset whenever a new URL is accepted.
     */
    private var hasClickedClose = false

    /**
     * The card is created on first use and then reused, so its inflated views survive between
     * calls.
     */
    fun getRemindClipperCard(): RemindClipperCard {
        if (mRemindClipperCard == null) {
            mRemindClipperCard = RemindClipperCard()
        }
        return mRemindClipperCard!!
    }

    /**
     * Only China profiles with REMIND_CLIPPER on check the clipboard. With the preference off, the
     * remembered URL is cleared, so the next shouldShowCard treats any URL as new; non-China
     * profiles return early and keep it.
     */
    fun shouldCheckClipboard(): Boolean {
        if (!mAccount.info().isChinaProfile) {
            return false
        } else if (Pref.REMIND_CLIPPER.value) {
            return true
        }
        // reset url
        mCurrentShowUrl = ""
        return false
    }

    fun shouldShowCard(): Boolean {
        val newWebUrl = RemindClipperChecker.webUrl
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, """mCurrentShowUrl = $mCurrentShowUrl, newWebUrl = $newWebUrl""")
        }
        if (mCurrentShowUrl.isNotEmpty() && mCurrentShowUrl.toLowerCase() ==
                newWebUrl.toLowerCase()) {
            return !hasClickedClose
        }
        mCurrentShowUrl = newWebUrl
        hasClickedClose = false
        return newWebUrl.isNotEmpty()
    }

    /**
     * Does nothing if the card was never created.
     */
    fun dismissCard(isUserClickedClose: Boolean) {
        mRemindClipperCard?.dismissCard(isUserClickedClose)
    }

    inner class RemindClipperCard {
        private var cardView: View? = null
        private var titleTv: TextView? = null
        private var iconImg: ImageView? = null
        private var closeImg: ImageView? = null
        private var saveTv: TextView? = null
        private var savingLL: View? = null

        /**
         * Views are inflated and looked up only on the first call; every call then resets the
         * icon, the saving indicator and the buttons before binding current page data.
         */
        fun addView(context: Context) {
            if (cardView == null) {
                cardView = View.inflate(context, R.layout.remind_clipper_card_layout, null)
                titleTv = cardView?.findViewById(R.id.remind_clipper_title)
                iconImg = cardView?.findViewById(R.id.remind_clipper_icon)
                closeImg = cardView?.findViewById(R.id.remind_clipper_close)
                saveTv = cardView?.findViewById(R.id.remind_clipper_save)
                savingLL = cardView?.findViewById(R.id.remind_clipper_saving)
            }
            // An exception while binding is printed and swallowed, so the card is simply not
            // added.
            try {
                iconImg?.setImageDrawable(null)
                savingLL?.visibility = View.GONE
                saveTv?.visibility = View.VISIBLE
                closeImg?.visibility = View.VISIBLE
                val webTitle = RemindClipperChecker.webTitle
                val webIcon = RemindClipperChecker.webIconUrl
                if (webTitle.isNotEmpty()) {
                    titleTv?.text = webTitle
                } else {
                    titleTv?.text = mCurrentShowUrl
                }
                // The GA action records what was shown: heading means title only, initial means
                // neither, total means title and icon, and picture means icon only.
                if (webIcon.isEmpty()) {
                    iconImg?.visibility = View.GONE
                    if (webTitle.isNotEmpty()) {
                        GATracker.trackEvent("app_clipper", "show_urlclipper_heading", " ")
                    } else {
                        GATracker.trackEvent("app_clipper", "show_urlclipper_initial", " ")
                    }
                } else {
                    val requestOptions = RequestOptions()
                    requestOptions.override(DpUtil.dip2px(context, 86f), DpUtil.dip2px(context, 88f))
                    requestOptions.transforms(CenterCrop(), RoundedCorners(DpUtil.dip2px(context,
                            8f)))
                    // The icon loads asynchronously, so it and its GA event arrive after the card
                    // is added; a failed load hides the icon, like the empty-URL case.
                    Glide.with(context).asDrawable().load(webIcon).apply(requestOptions)
                            .into(object : SimpleTarget<Drawable>() {
                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    super.onLoadFailed(errorDrawable)
                                    iconImg?.visibility = View.GONE
                                    if (webTitle.isNotEmpty()) {
                                        GATracker.trackEvent("app_clipper", "show_urlclipper_heading", " ")
                                    } else {
                                        GATracker.trackEvent("app_clipper", "show_urlclipper_initial", " ")
                                    }
                                }

                                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                    iconImg?.setImageDrawable(resource)
                                    iconImg?.visibility = View.VISIBLE
                                    if (webTitle.isNotEmpty()) {
                                        GATracker.trackEvent("app_clipper", "show_urlclipper_total", " ")
                                    } else {
                                        GATracker.trackEvent("app_clipper", "show_urlclipper_picture", " ")
                                    }
                                }
                            })
                }
                // Both buttons dismiss with true, so shouldShowCard won't offer the same URL
                // again.
                closeImg?.setOnClickListener {
                    dismissCard(true)
                    GATracker.trackEvent("app_clipper", "click_urlclipper_dismiss", " ")
                }
                // Save clears the clipboard, then clips mCurrentShowUrl with the page title into
                // the notebook whose GUID RemindClipperUtil.myClipboardNoteBookGuid returns.
                saveTv?.setOnClickListener {
                    dismissCard(true)
                    GATracker.trackEvent("app_clipper", "click_urlclipper_save", " ")
                    //get notebookGuid
                    RemindClipperChecker.clearClipboard()
                    val notebookGuid = RemindClipperUtil.myClipboardNoteBookGuid()
                    InitiateClipperThread.Builder(mActivity, mAccount).apply {
                        setTitle(webTitle)
                        setNotebookInfo(QuickSendFragment.NotebookInfo.create(notebookGuid, mAccount))
                        setFromClipboard(true)
                    }.startWithUrl(mCurrentShowUrl)
                }
                // Clearing the container first keeps the card as its only child and avoids adding
                // a view that still has a parent, which Android rejects.
                mContainer.removeAllViews()
                mContainer.addView(cardView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The flag is stored before removal so a later shouldShowCard call sees it; removal is
         * skipped if the card view was never inflated.
         */
        fun dismissCard(isUserClickedClose: Boolean) {
            hasClickedClose = isUserClickedClose
            mContainer.removeView(cardView ?: return)
        }
    }
}
