/*
 * Serves the Flutter WeChat calls. bindWechat registers a one-shot broadcast receiver and starts
 * the WeChat SDK request. When the code arrives, it checks through WechatLoginPresenter whether
 * that WeChat account is free before binding it with the current auth token. unbindWechat and
 * handleGetWechatBindingInfo each make one server request and map its code to the result.
 * mWechatCodeReceiver is the only shared state: at most one receiver is registered at a time, and
 * it is unregistered as soon as a code arrives or the SDK request cannot be sent.
 */
package com.obnevio.everconnection.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.evernote.util.Global
import com.obnevio.everconnection.method_api.MethodApi
import com.obnevio.everconnection.wxapi.WechatBindingStatusListener
import com.obnevio.everconnection.wxapi.WechatCommonActivity
import com.obnevio.everconnection.wxapi.WechatLoginPresenter
import com.obnevio.everconnection.wxapi.WechatUtil
import com.obnevio.login.LoginUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import timber.log.Timber

/**
 * Binds, unbinds and reads the WeChat account of the signed-in user for the Flutter screens, through the same
 * server calls as the account settings screen. Each call answers its [MethodApi.Result] once.
 */
class WechatPresenter(private val activity: FragmentActivity) {

    /** Waits for the authorization code that the WeChat entry activity broadcasts after the SDK call. */
    private var mWechatCodeReceiver: BroadcastReceiver? = null

    /**
     * Read on each use, so every request carries the token of the account signed in at that
     * moment.
     */
    private val authToken: String?
        get() = Global.accountManager().account.info().authToken

    /**
     * Asks WeChat for an authorization, then binds the WeChat account to this account. The result is true only
     * when the server bound it (code 200); a WeChat account already used by another account, a failed
     * authorization or a refused bind answer false.
     */
    fun bindWechat(result: MethodApi.Result<Boolean>) {
        WechatUtil.initWXAPI()
        val presenter = WechatLoginPresenter(null)
        // Drops a receiver left by an earlier bind, so two never listen at once.
        unregisterCodeReceiver()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Unregisters first, so a later broadcast finds no receiver and this result is
                // answered only once.
                unregisterCodeReceiver()
                val code = intent.getStringExtra("WECHAT_CODE")
                if (code.isNullOrEmpty()) {
                    // no code: the user cancelled or WeChat refused
                    result.success(false)
                    return
                }
                // Each of the three callbacks below answers the result once.
                presenter.beginVerifyWechatCode(object : WechatBindingStatusListener {
                    override fun getContext(): Context = activity

                    override fun onWechatAuthorized(data: JSONObject) {
                        // this WeChat account already signs in another account
                        result.success(false)
                    }

                    override fun onWechatNotBinded() {
                        // The account counts as bound when the reply's code is 200; any other
                        // code, or a missing one read as 0, answers false.
                        presenter.bindAccountWithWechat(authToken) { content ->
                            result.success(content.optInt("code") == BIND_SUCCESS)
                        }
                    }

                    override fun onWechatBindStatusGetError(msg: String?) {
                        result.error(Exception("wechat bind status error: $msg"))
                    }
                }, code)
            }
        }
        val filter = IntentFilter(ACTION_AFTER_GET_WECHAT_CODE)
        // From Android 13 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so
        // only this app's broadcasts reach it; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity.registerReceiver(receiver, filter)
        }
        // The receiver is registered before invokeWechatSDK, so it is in place before WeChat can
        // hand back a code.
        mWechatCodeReceiver = receiver
        // Returns false when the request could not be sent; the progress callbacks do nothing
        // here.
        val sent = presenter.invokeWechatSDK(object : WechatCommonActivity {
            override fun getContext(): Context = activity

            override fun showProgress() {}

            override fun hideProgress() {}
        })
        if (!sent) {
            // WeChat is not installed: no code will come
            unregisterCodeReceiver()
            result.success(false)
        }
    }

    /**
     * Unbinds the WeChat account. Code 412 means the server refuses (the refusal dialog is shown and the result
     * is false); any other code is a successful unbind.
     */
    fun unbindWechat(result: MethodApi.Result<Boolean>) {
        WechatLoginPresenter(null).unbindAccountWithWechat(authToken) { response ->
            if (response.optInt("code") == UNBIND_REFUSED) {
                LoginUtils.showUnbindWechatRefuseDialog(activity)
                result.success(false)
            } else {
                result.success(true)
            }
        }
    }

    /** Reads whether a WeChat account is bound (code 200) and its nickname. */
    fun handleGetWechatBindingInfo(result: MethodApi.Result<MethodApi.WechatBindingInfo>) {
        try {
            // The request runs on the io scheduler and the answer is delivered on the main thread,
            // so result is always called there.
            WechatLoginPresenter.getAccountBindingStatus(authToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ jsonObject ->
                    result.success(bindingInfoOf(jsonObject))
                }, { error ->
                    Timber.e(error)
                    result.error(error)
                })
        } catch (e: Exception) {
            // Catches errors thrown while building the request itself; failures of the request
            // arrive in the error callback instead.
            result.error(e)
        }
    }

    private fun unregisterCodeReceiver() {
        // Does nothing when no receiver is registered, so it can be called on every path; clearing
        // the field makes a second call do nothing.
        mWechatCodeReceiver?.let {
            activity.unregisterReceiver(it)
            mWechatCodeReceiver = null
        }
    }

    companion object {
        /**
         * Must equal the action that the WeChat entry activity broadcasts, or the receiver never
         * fires.
         */
        private const val ACTION_AFTER_GET_WECHAT_CODE = "com.obnevio.everconnection.action.ACTION_AFTER_GET_WECHAT_CODE"
        private const val BIND_SUCCESS = 200
        private const val UNBIND_REFUSED = 412

        /** The binding state in a checkBindStatusByAuthToken reply: bound for code 200, nickname from its content. */
        @JvmStatic
        fun bindingInfoOf(jsonObject: JSONObject): MethodApi.WechatBindingInfo {
            // @JvmStatic lets Java call this as WechatPresenter.bindingInfoOf. For example, code
            // 200 with a content nickname ab gives true and ab; code 200 with no content or no
            // nickname gives true and an empty name; any other code, or none, gives false and an
            // empty name.
            val info = MethodApi.WechatBindingInfo()
            info.isBinding = jsonObject.optInt("code") == BIND_SUCCESS
            info.nickname = if (info.isBinding == true) {
                jsonObject.optJSONObject("content")?.optString("nickname", "") ?: ""
            } else {
                ""
            }
            return info
        }
    }
}
