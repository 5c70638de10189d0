/*
 * Shows a share dialog for one note and routes each tap to one of three places: a presenter that
 * starts a public share on a chosen channel, a local broadcast that asks another component to
 * export the note as PDF, text or voice, or the homepage publish flow. Opening goes through
 * showShareNoteDialog, which requires a bound mobile number, stores the new dialog in the static
 * mShareNoteDialog and shows it, running onCreate and initView. It then decides whether the
 * homepage entry stays. When it stays, checkIfHasPublished asks the server whether the note is
 * already published, and refreshPublishState switches the entry between publish and unpublish
 * modes.
 */
package com.obnevio.share.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.evernote.config.ConfigurationManager
import com.evernote.share.channels.ShareChannels
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.EnmlParserHelper
import com.evernote.ui.helper.GetEnmlFromNoteGuid
import com.evernote.util.DpUtil
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.sina.weibo.sdk.WbSdk
import com.obnevio.audiotranscribe.tracker.TranscribeTracker
import com.obnevio.cospace.dbhelper.CoSpaceMemberHelper
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper
import com.obnevio.cospace.module.CoSpaceMember
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity
import com.obnevio.everconnection.R
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import com.obnevio.login.LoginUtils
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.share.bean.ShareBusBean
import com.obnevio.share.presenter.IShareNotePresenter
import com.obnevio.share.presenter.ShareNotePresenter

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.json.JSONException
import org.json.JSONObject

/**
 * Share dialog for one note: public share channels, export to PDF, text or voice, and publishing
 * to the homepage. The newest instance is kept in mShareNoteDialog, which the companion helpers
 * and their network callbacks read instead of `this`.
 */
class ShareNoteDialog(activity: Activity, private val mNoteGuid: String, private val mNoteStoreUrl: String?, private val mIsBusiness: Boolean, private val type: ShareType = ShareType.ALL, private val mIsLinked: Boolean) : ShareBaseDialog(activity), View.OnClickListener, IShareNoteDialog {

    /**
     * Created in onCreate. Every channel branch in onClick dereferences it with !!, so clicks
     * depend on onCreate having run first.
     */
    var iPresenter: IShareNotePresenter? = null

    init {
        // Stores the activity in the base class field that initView, the presenter and the Weibo
        // check read.
        mActivity = activity
    }

    override fun getNoteGuid(): String {
        return mNoteGuid
    }

    override fun isBusiness(): Boolean {
        return mIsBusiness
    }

    override fun getNoteStoreUrl(): String {
        // A null or empty store URL is returned as an empty string, so callers never get null.
        return if (TextUtils.isEmpty(mNoteStoreUrl)) "" else mNoteStoreUrl!!
    }

    override fun isLoadingShow(): Boolean {
        return super.isLoadingShow()
    }

    override fun loadingDismiss() {
        super.loadingDismiss()
    }

    override fun loadingShow() {
        super.loadingShow()
    }

    /**
     * The three export ids are always allowed. Every other id, including the close button, loads
     * the note's ENML from the account's files and passes only if the parser finds text or images
     * in it. On an empty note, a tap on any share channel therefore ends in a toast and a
     * dismissal in onClick.
     */
    fun checkNoteIsHaveWordsAndImgs(onClickID: Int): Boolean {
        return when (onClickID) {
            R.id.dialog_share_import_pdf,
            R.id.dialog_share_import_txt,
            R.id.dialog_share_import_voice -> true
            else -> {
                val enml = GetEnmlFromNoteGuid.getEnml(Global.accountManager().account.fileHelper, mNoteGuid, mIsLinked)
                EnmlParserHelper.isNoteHaveWordsAndImgs(enml)
            }
        }
    }

    /**
     * Sends the export request through LocalBroadcastManager, so only receivers registered in this
     * app process can get it. The dialog does no conversion itself and closes right after sending.
     */
    fun convertNoteToPDF() {
        val intent = Intent("com.obnevio.everconnection.action.NOTE_TO_PDF")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        dismiss()
    }

    /**
     * Same pattern as convertNoteToPDF, using the text action.
     */
    fun convertNoteToTxt() {
        val intent = Intent("com.obnevio.everconnection.action.NOTE_TO_TXT")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        dismiss()
    }

    /**
     * Same as the other exports, but it first records a tracking event with the note guid. The
     * action string must match the receiver's filter exactly.
     */
    fun convertNoteToVoice() {
        TranscribeTracker.trackWithNoteIdEvent("audionote", "share", "click_audio", mNoteGuid)
        val intent = Intent("com.obnevio.everconnection.action.NOTE_TO_voice")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        dismiss()
    }

    /**
     * Clearing the static reference before the base dismiss lets the ?. call in
     * checkIfHasPublished skip its refresh once the dialog is gone. It also leaves the field free
     * for the next showShareNoteDialog call.
     */
    override fun dismiss() {
        mShareNoteDialog = null
        super.dismiss()
    }

    /**
     * Hides each listed view that exists in the layout. A null array does nothing, and ids missing
     * from the layout are skipped. This is called after show, so the layout is already inflated.
     */
    fun hideViews(hideViewIds: IntArray?) {
        if (hideViewIds != null) {
            for (id in hideViewIds) {
                val view = findViewById<View>(id) ?: continue
                view.visibility = View.GONE
            }
        }
    }

    fun initView() {
        // Converts a fixed 65 dp width to pixels with rounding. At density 2.0, 65 * 2.0 + 0.5 =
        // 130.5, which truncates to 130 px. At density 1.5, 97.5 + 0.5 gives 98 px.
        val buttonWidth = (65 * mActivity!!.resources.displayMetrics.density + 0.5f).toInt()
        // viewIds and groups are paired by index: index 0 links the WeChat button to "wechat" and
        // index 6 links the stop button to "stop". The loop below reads indices 0 through 6.
        val viewIds = intArrayOf(R.id.dialog_share_wechat, R.id.dialog_share_moment, R.id.dialog_share_weibo, R.id.dialog_share_qq,
                R.id.dialog_share_qzone, R.id.dialog_share_link, R.id.dialog_share_stop)
        val groups = arrayOf("wechat", "wechatmoments", "weibo", "qq", "qzone", "copylink", "stop", "image", "report")

        // Share item visibility comes from the "shareItemsConfigNew" remote config; items missing there stay hidden.
        var json = JSONObject()
        // An empty config string or malformed JSON leaves json empty, which by the rule above
        // hides all seven buttons.
        val shareItems = ConfigurationManager.getInstance().getConfig("shareItemsConfigNew", "")
        if (!TextUtils.isEmpty(shareItems)) {
            try {
                json = JSONObject(shareItems)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // Visits indices 0 to 6. next is computed first, and the loop stops after handling index 6
        // because next would be 7. A button missing from the layout or lacking layout params is
        // skipped entirely and gets no click listener.
        run {
            var i = 0
            while (true) {
                val next = i + 1
                val button: TextView? = findViewById(viewIds[i])
                if (button != null && button.layoutParams != null) {
                    button.layoutParams.width = buttonWidth
                    button.setOnClickListener(this)
                    if (json.has(groups[i])) {
                        try {
                            // Example: with {"wechat":true,"qq":false}, the WeChat button is shown
                            // and the QQ button is hidden. A value that cannot be read as a
                            // boolean throws and also hides its button.
                            button.visibility = if (json.getBoolean(groups[i])) View.VISIBLE else View.GONE
                        } catch (e: Exception) {
                            button.visibility = View.GONE
                        }
                    } else {
                        button.visibility = View.GONE
                    }
                }

                if (next > 6) break
                i = next
            }
        }

        // The remaining entries only get the dialog as their click listener. Their visibility
        // comes from the layout, onCreate or refreshPublishState.
        val dismissView = findViewById<View>(R.id.dialog_share_dismiss)
        if (dismissView != null) {
            dismissView.setOnClickListener(this)
        }

        val homepageLayout = findViewById<View>(R.id.share_to_homepage_layout)
        if (homepageLayout != null) {
            homepageLayout.setOnClickListener(this)
        }

        val decorTxt = findViewById<View>(R.id.publish_note_decor_txt)
        if (decorTxt != null) {
            decorTxt.setOnClickListener(this)
        }

        val importPdf = findViewById<View>(R.id.dialog_share_import_pdf)
        if (importPdf != null) {
            importPdf.setOnClickListener(this)
        }

        val importTxt = findViewById<View>(R.id.dialog_share_import_txt)
        if (importTxt != null) {
            importTxt.setOnClickListener(this)
        }

        val importVoice = findViewById<View>(R.id.dialog_share_import_voice)
        if (importVoice != null) {
            importVoice.setOnClickListener(this)
        }
        val dismissView1 = findViewById<View>(R.id.dialog_share_dismiss)
        if (dismissView1 != null) {
            dismissView1.setOnClickListener(this)
        }
    }

    /**
     * The content check runs first, so on a note with no text or images every tap except the three
     * exports ends in a toast and dismissal. For WeChat and QQ the share starts only when the
     * presenter's install check passes, but the tracking event is sent either way.
     */
    override fun onClick(v: View) {
        if (!checkNoteIsHaveWordsAndImgs(v.id)) {
            ToastUtils.showToast(R.string.toast_no_content_share)
            dismiss()
            return
        }
        when (v.id) {
            R.id.dialog_share_wechat -> {
                if (iPresenter!!.isInstallWeChat()) {
                    iPresenter!!.initShareForPublicData(ShareChannels.WECHAT)
                }
                TranscribeTracker.trackWithNoteIdEvent("audionote", "share", "click_wechat", mNoteGuid)
            }
            R.id.dialog_share_moment -> {
                if (iPresenter!!.isInstallWeChat()) {
                    iPresenter!!.initShareForPublicData(ShareChannels.MOMENTS)
                }
                TranscribeTracker.trackWithNoteIdEvent("audionote", "share", "click_moments", mNoteGuid)
            }
            R.id.dialog_share_weibo -> {
                // Weibo installation is checked here through the Weibo SDK rather than the
                // presenter, and a missing app gets its own toast.
                if (WbSdk.isWbInstall(mActivity)) {
                    iPresenter!!.initShareForPublicData(ShareChannels.WEIBO)
                } else {
                    ToastUtils.showToast(R.string.weibo_not_installed)
                }
                TranscribeTracker.trackWithNoteIdEvent("audionote", "share", "click_weibo", mNoteGuid)
            }
            R.id.dialog_share_qq -> {
                if (iPresenter!!.isInstallQQ()) {
                    iPresenter!!.initShareForPublicData(ShareChannels.QQ)
                }
                TranscribeTracker.trackWithNoteIdEvent("audionote", "share", "click_qq", mNoteGuid)
            }
            R.id.dialog_share_qzone -> {
                if (iPresenter!!.isInstallQQ()) {
                    iPresenter!!.initShareForPublicData(ShareChannels.QZONE)
                }
                TranscribeTracker.trackWithNoteIdEvent("audionote", "share", "click_qzone", mNoteGuid)
            }
            R.id.dialog_share_link -> {
                // A null channel is passed when copying the link.
                iPresenter!!.initShareForPublicData(null)
                TranscribeTracker.trackWithNoteIdEvent("audionote", "share", "click_copy_link", mNoteGuid)
            }
            R.id.dialog_share_stop -> {
                iPresenter!!.stopPublicSharing()
                TranscribeTracker.trackWithNoteIdEvent("audionote", "share", "click_stop_sharing", mNoteGuid)
            }
            R.id.dialog_share_dismiss -> dismiss()
            R.id.dialog_share_import_pdf -> convertNoteToPDF()
            R.id.dialog_share_import_txt -> convertNoteToTxt()
            R.id.dialog_share_import_voice -> convertNoteToVoice()
            // Opens the note preview page for publishing and closes this dialog.
            R.id.share_to_homepage_layout -> {
                context.startActivity(PreviewNoteWebActivity.createPreviewNoteIntent(context, mNoteGuid))
                dismiss()
            }
            // Unpublishing asks for confirmation first. The confirm label is bound to the negative
            // button and cancel to the positive one.
            R.id.publish_note_decor_txt -> ENAlertDialogBuilder(v.context).setMessage(R.string.unpublish_confirm_dialog_title).setNegativeButton(R.string.confirm) { _, _ ->
                var authToken = ""
                try {
                    // If the account info cannot be read, the token stays empty and the request is
                    // still sent.
                    authToken = Global.accountManager().account.info().authToken ?: ""
                } catch (e: Exception) {
                }

                // POSTs the note guid to the unpublish endpoint under the account's service URL.
                HttpRequest.getInstance().post()
                        .header("auth", authToken)
                        .param("noteGuid", mNoteGuid)
                        .url(Global.accountManager().account.info().serviceUrl + "/third/discovery/client/restful/public/blog-note/unpublish")
                        .enqueue(object : HttpRequestResponse() {
                            override fun onFailure(statusCode: Int, error: String?) {

                            }

                            // On success the entry switches back to publish mode before the dialog
                            // closes. This refreshPublishState call runs on this instance, not on
                            // the static one.
                            override fun onSuccess(statusCode: Int, response: String?) {
                                ToastUtils.showToast(R.string.unpublish_suc_toast)
                                refreshPublishState(false)
                                dismiss()
                            }
                        })
            }.setPositiveButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }.create().show()
        }
    }

    /**
     * Order matters: the content view must be set before initView can find the buttons, and the
     * presenter must exist before any click reaches onClick. Registering with RxBus lets
     * shareBusEvent close the dialog when a share completes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share_note)
        iPresenter = ShareNotePresenter(mActivity, this)
        initView()
        RxBus.getInstance().register(this)
        TranscribeTracker.trackWithNoteIdEvent("audionote", "share", "click", mNoteGuid)

        // ALL shows both the homepage entry and its title. SINGLE_NOTE hides both and shows the
        // close button. SHITANG shows the entry without the title. An entry hidden here stays
        // hidden later, because setShareViewVisibility checks its current visibility.
        when (type) {
            ShareType.ALL -> {
                val shareToHomePageLayout = findViewById<View>(R.id.share_to_homepage_layout)
                if (shareToHomePageLayout != null) {
                    shareToHomePageLayout.visibility = View.VISIBLE
                }
                val shareIconTitle = findViewById<View>(R.id.share_icon_title)
                if (shareIconTitle != null) {
                    shareIconTitle.visibility = View.VISIBLE
                }
            }

            ShareType.SINGLE_NOTE -> {
                val shareToHomePageLayout = findViewById<View>(R.id.share_to_homepage_layout)
                if (shareToHomePageLayout != null) {
                    shareToHomePageLayout.visibility = View.GONE
                }
                val shareIconTitle = findViewById<View>(R.id.share_icon_title)
                if (shareIconTitle != null) {
                    shareIconTitle.visibility = View.GONE
                }
                val closeBtn = findViewById<View>(R.id.dialog_share_dismiss)
                if (closeBtn != null) {
                    closeBtn.visibility = View.VISIBLE
                }
            }

            ShareType.SHITANG -> {
                val shareToHomePageLayout = findViewById<View>(R.id.share_to_homepage_layout)
                if (shareToHomePageLayout != null) {
                    shareToHomePageLayout.visibility = View.VISIBLE
                }

                val shareIconTitle = findViewById<View>(R.id.share_icon_title)
                if (shareIconTitle != null) {
                    shareIconTitle.visibility = View.GONE
                }
            }

            else -> {
            }
        }
    }

    @RxBusSubscribe
    @Keep
    fun shareBusEvent(bean: ShareBusBean) {
        if (bean.isShareSuccess) {
            dismiss()
        }
    }

    /**
     * When published, the homepage entry loses its click listener and the unpublish text is shown.
     * When not published, the listener and the publish prompt come back. Views are read from this
     * dialog.
     */
    fun refreshPublishState(isExists: Boolean) {
        if (isExists) {
            findViewById<View>(R.id.share_to_homepage_layout)!!.setOnClickListener(null)
        } else {
            findViewById<View>(R.id.share_to_homepage_layout)!!.setOnClickListener(this)
        }
        val publishNotesLogo = findViewById<ImageView>(R.id.publish_notes_logo)
        val publishNotesDesc = findViewById<TextView>(R.id.publish_notes_desc)
        val publishNoteDecor = findViewById<ImageView>(R.id.publish_note_decor)
        val publishNoteDecorTxt = findViewById<TextView>(R.id.publish_note_decor_txt)

        // The logo and description are made visible in both states; only the decor image and the
        // unpublish text trade places.
        publishNotesLogo!!.visibility = View.VISIBLE
        publishNotesDesc!!.visibility = View.VISIBLE

        if (isExists) {
            publishNotesLogo.setImageResource(R.drawable.unpublish_notes_logo)
            publishNotesDesc.setText(R.string.publish_note_has_been_published)
            publishNoteDecor!!.visibility = View.GONE
            publishNoteDecorTxt!!.visibility = View.VISIBLE
        } else {
            publishNotesLogo.setImageResource(R.drawable.publish_notes_logo)
            publishNotesDesc.setText(R.string.publish_note_to_homepage)
            publishNoteDecor!!.visibility = View.VISIBLE
            publishNoteDecorTxt!!.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Holds the newest dialog so that static helpers and async callbacks can reach it. It is
         * set only in showShareNoteDialog and cleared in dismiss.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var mShareNoteDialog: ShareNoteDialog? = null

        /**
         * Reads the token first, falling back to empty, and returns before any request if guid is
         * null. It starts a spinner on the showing dialog and asks the server whether the note is
         * published. On a parseable reply it stops the spinner and updates the dialog.
         */
        fun checkIfHasPublished(guid: String?) {

            var authToken = ""
            try {
                authToken = Global.accountManager().account.info().authToken ?: ""
            } catch (e: Exception) {
            }

            if (guid == null) {
                return
            }

            var loadingView: ImageView? = null
            if (mShareNoteDialog != null && mShareNoteDialog!!.isShowing) {
                loadingView = mShareNoteDialog!!.findViewById(R.id.everhub_state_loading)
                // The pivot coordinates are absolute pixels, so the icon spins around the point 12
                // dp right of and 12 dp below its top-left corner. It makes one turn every 300 ms
                // and repeats until cleared.
                val rotateAnimation = RotateAnimation(0f, 360f, DpUtil.dip2px(loadingView!!.context, 12f) * 1f, DpUtil.dip2px(loadingView.context, 12f) * 1f)
                rotateAnimation.duration = 300
                rotateAnimation.repeatCount = RotateAnimation.INFINITE
                loadingView.startAnimation(rotateAnimation)
            }

            HttpRequest.getInstance().get()
                    .header("auth", authToken)
                    .param("noteGuid", guid)
                    .url(Global.accountManager().account.info().serviceUrl + "/third/discovery/client/restful/public/blog-note/exists")
                    .enqueue(object : HttpRequestResponse() {
                        override fun onFailure(statusCode: Int, error: String?) {
                        }

                        override fun onSuccess(statusCode: Int, response: String?) {
                            // A reply that is not valid JSON is logged and ignored, which leaves
                            // the spinner running.
                            val j: JSONObject? = try {
                                JSONObject(response)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                null
                            }

                            if (j == null) {
                                return
                            }
                            // A missing "exists" field reads as false, so the entry shows the
                            // publish prompt.
                            val isExists = j.optBoolean("exists")
                            loadingView!!.clearAnimation()
                            loadingView!!.visibility = View.GONE
                            // The ?. call skips the refresh if the dialog was dismissed in the
                            // meantime.
                            mShareNoteDialog?.refreshPublishState(isExists)
                        }
                    })
        }

        /**
         * Without a bound mobile number, the user is sent to the bind page and no dialog is built.
         * Otherwise the dialog is created, stored statically and shown, which runs onCreate,
         * before the requested views are hidden. Errors while building or showing are only logged.
         */
        fun showShareNoteDialog(activity: Activity, guid: String, noteStoreUrl: String?,
                                isBusiness: Boolean, hideViewIds: IntArray?,
                                isNoteNeverShared: Boolean, type: ShareType, isLinked: Boolean) {
            try {
                if (TextUtils.isEmpty(Global.accountManager().account.info().userMobile)) {
                    LoginUtils.startBindMobileWebActivity(activity)
                    return
                }
                mShareNoteDialog = ShareNoteDialog(activity, guid, noteStoreUrl, isBusiness, type, isLinked)
                mShareNoteDialog!!.show()
                mShareNoteDialog!!.hideViews(hideViewIds)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A note never shared is looked up in the shared-space tables. No space id means the
            // homepage entry may stay, and a space with more than one member hides it; for
            // example, two members make members.size > 1 true, so the entry is hidden. A note
            // shared before is passed alwaysHide true and always loses the entry.
            if (isNoteNeverShared) {
                CoSpaceNoteHelper().getSpaceNoteInfo(guid)
                        .subscribe(object : Observer<Pair<String, String>> {
                            override fun onSubscribe(d: Disposable) {
                            }

                            override fun onNext(pair: Pair<String, String>) {
                                if (TextUtils.isEmpty(pair.first)) {
                                    setShareViewVisibility(guid, false)
                                } else {
                                    CoSpaceMemberHelper().listMemberBySpaceId(pair.first).subscribe(object : Observer<List<CoSpaceMember>> {
                                        override fun onSubscribe(d: Disposable) {
                                        }

                                        override fun onNext(members: List<CoSpaceMember>) {
                                            setShareViewVisibility(guid, members.size > 1)
                                        }

                                        override fun onError(e: Throwable) {
                                        }

                                        override fun onComplete() {
                                        }
                                    })
                                }
                            }

                            override fun onError(e: Throwable) {
                            }

                            override fun onComplete() {
                            }
                        })
            } else {
                setShareViewVisibility(guid, true)
            }
        }

        /**
         * Overload that hides no views.
         */
        fun showShareNoteDialog(activity: Activity, guid: String, noteStoreUrl: String?,
                                isBusiness: Boolean, isNoteNeverShared: Boolean, type: ShareType, isLinked: Boolean) {
            showShareNoteDialog(activity, guid, noteStoreUrl, isBusiness, null, isNoteNeverShared, type, isLinked)
        }

        /**
         * The entry is hidden when alwaysHide is set, when remote config
         * "discovery_homepage_visible" is false, or when onCreate already hid it for the dialog's
         * type. Only when none of these applies is the published state queried. It reads the
         * static dialog, so it must run after showShareNoteDialog has stored one.
         */
        fun setShareViewVisibility(guid: String, alwaysHide: Boolean) {
            if (alwaysHide || !ConfigurationManager.getInstance().getConfig("discovery_homepage_visible", false) || mShareNoteDialog!!.findViewById<View>(R.id.share_to_homepage_layout)!!.visibility != View.VISIBLE) {
                mShareNoteDialog!!.findViewById<View>(R.id.share_to_homepage_layout)!!.visibility = View.GONE
            } else {
                checkIfHasPublished(guid)
            }
        }

        /**
         * Closes the current dialog if one is showing, which also clears the static reference
         * through dismiss. Exceptions are only logged.
         */
        fun resetShareNoteDialogUI() {
            try {
                if (mShareNoteDialog != null && mShareNoteDialog!!.isShowing) {
                    mShareNoteDialog!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
