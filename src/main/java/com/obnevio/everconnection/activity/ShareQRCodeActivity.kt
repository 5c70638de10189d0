/*
 * Shows a profile as a shareable card with a QR code and builds the share content for whichever
 * channel the user picks. onCreate reads the profile and color theme from intent extras as JSON
 * and fills both the full card and a smaller mini-program card. It then posts the profile id to
 * the shareProfile endpoint. The OkHttp callback records whether sharing is enabled and stores the
 * target URL, then hops to the main thread to draw the QR bitmap. When a channel is tapped, the
 * share block explains any block with a dialog, then screenshots a card into mShareInfo, so the QR
 * image is set again before every capture.
 */
package com.obnevio.everconnection.activity

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.Evernote
import com.evernote.client.tracker.GATracker
import com.evernote.share.channels.ShareChannels
import com.evernote.share.model.ShareInfo
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.Utils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.obnevio.discoveryinxiang.util.EverHubUtil
import com.obnevio.everconnection.R
import com.obnevio.everconnection.diaglog.AuditFailDialog
import com.obnevio.everconnection.flutter.FlutterPage
import com.obnevio.everconnection.profile.ColorTheme
import com.obnevio.everconnection.profile.Gender
import com.obnevio.everconnection.profile.Profile
import com.obnevio.everconnection.profile.ResponseCode
import com.obnevio.everconnection.profile.ShareProfileResponse
import com.obnevio.everconnection.util.BaseHelper
import com.obnevio.everconnection.util.ParseColorUtil
import com.obnevio.everconnection.widget.EverShareView
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

class ShareQRCodeActivity : EvernoteActivity(), View.OnClickListener{

    val TAG = "ShareQRCodeActivity"

    /**
     * Stays null when the extra is missing or fails to parse; initUI then skips every
     * profile-dependent view.
     */
    var mProfile: Profile? = null
    var mColorTheme: ColorTheme? = null
    val mHandler = Handler(Looper.getMainLooper())
    var mShareBitmap: Bitmap? = null
    var mMiniShareBitmap: Bitmap? = null
    /**
     * Read from an intent extra; it only chooses between the two share titles in initData.
     */
    var isMine = false
    /**
     * One instance, changed by initData, by the network response and by addShareInfo on every tap,
     * and handed back to the share view each time, so fields set for one channel stay set for the
     * next.
     */
    val mShareInfo: ShareInfo = ShareInfo()
    var mAuditDialog: AuditFailDialog? = null
    /**
     * Keeps requestQRUrl from starting a second request while one is in flight; both callbacks
     * clear it.
     */
    var mIsLoading = false
    /**
     * Last code from the server, 0 until a parsed response arrives; the share block compares it
     * with ResponseCode values to pick a dialog.
     */
    var mShareCode = 0
    /**
     * True only when a parsed response carries ResponseCode.SUCCESS; it stays false before any
     * response and after a failure.
     */
    var mShareEnable = false
    /**
     * Null until setQRData runs, so a capture taken earlier shows an empty QR image view.
     */
    var mQrCodeBitmap: Bitmap? = null

    /**
     * 128 * 1024 = 131072 bytes, passed to Utils.getBitmapByteArray as the cap for thumbData.
     */
    companion object {
        // 分享缩略图的大小上限（128K）
        const val MAX_IMG_SIZE = 128 * 1024.toInt()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_share_qr_code)
        // initData must run first: initUI reads mProfile and mColorTheme, and requestQRUrl reads
        // the profile id.
        initData()
        initUI()
        requestQRUrl()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the transparent bars are applied again each time the screen
        // returns to the foreground.
        hideStatusBar()
    }

    fun initData() {
        val data = intent.getStringExtra("extra_data_profile")
        val colorTheme = intent.getStringExtra("extra_data_color_theme")
        // Any exception is printed and ends the block, so a profile that fails to parse also
        // leaves the color theme and the share texts unset.
        try {
            isMine = intent.getBooleanExtra("extra_data_is_mine", false)
            mProfile = Gson().fromJson(data, Profile::class.java)
            mColorTheme = Gson().fromJson(colorTheme, ColorTheme::class.java)
            if (isMine){
                mShareInfo.title = "这是我的名片，望惠存"
            }else{
                mShareInfo.title = mProfile?.name + "的电子名片，推荐给你"
            }
            // Company and job title joined by one space, e.g. company "Acme" and title "CTO" give
            // "Acme CTO".
            mShareInfo.summary = mProfile?.company + " " + mProfile?.title
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initUI(){
        refreshGradientColor()
        val profile = mProfile
        if (profile != null){
            findViewById<TextView>(R.id.share_qr_code_nick_name).text = profile.name
            findViewById<TextView>(R.id.share_qr_code_job_title).text = profile.title
            findViewById<TextView>(R.id.share_qr_code_company).text = profile.company
            val genderType = profile.gender
            // NOT_SET and MALE both show the male icon; any other value keeps the image from the
            // layout.
            if (genderType == Gender.NOT_SET.value || genderType == Gender.MALE.value){
                findViewById<ImageView>(R.id.share_qr_code_gender).setImageResource(R.drawable.yx_connection_male)
            }else if (genderType == Gender.FEMALE.value){
                findViewById<ImageView>(R.id.share_qr_code_gender).setImageResource(R.drawable.yx_connection_female)
            }
            // Without an avatar URL, both cards draw the first character of the name in the theme
            // colors.
            if (TextUtils.isEmpty(profile.avatar)) {
                findViewById<AvatarImageView>(R.id.share_qr_code_avatar).setNameImage(profile.name[0].toString(), mColorTheme)
                findViewById<AvatarImageView>(R.id.mini_share_qr_code_avatar).setNameImage(profile.name[0].toString(), mColorTheme)
            } else {
                findViewById<AvatarImageView>(R.id.share_qr_code_avatar).setUrl(profile.avatar)
                findViewById<AvatarImageView>(R.id.mini_share_qr_code_avatar).setUrl(profile.avatar)
            }
            // The mini card mirrors the main card; it is what gets captured for the WeChat share.
            findViewById<TextView>(R.id.mini_share_name).text = profile.name
            findViewById<TextView>(R.id.mini_share_title).text = profile.title
            findViewById<TextView>(R.id.mini_share_company).text = profile.company
        }

        // Runs on each channel tap; the last expression, mShareInfo, is the lambda's result.
        findViewById<EverShareView>(R.id.share_qr_code_scroll_share)
                .setShareBlock { shareChannels: ShareChannels, actions: String, to: String ->
                    run {
                        findViewById<EverShareView>(R.id.share_qr_code_scroll_share).shareEnable = mShareEnable
                        if (!mShareEnable){
                            // AUDITFAIL and SELFAUDITFAIL open the bottom audit dialog,
                            // SELFAUDITING shows an under-review alert, and any other code shows
                            // the sharing-closed alert.
                            if (mShareCode == ResponseCode.AUDITFAIL || mShareCode == ResponseCode.SELFAUDITFAIL){
                                showAuditDialog()
                            }else{
                                if (mShareCode == ResponseCode.SELFAUDITING){
                                    AlertDialog.Builder(this)
                                        .setMessage("当前帐号资料正在审核中，请稍后再试。")
                                        .setPositiveButton(
                                            "确定",
                                            null
                                        )
                                        .create()
                                        .show()
                                }else{
                                    AlertDialog.Builder(this)
                                        .setMessage("当前名片已关闭分享")
                                        .setPositiveButton(
                                            "确定",
                                            null
                                        )
                                        .create()
                                        .show()
                                }
                            }
                        }
                        // The event is tracked and the share info is built even when sharing is
                        // disabled.
                        GATracker.trackEvent("sharepage", actions, "")
                        addShareInfo(shareChannels)
                        mShareInfo
                    }
                }

        // Setting the QR image before capturing makes sure the saved picture includes it; the
        // result is null if the content view is not found.
        findViewById<EverShareView>(R.id.share_qr_code_scroll_share)
            .addSaveAlbumChannel("title") {
                setQrInfo()
                captureView()
                mShareBitmap
            }

        findViewById<EverShareView>(R.id.share_qr_code_scroll_share)
            .setAlbumBlock {
                GATracker.trackEvent("sharepage", "click_photo", "")
            }
        findViewById<ImageView>(R.id.share_qr_code_close).setOnClickListener(this)
        findViewById<TextView>(R.id.share_qr_code_cancel).setOnClickListener(this)
    }

    /**
     * Without a theme the layout's own background is kept.
     */
    fun refreshGradientColor() {
        val colorTheme = mColorTheme
        if (colorTheme == null) {
            return
        }
        val background: GradientDrawable = findViewById<RelativeLayout>(R.id.share_qr_code_user_info).background as GradientDrawable
        background.setColors(
            intArrayOf(
                ParseColorUtil.parseColor(colorTheme.bgGradientStartColor),
                ParseColorUtil.parseColor(colorTheme.bgGradientEndColor)
            )
        )
        // The same GradientDrawable is given to both cards, so they share one drawable and its
        // colors.
        findViewById<RelativeLayout>(R.id.share_qr_code_user_info).background = background
        findViewById<ConstraintLayout>(R.id.mini_share_qr_code_user_info).background = background
    }

    fun requestQRUrl() {
        if (mIsLoading) {
            return
        }
        mIsLoading = true
        val params = JSONObject()
        // Without a profile the request body is just an empty JSON object.
        mProfile?.let {
            params.put("profileId", it.id)
        }
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            params.toString()
        )
        val baseHelper = BaseHelper()
        // The auth token header and base URL both come from the same BaseHelper instance.
        val request = Request.Builder().addHeader("auth", baseHelper.authToken)
            .url(baseHelper.serverUrl + "/third/everconnection/restful/v1/shareProfile")
            .post(body).build()
        baseHelper.okHttpClient.newCall(request).enqueue(object : Callback {
            // A failed call leaves mShareEnable false and no QR code, so every share tap shows a
            // blocking dialog.
            override fun onFailure(call: Call, e: IOException) {
                mIsLoading = false
                e.printStackTrace()
            }

            // OkHttp runs this on a worker thread, so view work below is posted to the main
            // looper.
            override fun onResponse(call: Call, response: Response) {
                mIsLoading = false
                if (response.body() == null) {
                    return
                }
                val body = response.body()
                // string() reads the whole body; an empty body ends handling with the flags
                // unchanged.
                val value = body?.string()
                if (value == null || value.isEmpty()) {
                    return
                }
                val shareProfileResponse: ShareProfileResponse? = try {
                    Gson().fromJson(value, ShareProfileResponse::class.java)
                } catch (e: JsonParseException) {
                    e.printStackTrace()
                    null
                }
                // A body that fails to parse gives null here, which counts as not enabled.
                mShareEnable = shareProfileResponse?.code == ResponseCode.SUCCESS
                try {
                    mShareCode = shareProfileResponse!!.code
                }catch (e:Exception){

                }
                // The code is recorded before this check; a null response stops here and leaves
                // targetUrl unset.
                if (shareProfileResponse == null) {
                    return
                }
                mShareInfo.targetUrl =
                    shareProfileResponse!!.url
                // Views may only be touched on the main thread, hence the post through the
                // main-looper handler.
                mHandler.post { setQRData() }
            }
        })
    }

    fun setQRData() {
        // Encodes targetUrl as a 94 dp square, converted to pixels, in black on white.
        mQrCodeBitmap = Utils.createQRCodeBitmap(
            mShareInfo.targetUrl, Utils.convertToPx(94F), Utils.convertToPx(94f), null, null, "0",
            resources.getColor(R.color.black), resources.getColor(R.color.yxcommon_day_ffffff)
        )
        setQrInfo()
    }

    fun setQrInfo(){
        // The safe call skips the update when the view is not in the layout.
        findViewById<ImageView>(R.id.share_qr_code_qrcode_img)?.setImageBitmap(mQrCodeBitmap)
    }

    fun captureView(){
        // Null when the content view is not found, in which case no image is attached to the
        // share.
        mShareBitmap = findViewById<ConstraintLayout>(R.id.constraint_share_content)?.let {
            EverHubUtil.getCaptureBitmap(it)
        }
    }

    fun captureMiniView(){
        mMiniShareBitmap = findViewById<RelativeLayout>(R.id.content_mini_program_group)?.let {
            EverHubUtil.getCaptureBitmap(it)
        }
    }

    fun addShareInfo(channel: ShareChannels){
        setQrInfo()
        when (channel) {
            // WeChat shares a mini-program card: its thumbnail is the captured mini card and its
            // path carries the profile id, e.g. id 42 gives "...profileDetails?profileid=42".
            ShareChannels.WECHAT->{
                captureMiniView()
                mShareInfo.setMsgTypeToCommon()
                //分享小程序
                mShareInfo.wxMiniAppType = 0
                mShareInfo.enableDisplayMiniAppOnWxMsg()
                mShareInfo.wxMiniAppId = "YOUR_WX_MINI_APP_ID"
                mShareInfo.wxMiniAppPath = "/pages/profileDetails/profileDetails?profileid=" + mProfile!!.id
                // 0: 正式版，2: 体验版
                if (Evernote.isPublicBuild()) {
                    mShareInfo.wxMiniAppType = 0
                } else {
                    mShareInfo.wxMiniAppType = 2
                }
                val miniShareBitmap = mMiniShareBitmap
                if (miniShareBitmap != null) {
                    mShareInfo.setBmp(miniShareBitmap)
                    mShareInfo.thumbData =
                        Utils.getBitmapByteArray(miniShareBitmap, MAX_IMG_SIZE)
                }
            }
            // QQ only switches the message type; it relies on the title, summary and target URL
            // already set.
            ShareChannels.QQ -> {
                mShareInfo.setMsgTypeToCommon()
            }
            ShareChannels.WEIBO ->{
                mShareInfo.setFromEverconnCode()
                // The URL is appended right after the title with no separator.
                mShareInfo.weiboDescription = mShareInfo.title + mShareInfo.targetUrl
            }
            else -> {
                captureView()
                mShareInfo.setMsgTypeToImg()
                val shareBitmap = mShareBitmap
                if (shareBitmap != null) {
                    //设置分享图及其缩略图
                    mShareInfo.setBmp(shareBitmap)
                    mShareInfo.thumbData =
                        Utils.getBitmapByteArray(shareBitmap, MAX_IMG_SIZE)
                }
            }
        }
    }

    fun showAuditDialog(){
        // The dialog is built and configured once, then reused; the isShowing check keeps a second
        // tap from showing it again.
        if (mAuditDialog == null){
            val dialog = AuditFailDialog(
                this,
                R.style.Dialog_ExitAuth
            )
            mAuditDialog = dialog
            dialog.setAuditCallback(object : AuditFailDialog.AuditFailCallback{
                override fun editProfile() {
                    // Opens the Flutter edit-profile page for this profile.
                    startActivity(FlutterPage.getLaunchEditProfileIntent(this@ShareQRCodeActivity, mProfile!!.id))
                }
            })
            val dialogWindow: Window = dialog.window!!
            val lp: WindowManager.LayoutParams = dialogWindow.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // The dialog spans the full width and sits at the bottom of the screen.
            lp.gravity = Gravity.BOTTOM
            dialogWindow.attributes = lp
        }
        if (!mAuditDialog!!.isShowing){
            mAuditDialog?.show()
        }
    }

    fun hideStatusBar() {
        // Clearing the translucent flag and drawing the bar backgrounds lets the transparent
        // status bar color take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // 状态栏透明化
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(android.R.color.transparent)
        val decorView: View = window.decorView
        // LAYOUT_FULLSCREEN lets content draw under the status bar; from API 26 on, the light
        // navigation bar flag is added as well.
        decorView.systemUiVisibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        // 底部虚拟导航栏透明化
        window.navigationBarColor = resources.getColor(android.R.color.transparent)
    }

    override fun onClick(event: View?) {
        // Both the close icon and the cancel text simply finish the activity.
        when(event?.id){
            R.id.share_qr_code_cancel->{
                finish()
            }
            R.id.share_qr_code_close->{
                finish()
            }
        }
    }

}
