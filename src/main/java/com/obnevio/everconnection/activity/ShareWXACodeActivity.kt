/*
 * Shows either the user's own card or a contact's card on a themed gradient background and lets
 * the user share it through EverShareView. onCreate parses the JSON extras, fills the card views,
 * then starts two asynchronous OkHttp requests. One request stores a share URL in mShareInfo; the
 * other stores a Base64 mini-program code in mShareInfo and decodes it into mMiniProgrammerBitmap.
 * For the moments and chat channels, a share waits for that bitmap, and the code callback
 * completes any pending share on the UI thread; each share captures the card layout as an image
 * payload.
 */
package com.obnevio.everconnection.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.evernote.client.tracker.GATracker
import com.evernote.share.channels.ShareChannels
import com.evernote.share.model.ShareInfo
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.helper.Utils
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.google.api.client.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.obnevio.discoveryinxiang.util.EverHubUtil
import com.obnevio.everconnection.profile.ColorTheme
import com.obnevio.everconnection.profile.Contact
import com.obnevio.everconnection.profile.ContactAddress
import com.obnevio.everconnection.profile.Profile
import com.obnevio.everconnection.profile.ShareProfileResponse
import com.obnevio.everconnection.profile.SocialAccount
import com.obnevio.everconnection.profile.ThirdPartyPlatform
import com.obnevio.everconnection.util.BaseHelper
import com.obnevio.everconnection.util.ParseColorUtil
import com.obnevio.everconnection.widget.EverShareView
import com.obnevio.everconnection.R

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * Both close buttons route through onClick, which just finishes the activity.
 */
class ShareWXACodeActivity : EvernoteActivity(), View.OnClickListener {

    /**
     * Filled only when isMine is true; initUI and requestQRUrl then read from it.
     */
    private var profile: Profile? = null
    /**
     * Filled only when isMine is false; the same extra is parsed as a Contact instead of a
     * Profile.
     */
    private var contact: Contact? = null
    private var isMine: Boolean = false
    private var colorTheme: ColorTheme? = null
    /**
     * One payload object shared by both network callbacks and addShareInfo, and returned by the
     * share block, so whichever writer runs last decides its message type.
     */
    private val mShareInfo: ShareInfo = ShareInfo()
    private var mBitmap: Bitmap? = null
    /**
     * Guards against a second URL request while one is in flight; each callback path resets it.
     */
    private var mIsLoading = false
    /**
     * Guards requestQRCode the same way; the failure, response and exception paths all clear it,
     * so a later share tap can retry.
     */
    private var mIsLoadingWxQr = false
    /**
     * Stays null until a code response decodes into an image; the share block treats non-null as
     * "code available".
     */
    private var mMiniProgrammerBitmap: Bitmap? = null
    /**
     * Channel whose share is on hold until the code arrives; the share block sets it and the code
     * callback consumes and clears it.
     */
    private var mWaitMiniProgrammerCodeShareChannel: ShareChannels? = null

    companion object {
        // isMine BooleanKey
        const val EXTRA_DATA_MINE = "extra_data_mine"
        // 主页/联系人详情页面主题色 StringKey
        const val EXTRA_DATA_COLOR_THEME = "extra_data_color_theme"
        // 主页/联系人详情页面 StringKey
        const val EXTRA_DATA_PROFILE = "extra_data_profile"

        /**
         * The profile and colorTheme arguments are JSON strings, later parsed with Gson into
         * Profile or Contact and ColorTheme.
         */
        @JvmStatic
        fun start(
            context: Context, profile: String, colorTheme: String,
            isMine: Boolean
        ) {
            val intent = Intent(context, ShareWXACodeActivity::class.java)
            intent.putExtra(EXTRA_DATA_PROFILE, profile)
            intent.putExtra(EXTRA_DATA_COLOR_THEME, colorTheme)
            intent.putExtra(EXTRA_DATA_MINE, isMine)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData must run before initUI, because initUI and both requests read the parsed
        // profile, contact, isMine and colorTheme.
        setContentView(R.layout.activity_main_share_wxa_code)
        initData()
        initUI()
        // Both requests are started right away, so the URL and the code are usually ready before
        // the user picks a channel.
        requestQRUrl()
        requestQRCode()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, so the transparent system bars return after the activity
        // comes back to the front.
        hideStatusBar()
    }

    private fun initData() {
        isMine = intent.getBooleanExtra(EXTRA_DATA_MINE, false)

        // Which model this JSON is parsed into depends only on isMine.
        val profileJsonStr = intent.getStringExtra(EXTRA_DATA_PROFILE)
        if (isMine) {
            profile = Gson()
                .fromJson(profileJsonStr, Profile::class.java)
        } else {
            contact = Gson()
                .fromJson(profileJsonStr, Contact::class.java)
        }

        // Gson returns null for a null JSON string, so a missing theme extra leaves colorTheme
        // null and refreshGradientColor returns early.
        colorTheme = Gson()
            .fromJson(
                intent.getStringExtra(EXTRA_DATA_COLOR_THEME),
                ColorTheme::class.java
            )

        //初始化标题
        if (isMine) {
            // The title is set for the own card, or for a contact only when one was parsed;
            // otherwise it is left as ShareInfo's default.
            mShareInfo.title = "这是我的电子名片，点击查看"
        } else if (contact != null) {
            mShareInfo.title = "这是" + contact?.name + "的电子名片，点击查看"
        }

        Timber.i { "isMine = $isMine" }
        Timber.i { "profile = $profile" }
        Timber.i { "contact = $contact" }
        Timber.i { "colorTheme = $colorTheme" }
    }

    private fun initUI() {
        refreshGradientColor()

        if (isMine && null != profile) {
            findViewById<TextView>(R.id.share_wxa_code_nick_name).text = profile!!.name

            findViewById<TextView>(R.id.share_wxa_code_job_title).text = profile!!.title

            findViewById<TextView>(R.id.share_wxa_code_company).text = profile!!.company

            // Only the first phone number is shown.
            findViewById<TextView>(R.id.share_wxa_code_phone).text = profile!!.phone[0]

            if (!profile!!.email.isNullOrEmpty()) {
                findViewById<TextView>(R.id.share_wxa_code_email_tv).text =
                    profile!!.email[0]
            } else {
                findViewById<TextView>(R.id.share_wxa_code_email_tv)
                    .visibility = View.GONE
            }

            if (!profile!!.address.isNullOrEmpty()) {
                findViewById<TextView>(R.id.share_wxa_code_address).text =
                    profile!!.address[0].detail
            } else {
                findViewById<TextView>(R.id.share_wxa_code_address)
                    .visibility = View.GONE
            }

            // An empty account list leaves the WeChat view as laid out. A non-empty list without a
            // WeChat entry hides it; for example, a list holding only a non-WeChat platform goes
            // to the GONE branch.
            if (!profile!!.thirdPartyAccount.isNullOrEmpty()) {
                val weChatAccount =
                    profile!!.thirdPartyAccount.firstOrNull {
                        it.platform == ThirdPartyPlatform.WECHAT.value
                    }

                if (weChatAccount != null) {
                    findViewById<TextView>(R.id.share_wxa_code_weixin).text =
                        weChatAccount.account
                } else {
                    findViewById<TextView>(R.id.share_wxa_code_weixin)
                        .visibility = View.GONE
                }
            }

        } else if (!isMine && null != contact) {
            findViewById<TextView>(R.id.share_wxa_code_nick_name).text =
                contact!!.name

            findViewById<TextView>(R.id.share_wxa_code_job_title).text =
                contact!!.title

            findViewById<TextView>(R.id.share_wxa_code_company).text =
                contact!!.company

            findViewById<TextView>(R.id.share_wxa_code_phone).text =
                contact!!.phone[0]

            // The contact branch mirrors the profile branch; the first email and first address are
            // shown or their views are hidden.
            if (contact!!.email.isNotEmpty()) {
                findViewById<TextView>(R.id.share_wxa_code_email_tv)
                    .text = contact!!.email[0]
            } else {
                findViewById<TextView>(R.id.share_wxa_code_email_tv)
                    .visibility = View.GONE
            }

            if (contact!!.address.isNotEmpty()) {
                findViewById<TextView>(R.id.share_wxa_code_address)
                    .text = contact!!.address[0].detail
            } else {
                findViewById<TextView>(R.id.share_wxa_code_address)
                    .visibility = View.GONE
            }

            if (contact!!.thirdPartyAccount.isNotEmpty()) {
                val weChatAccount =
                    contact!!.thirdPartyAccount.firstOrNull {
                        it.platform == ThirdPartyPlatform.WECHAT.value
                    }

                if (weChatAccount != null) {
                    findViewById<TextView>(R.id.share_wxa_code_weixin)
                        .text = weChatAccount.account
                } else {
                    findViewById<TextView>(R.id.share_wxa_code_weixin)
                        .visibility = View.GONE
                }
            }
        }


        // The block returns mShareInfo to go ahead with a share or null to hold it. For example,
        // tapping the chat channel before the code has loaded records the channel, shows a wait
        // toast, re-requests the code and returns null.
        findViewById<EverShareView>(R.id.share_wxa_code_scroll_share).setShareBlock { chan, action, _ ->
            GATracker.trackEvent("discover", "homepage_detail", action)
            val hasQr: Boolean
            var isWxQrCode = false
            when (chan) {
                ShareChannels.MOMENTS, ShareChannels.WECHAT -> {
                    // Only the moments and chat channels need the mini-program code; they also
                    // record the channel in case the code has not arrived.
                    hasQr = mMiniProgrammerBitmap != null
                    //如果没有QR，先等到有QR的时候再触发回调
                    mWaitMiniProgrammerCodeShareChannel = chan
                    isWxQrCode = true
                }
                else -> {
                    //其他渠道不添加小程序码
                    mWaitMiniProgrammerCodeShareChannel = null
                    hasQr = true
                }
            }
            if (!hasQr) {
                ToastUtils.showToast(R.string.please_wait)
                // requestQRCode returns at once if a request is already running, so repeated taps
                // do not stack up requests.
                requestQRCode()
            } else {
                // The code is already available or not needed, so no share is left pending and the
                // payload is built now.
                mWaitMiniProgrammerCodeShareChannel = null
                addShareInfo(isWxQrCode)
            }

            if (hasQr) mShareInfo else null
        }

        findViewById<ImageView>(R.id.share_wxa_code_close).setOnClickListener(this)
        findViewById<TextView>(R.id.share_wxa_code_cancel).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.share_wxa_code_close -> finish()
            R.id.share_wxa_code_cancel -> finish()
            else -> {
            }
        }
    }

    private fun hideStatusBar() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Transparent status and navigation bars let the gradient card show edge to edge.
        window.statusBarColor = resources.getColor(android.R.color.transparent)
        val decorView = window.decorView
        // SYSTEM_UI_FLAG_VISIBLE is zero, so below API 26 only the fullscreen-layout flag applies;
        // from API 26 the navigation bar icons are also drawn dark.
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            else
                View.SYSTEM_UI_FLAG_VISIBLE
        window.navigationBarColor = resources.getColor(android.R.color.transparent)
    }

    private fun refreshGradientColor() {
        // With no theme, the layout's own background colors are kept.
        val colorTheme = colorTheme ?: return
        val bg =
            findViewById<RelativeLayout>(R.id.share_info_container).background as GradientDrawable
        bg.setColors(
            intArrayOf(
                ParseColorUtil.parseColor(
                    colorTheme.bgGradientStartColor
                ),
                ParseColorUtil.parseColor(
                    colorTheme.bgGradientEndColor
                )
            )
        )
        // Reassigns the drawable that was just edited so the view picks up the new colors.
        findViewById<RelativeLayout>(R.id.share_info_container).background = bg
    }

    @SuppressWarnings("LongMethod")
    private fun requestQRCode() {
        // Only one code request at a time; the flag is cleared in every callback and in the catch
        // block.
        if (mIsLoadingWxQr) return
        mIsLoadingWxQr = true

        try {
            //获取token
            val authToken = Global.accountManager().account.info().authToken ?: ""
            //设置传递参数
            val paramJson = JSONObject()
            paramJson.put("scene", "test")
            paramJson.put("width", "100")
            paramJson.put("autoColor", "false")
            paramJson.put("isHyaline", "false")
            val requestParamJson = JSONObject()
            // The server expects the code settings nested under a "params" object in the POST
            // body.
            requestParamJson.put("params", paramJson)
            //创建网络请求
            val okHttpClient = OkHttpClient()
            val requestBody =
                RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    requestParamJson.toString()
                )

            // The service URL comes from the activity's account info and prefixes the mini-program
            // code endpoint.
            val accountInfo = account.info()
            val request = Request
                .Builder()
                .addHeader("auth", authToken)
                .url(accountInfo!!.serviceUrl + "/third/everconnection/restful/v1/wx-mini-app/qr-code")
                .post(requestBody)
                .build()
            val call = okHttpClient.newCall(request)
            //异步调用并设置回调函数
            call.enqueue(object : Callback {
                // Runs on an OkHttp worker thread; any pending channel is left as it is, so the
                // next tap on that channel requests the code again.
                override fun onFailure(call: Call, e: IOException) {
                    mIsLoadingWxQr = false
                    ToastUtils.showToast(R.string.net_error)
                    e.printStackTrace()
                }

                override fun onResponse(call: Call, response: Response) {
                    // Cleared before the early returns so that an empty or unparsable reply still
                    // allows a retry.
                    mIsLoadingWxQr = false
                    if (response.body() == null) return
                    val string: String? = response.body()?.string()
                    Timber.i { "wangxiaoyu result = $string" }
                    Timber.i {
                        "wangxiaoyu " +
                            " currentThread.name = ${Thread.currentThread().name}"
                    }
                    if (string.isNullOrEmpty()) return

                    val jsonObject: JSONObject? = try {
                        JSONObject(string)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        null
                    }
                    if (null == jsonObject) return

                    val base64Str = jsonObject.optString("qrcode")
                    // optString yields an empty string when "qrcode" is absent, so the payload
                    // then carries whatever Base64 decodes that to.
                    mShareInfo.wxQrCode = Base64.decodeBase64(base64Str)

                    //得到小程序bitmap
                    mMiniProgrammerBitmap = BitmapFactory.decodeByteArray(
                        mShareInfo.wxQrCode, 0, mShareInfo.wxQrCode.size
                    )

                    // Views and the capture must be touched on the main thread, and the pending
                    // channel is read there too.
                    runOnUiThread {
                        if (mWaitMiniProgrammerCodeShareChannel != null) {
                            // The earlier share tap returned null, so the share is started here
                            // directly with a fresh capture and the remembered channel.
                            addShareInfo(true)
                            findViewById<EverShareView>(R.id.share_wxa_code_scroll_share)
                                .shareDiversion(
                                    this@ShareWXACodeActivity,
                                    mShareInfo,
                                    mWaitMiniProgrammerCodeShareChannel!!
                                )
                            // Cleared so that a later code response does not share the same card a
                            // second time.
                            mWaitMiniProgrammerCodeShareChannel = null
                        }
                    }
                }
            })
        } catch (e: Exception) {
            mIsLoadingWxQr = false
            e.printStackTrace()
        }
    }

    private fun requestQRUrl() {
        if (mIsLoading) return
        mIsLoading = true

        val postObj = JSONObject()
        // The body carries profileId from the own profile's id or the contact's contactProfileId;
        // if neither exists, an empty JSON object is posted.
        if (isMine) {
            if (profile != null) {
                postObj.put("profileId", profile!!.id)
            }
        } else if (contact != null) {
            postObj.put("profileId", contact!!.contactProfileId)
        }

        val requestBody =
            RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                postObj.toString()
            )

        // BaseHelper supplies the auth token, the server URL and the HTTP client for this request.
        val baseHelper = BaseHelper()
        val request = Request
            .Builder()
            .addHeader(
                "auth",
                baseHelper.authToken
            )
            .url("${baseHelper.serverUrl}/third/everconnection/restful/v1/shareProfile")
            .post(requestBody)
            .build()

        val call = baseHelper.okHttpClient.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mIsLoading = false
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                mIsLoading = false
                if (response.body() == null) return
                val shareProfile: ShareProfileResponse?
                val string = response.body()?.string() ?: return
                if (string.isEmpty()) return

                shareProfile = try {
                    Gson()
                        .fromJson(string, ShareProfileResponse::class.java)
                } catch (e: JsonParseException) {
                    e.printStackTrace()
                    null
                }
                if (shareProfile == null) return

                mShareInfo.targetUrl = shareProfile.url
                // Sets the target URL and the common message type. A later addShareInfo switches
                // the type to image, while this callback arriving after a share was built switches
                // it back.
                mShareInfo.setMsgTypeToCommon()
            }
        })
    }

    /**
     * 截图
     */
    private fun captureView() {
        // Renders the card layout into a bitmap, which becomes the shared image.
        mBitmap = EverHubUtil.getCaptureBitmap(
            findViewById<ConstraintLayout>(
                R.id.constraint_share_content
            )
        )
    }

    private fun addShareInfo(isWxQrCode: Boolean) {
        // Captures the card again on each share, so the image matches the current layout.
        captureView()

        mShareInfo.setMsgTypeToImg()
        mShareInfo.bmp = mBitmap
        // The thumbnail bytes are produced with a cap of 300 × 1024 = 307,200 bytes passed to
        // Utils.getBitmapByteArray.
        mShareInfo.thumbData = Utils.getBitmapByteArray(mBitmap, 300 * 1024)
    }
}
