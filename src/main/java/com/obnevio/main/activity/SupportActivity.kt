/*
 * Shows the support screen, with rows for the activity log, the legal terms, an update check and
 * contact details. onCreate sets the status bar, then init fills the header and the version label,
 * and initListener points every row at the shared mClickListener, which picks an action by view
 * id. The two dialogs are built once and kept in fields for reuse. The update check writes status
 * text into the version label, and populateVersionInfo later writes the version back.
 */
package com.obnevio.main.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceActivity
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.client.tracker.GATracker
import com.evernote.constants.ServiceURLs
import com.evernote.properties.ReleaseProperties
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.LegalPreferenceFragment
import com.evernote.ui.helper.Utils
import com.evernote.util.Global
import com.evernote.util.SendLogTask
import com.evernote.util.ToastUtils
import com.evernote.util.UpdateManager
import com.obnevio.everconnection.R

class SupportActivity : EvernoteFragmentActivity() {
    /**
     * Built on the first call to showActivityLogDialog and reused after that, so its
     * privacy-policy message is fixed when it is first built.
     */
    var dlgActivityLog: AlertDialog? = null
    /**
     * Built on the first contact-row click and reused, so the message is built only once.
     */
    var dlgContactUs: AlertDialog? = null

    /**
     * Sets the screen title, makes the back icon finish the activity, and fills the version label.
     */
    fun init() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.redesign_mine_help)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        populateVersionInfo()
    }

    /**
     * mClickListener is a property, so it is set when the object is constructed, before onCreate
     * runs this method.
     */
    fun initListener() {
        findViewById<RelativeLayout>(R.id.ll_support_activity_journal).setOnClickListener(mClickListener)
        findViewById<RelativeLayout>(R.id.ll_support_legal_provisions).setOnClickListener(mClickListener)
        findViewById<LinearLayout>(R.id.ll_support_version_update).setOnClickListener(mClickListener)
        findViewById<RelativeLayout>(R.id.ll_support_contact_us).setOnClickListener(mClickListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarGrayBg()
        init()
        initListener()

    }

    /**
     * The label is the package versionName plus at most one build tag, then a build block for CI
     * or beta builds. For example, versionName "7.0" on a CI build gives "7.0 CI <" + the
     * formatted build revision + "/" + the git hash + ">".
     */
    fun populateVersionInfo() {
        var versionString = ""
        try {
            val pckMan = packageManager
            val pckInfo = pckMan.getPackageInfo(packageName, 0)
            versionString = pckInfo.versionName
            // The try blocks are nested, so a failed property lookup keeps the text built so far,
            // and a failed package lookup leaves the string empty.
            try {
                // The first matching flag wins. A build flagged as both CI and beta gets only "
                // CI", but it still gets the build block below.
                if (Global.features().isCIBuild) {
                    versionString = versionString + " CI"
                } else if (Global.features().isDevBuild) {
                    versionString = versionString + " Dev"
                } else if (Global.features().isBetaBuild) {
                    versionString = versionString + " Beta"
                }

                try {
                    if (Global.features().isCIBuild || Global.features().isBetaBuild) {
                        val properties = ReleaseProperties
                                .getInstance(Evernote.getEvernoteApplicationContext())
                        versionString += " <" + resources.getString(R.string.build, properties.getProperty(
                                ReleaseProperties.PropertyType.BUILD, ReleaseProperties.Property.REVISION)) +
                                "/" + properties.getProperty(
                                ReleaseProperties.PropertyType.BUILD, ReleaseProperties.Property.GIT_HASH) + ">"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This runs even after a caught exception, so the label always gets the version_number
        // format, filled with whatever was built.
        findViewById<TextView>(R.id.tv_support_current_version).text =
                resources.getString(R.string.version_number, versionString)
    }

    /**
     * The account's marketing URL is turned into a privacy-policy URL and formatted into the
     * message. The result is parsed as HTML, so the URL can appear as a link.
     */
    fun showActivityLogDialog() {
        val marketingUrl = account.info().marketingUrl
        val pre = getString(R.string.privacy_policy_msg)
        val privacyPolicyUrl = ServiceURLs.getPrivacyPolicyUrl(marketingUrl)
        val text = String.format(pre, privacyPolicyUrl)
        val googleDesc = Html.fromHtml(text)
        if (dlgActivityLog == null) {
            dlgActivityLog = AlertDialog.Builder(this)
                    .setTitle(R.string.activity_log)
                    .setMessage(googleDesc)
                    .setPositiveButton(R.string.ok) { dialog, which ->
                        SendLogTask(this@SupportActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    }
                    .setOnCancelListener { removeDialog(7) }
                    .create()
        }
        // The listener is set again on every call. LinkMovementMethod makes links in the message
        // respond to taps. Any error is ignored, so the dialog is still shown.
        dlgActivityLog?.setOnShowListener {
            try {
                val tv = dlgActivityLog!!.findViewById<TextView>(android.R.id.message)
                tv?.movementMethod = LinkMovementMethod.getInstance()
            } catch (ignored: Throwable) {

            }
        }
        dlgActivityLog?.show()
    }


    fun showContactUsDialog() {
        // The event is tracked on every click, even when the cached dialog is reused.
        GATracker.trackEvent("my", "support", "click_contact_us")
        if (dlgContactUs == null) {
            dlgContactUs = AlertDialog.Builder(this)
                    .setMessage(R.string.contract_us_tips)
                    .setPositiveButton(R.string.contract_us_yes) { dialog, which -> }
                    .create()
        }
        dlgContactUs?.show()
    }

    fun startLegalProvisionsActivity() {
        val intent = Intent()
        intent.setClass(this, EvernotePreferenceActivity::class.java)
        // EXTRA_SHOW_FRAGMENT makes the PreferenceActivity open straight into the legal fragment.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, LegalPreferenceFragment::class.java!!.getName())
        startActivity(intent)
    }

    /**
     * The version label also shows status. It reads "checking" first, and if the network is
     * unreachable it shows that message and no check is made. Otherwise either callback puts the
     * version text back and shows a toast.
     */
    fun versionUpdate() {
        findViewById<TextView>(R.id.tv_support_current_version).text = getString(R.string.checking_for_updates)
        if (Utils.isNetworkUnreachable(this@SupportActivity)) {
            findViewById<TextView>(R.id.tv_support_current_version).text = getString(R.string.network_is_unreachable)
            return
        }
        UpdateManager.startUpdateProcessWithResult(this,
                object : UpdateManager.UpdateApkResult {
                    override fun newUpdate() {
                        ToastUtils.showToast(R.string.new_update)
                        populateVersionInfo()
                    }

                    override fun noUpdate() {
                        populateVersionInfo()
                        ToastUtils.showToast(R.string.redesign_toast_no_upgrade)
                    }
                },
                2)
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_support
    }


    /**
     * Clicks on views with other ids do nothing.
     */
    val mClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.ll_support_activity_journal -> showActivityLogDialog()
            R.id.ll_support_contact_us -> showContactUsDialog()
            R.id.ll_support_legal_provisions -> startLegalProvisionsActivity()
            R.id.ll_support_version_update -> versionUpdate()
        }
    }

    companion object {
        /**
         * Opens this screen from any caller with an explicit intent.
         */
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, SupportActivity::class.java)
            context.startActivity(intent)
        }
    }
}
