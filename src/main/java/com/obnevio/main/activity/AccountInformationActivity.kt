/*
 * Shows the signed-in account's avatar, name, service level, mobile number, email and creation
 * date, and lets the user sign out after a confirmation dialog. onCreate only tints the status bar
 * and wires the sign-out control. The fields are filled in init, which onResume calls, so they are
 * read again each time the screen returns to the foreground. Confirming sign-out either shows
 * dialog 903 for one-click accounts or enqueues a log-out intent to the service and shows a
 * blocking progress dialog, which onDestroy dismisses.
 */
package com.obnevio.main.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.evernote.client.EvernoteService
import com.evernote.edam.type.ServiceLevel
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.ActionBarUtil
import com.evernote.util.Global
import com.obnevio.everconnection.R
import com.obnevio.mine.util.AvatarManager

import java.text.SimpleDateFormat
import java.util.Locale

class AccountInformationActivity : EvernoteFragmentActivity() {

    /**
     * Holds the sign-out progress dialog while it is shown. It is null before sign-out starts and
     * again after hideProgressDialog.
     */
    var mProgressdialog: ProgressDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_account_information
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarGrayBg()
        initListener()
    }

    fun initListener() {
        findViewById<TextView>(R.id.tv_account_exitlogin).setOnClickListener {
            logout()
        }
    }

    fun logout() {
        creatLogoutDialog()
    }

    fun creatLogoutDialog() {
        var logout_msg = R.string.sign_out_conf
        // The stronger warning is chosen when the account has unsynced notes or locally modified
        // user preferences, because signing out now may lose them.
        if (account.notes().getUnSyncedNoteCount() > 0 || account.info().areUserPreferencesLocallyModified()) {
            logout_msg = R.string.sign_out_conf_unsync_notes
        }
        val wrapper = ContextThemeWrapper(this, R.style.StandardDialogTheme)
        val builder = AlertDialog.Builder(wrapper)
            .setTitle(R.string.sign_out)
            .setMessage(logout_msg)
            .setPositiveButton(R.string.yes) { _, _ ->
                if (account.info().isOneClickAccount) {
                    showDialog(903)
                } else {
                    requestSignout()
                }
                findViewById<ImageButton>(R.id.dismiss)
            }
            .setNegativeButton(R.string.no) { _, _ -> removeDialog(901) }
        builder.create().show()
    }

    /**
     * Sign-out runs off-screen: the account is attached to a LOG_OUT intent that is handed to the
     * service queue, and this screen only shows progress.
     */
    fun requestSignout() {
        val i = Intent("com.obnevio.everconnection.action.LOG_OUT")
        Global.accountManager().putAccount(i, account)
        EvernoteService.enqueue(i)
        showLogOutLoading()
    }

    fun showLogOutLoading() {
        // A new dialog replaces any earlier reference in the field. Only the latest one is
        // cancelled later.
        mProgressdialog = ProgressDialog(this)
        mProgressdialog?.let {
            it.setMessage(getString(R.string.signing_out))
            it.isIndeterminate = true
            // Both cancel paths are disabled, so the user cannot dismiss the dialog while sign-out
            // is in progress.
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            it.show()
        }
    }

    fun hideProgressDialog() {
        // Any exception from cancelling, for example when the window is already gone, is
        // swallowed. The field is cleared only when cancel does not throw.
        try {
            mProgressdialog?.cancel()
            mProgressdialog = null
        } catch (ignore: Exception) {
        }
    }

    fun init() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.account_information_titile)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        AvatarManager.setAvatar(findViewById<AvatarImageView>(R.id.iv_accountinformation_user_avatar))
        findViewById<TextView>(R.id.tv_accountinformation_user_name).setText(Global.accountManager().account.info().displayUsername)
        findViewById<TextView>(R.id.tv_account_infromation_servicelevel).text = formatAccountTypeSummary()
        val mobile = account.info().userMobile
        findViewById<TextView>(R.id.tv_account_infromation_mobile).text =
                if (TextUtils.isEmpty(mobile)) {
                    resources.getString(R.string.expunge_user_unbound)
                } else {
                    mobile
                }
        val email = account.info().userEmail
        findViewById<TextView>(R.id.tv_account_information_email).text = email
        // The creation date is formatted with a pattern taken from string resources and the
        // default locale, so the layout follows the app's translations.
        findViewById<TextView>(R.id.tv_account_information_registtime).text =
                SimpleDateFormat(
                        getString(R.string.account_information_time_format),
                        Locale.getDefault()).format(account.info().getAccountCreatedDate())
    }

    override fun onResume() {
        super.onResume()
        init()
    }

    /**
     * Builds the summary as a fixed prefix followed by a level label. For a premium business user
     * in a business context, the label is the business name. A service level that no branch lists
     * leaves only the prefix.
     */
    fun formatAccountTypeSummary(): CharSequence {
        var summary = getString(R.string.yxbj)
        when (account.info().serviceLevel) {
            ServiceLevel.BASIC, ServiceLevel.PLUS_MINUS -> summary += getString(R.string.redesign_account_basic)
            ServiceLevel.PLUS -> summary += getString(R.string.redesign_account_plus)
            ServiceLevel.PREMIUM -> summary += if (account.info().isUserBusiness && account.isBusinessContext)
                account.businessName
            else
                getString(R.string.redesign_account_premium)
            ServiceLevel.PRO -> summary += getString(R.string.redesign_account_pro)
            ServiceLevel.BUSINESS -> summary += getString(R.string.redesign_account_business)
        }

        return summary
    }

    override fun onDestroy() {
        // The progress dialog is dismissed before the window is torn down, so it is not left
        // attached to a destroyed activity.
        hideProgressDialog()
        super.onDestroy()
    }

    override fun setStatusBarGrayBg() {
        ActionBarUtil.setStatusBarColor(this,
                resources.getColor(com.obnevio.album.R.color.yxcommon_day_fcfcfc))
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, AccountInformationActivity::class.java)
            context.startActivity(intent)
        }
    }
}
