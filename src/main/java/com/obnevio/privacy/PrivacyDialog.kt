/*
 * Bottom-anchored, non-cancelable consent dialog that shows the privacy message with tappable
 * links to the terms of service and the privacy policy, and records the user's answer. onCreate
 * inflates the layout, then initView binds the views and the click handler before initData builds
 * the linked text, since initData relies on the lateinit fields. Agreeing stores a flag in global
 * shared preferences, broadcasts the change, starts app services and calls the listener. Refusing
 * calls the listener and, once the refusal count reaches the limit on OPPO builds, ends the
 * process.
 */
package com.obnevio.privacy

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StringRes
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.GATracker
import com.evernote.config.ConfigurationManager
import com.evernote.constants.ServiceURLs
import com.evernote.ui.helper.Login
import com.evernote.ui.helper.Utils
import com.evernote.util.Global
import com.evernote.util.PCodeManager
import com.meituan.android.walle.WalleChannelReader
import com.obnevio.everconnection.R
import com.obnevio.everconnection.util.RomUtils
import com.obnevio.utils.SharedPrefGlobalUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import kotlin.system.exitProcess

/**
 * refuseCount is the count passed in by the caller; it is read only on refusal, where it is
 * compared against MAX_REFUSE_COUNT_OF_OPPO.
 */
class PrivacyDialog(
    context: Context,
    val listener: IPrivacyAgreeListener,
    val refuseCount: Int
) : Dialog(context, com.obnevio.album.R.style.Base_Theme_Evernote_Light_Dialog), AnkoLogger,
    View.OnClickListener {

    /**
     * Threshold at or above which a refusal on an OPPO ROM or the matching channel exits the app.
     */
    val MAX_REFUSE_COUNT_OF_OPPO = 3

    lateinit var mContent: TextView
    lateinit var mAgree: TextView
    lateinit var mRefuse: TextView

    /**
     * Builds the message from the string resource, then finds each Chinese and English term marker
     * and covers it with a click span and a green color span.
     */
    fun buildSpannableContent(@StringRes resId: Int): CharSequence {
        // The base URL comes from the selected bootstrap profile when the user is logged in with
        // one, otherwise from the landing_disclaimer_url config with a built-in fallback; it is
        // fixed when the text is built, not when a link is tapped.
        val marketingUrl = if (Global.accountManager().isLoggedIn && Login.getInstance().selectedBootstrapProfile != null) {
            Login.getInstance().selectedBootstrapProfile!!.settings.marketingUrl
        } else {
            ConfigurationManager.getInstance().getConfig("landing_disclaimer_url", "https://www.notes.example")
        }
        val content = SpannableStringBuilder()
        content.append(context.resources.getString(resId))
        val serviceTermsClick: ClickableSpan = object : ClickableSpan() {
            // Offline, users who are signed out or on a China profile get the bundled copy in
            // PrivacyActivity; everyone else falls through to the web page, even without a
            // network.
            override fun onClick(view: View) {

                // 无网络时跳转到 PrivacyActivity，从本地加载 Html
                if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
                    if (!Global.accountManager().account.isLoggedIn) {
                        PrivacyActivity.startActivity(context, PrivacyActivity.SERVICE_TERMS_ZH_TYPE)
                        return
                    } else if (Global.accountManager().account.isLoggedIn && Global.accountManager().account.info().isChinaProfile) {
                        PrivacyActivity.startActivity(context, PrivacyActivity.SERVICE_TERMS_ZH_TYPE)
                        return
                    }
                }
                val uri_server = ServiceURLs.getTermsOfServiceUrl(marketingUrl)

                info { uri_server }
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri_server))
                context.startActivity(intent)
            }

            // Skipping super leaves no underline and no link color, so the green comes only from
            // the ForegroundColorSpan.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        var enterpriseServiceSpan = ForegroundColorSpan(context.resources.getColor(R.color.new_evernote_green))

        val privacyTermsClick: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // 无网络时跳转到 PrivacyActivity，从本地加载 Html
                if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
                    if (!Global.accountManager().account.isLoggedIn) {
                        PrivacyActivity.startActivity(context, PrivacyActivity.PRIVACY_TERMS_ZH_TYPE)
                        return
                    } else if (Global.accountManager().account.isLoggedIn && Global.accountManager().account.info().isChinaProfile) {
                        PrivacyActivity.startActivity(context, PrivacyActivity.PRIVACY_TERMS_ZH_TYPE)
                        return
                    }
                }
                val applyUrl = ServiceURLs.getLegalPrivacyPolicyUrl(marketingUrl)
                info { applyUrl }

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(applyUrl))
                context.startActivity(intent)
            }


            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        var privacyTermsSpan = ForegroundColorSpan(context.resources.getColor(R.color.new_evernote_green))

        val enterpriseService = PrivacyConst.SERVICE_TERMS_ZH
        val privacyTerms = PrivacyConst.PRIVACY_TERMS_ZH

        val enterpriseServiceEN = PrivacyConst.SERVICE_TERMS_EN
        val privacyTermsEN = PrivacyConst.PRIVACY_TERMS_EN

        // indexOf returns -1 when a marker is absent; for example, in 请阅读《服务条款》 the Chinese
        // service marker starts at 3 and, being 6 chars long, ends at 9 (exclusive).
        val enterpriseServiceStartIndex = content.indexOf(enterpriseService)
        val privacyTermsStartIndex = content.indexOf(privacyTerms)

        val enterpriseServiceStartIndexEN = content.indexOf(enterpriseServiceEN)
        val privacyTermsStartIndexEN = content.indexOf(privacyTermsEN)
        // A span is set only for an index above zero. Both languages share the same span objects,
        // and setSpan on an already attached span moves it, so when Chinese and English markers
        // are both present the English ranges keep the links.
        if (enterpriseServiceStartIndex > 0) {
            val enterpriseServiceEndIndex: Int = enterpriseServiceStartIndex + enterpriseService.length
            content.setSpan(serviceTermsClick, enterpriseServiceStartIndex, enterpriseServiceEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.setSpan(enterpriseServiceSpan, enterpriseServiceStartIndex, enterpriseServiceEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (privacyTermsStartIndex > 0) {
            val privacyTermsEndIndex: Int = privacyTermsStartIndex + privacyTerms.length
            content.setSpan(privacyTermsClick, privacyTermsStartIndex, privacyTermsEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.setSpan(privacyTermsSpan, privacyTermsStartIndex, privacyTermsEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (enterpriseServiceStartIndexEN > 0) {
            val enterpriseServiceEndIndex: Int = enterpriseServiceStartIndexEN + enterpriseServiceEN.length
            content.setSpan(serviceTermsClick, enterpriseServiceStartIndexEN, enterpriseServiceEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.setSpan(enterpriseServiceSpan, enterpriseServiceStartIndexEN, enterpriseServiceEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (privacyTermsStartIndexEN > 0) {
            val privacyTermsEndIndex: Int = privacyTermsStartIndexEN + privacyTermsEN.length
            content.setSpan(privacyTermsClick, privacyTermsStartIndexEN, privacyTermsEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.setSpan(privacyTermsSpan, privacyTermsStartIndexEN, privacyTermsEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return content
    }


    fun initData() {
        mContent.text = buildSpannableContent(R.string.privacy_dialog_content)
        // LinkMovementMethod routes taps on the text to the ClickableSpan handlers.
        mContent.movementMethod = LinkMovementMethod.getInstance()
    }

    fun initView() {
        mContent = findViewById(R.id.privacy_dialog_content)
        mAgree = findViewById(R.id.privacy_dialog_agree)
        mRefuse = findViewById(R.id.privacy_dialog_refuse)

        mAgree.setOnClickListener(this)
        mRefuse.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.privacy_dialog_agree -> {
                PrivacyUtil.refuseCount = 0

                // The English key is written only for a logged-in non-China profile; signed-out
                // users and China profiles set the Chinese key.
                if (Global.accountManager().isLoggedIn) {
                    if (Global.accountManager().account.info().isChinaProfile) {
                        SharedPrefGlobalUtils.putBoolean(context,
                            PrivacyConst.SP_PRIVACY_POLICY_IS_AGREE, true)
                    } else {
                        SharedPrefGlobalUtils.putBoolean(context,
                            PrivacyConst.SP_PRIVACY_POLICY_IS_AGREE_EN, true)
                    }
                } else {
                    SharedPrefGlobalUtils.putBoolean(context,
                        PrivacyConst.SP_PRIVACY_POLICY_IS_AGREE, true)
                }

                // The cast requires the application context to be the Evernote application class,
                // or it throws ClassCastException.
                val ctx = Evernote.getEvernoteApplicationContext() as Evernote
                // After consent is saved, the app is notified by broadcast, a bootstrap info
                // request is queued, library init runs, and the tracking and device ids are
                // refreshed, all before the listener hears agree and the dialog closes.
                ctx.sendBroadcast(Intent(PrivacyConst.ACTION_USER_AGREE_PRIVACY))
                EvernoteService.enqueue(Intent().apply {
                    action = "com.obnevio.everconnection.action.ACTION_GET_BOOTSTRAP_INFO"
                })

                ctx.initLibrary()
                GATracker.resetCountlyDeviceId()
                PCodeManager.getInstance(ctx).updateDeviceIdIfNeeded()
                listener.agree()
                dismiss()
            }
            R.id.privacy_dialog_refuse -> {
                // The listener is told and the dialog dismissed before any exit; for example,
                // refuseCount 3 on an OPPO ROM or on the named channel reaches exitProcess(0),
                // while 2 only closes the dialog.
                listener.refuse()
                dismiss()
                // The channel read falls back to android when none is found.
                val channel = WalleChannelReader.getChannel(Evernote.getEvernoteApplicationContext(), "android")
                if (refuseCount >= MAX_REFUSE_COUNT_OF_OPPO && (RomUtils.isOppo() || "yx-oppo-an-everconnection" == channel)) {
                    exitProcess(0)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        // Match-parent width and height with bottom gravity make the window fill the screen.
        window?.setGravity(Gravity.BOTTOM)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT;  //设置宽度
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT;  //设置高度
        window?.attributes = lp
        // Neither back nor outside taps close the dialog, so only the agree and refuse buttons can
        // dismiss it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initView()
        initData()
    }

}
