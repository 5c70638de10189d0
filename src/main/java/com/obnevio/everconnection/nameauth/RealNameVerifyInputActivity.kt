/*
 * Collects a name and ID number, validates them, and launches a face-verification screen before
 * asking a view model to bind the identity on the server. The verify button checks the input
 * first, then either starts verification directly or requests camera permission, and granting it
 * leads to the same launch. The verification result comes back as a CheckResult extra: success
 * triggers the server check, code 256 relaunches verification, and anything else shows a failure
 * toast. When realNameLiveData emits true, the entered name and ID are returned to the caller with
 * RESULT_OK and the activity finishes. The close icon opens a bottom-anchored exit dialog whose
 * confirm button finishes without setting a result.
 */
package com.obnevio.everconnection.nameauth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.evernote.constants.ServiceURLs
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.WebActivity
import com.evernote.util.ActionBarUtil
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.belnenix.lib.ActionType
import com.obnevio.everconnection.R
import com.obnevio.everconnection.nameauth.core.ActionActNewUI
import com.obnevio.everconnection.nameauth.core.CheckResult
import com.obnevio.everconnection.nameauth.core.PermissionCheck
import com.obnevio.everconnection.nameauth.core.util.IDCard
import com.obnevio.everconnection.nameauth.core.util.Util
import com.obnevio.everconnection.viewmodel.RealNameVerifyViewModel
import com.obnevio.everconnection.widget.YXShadowLayout

class RealNameVerifyInputActivity : EvernoteFragmentActivity() {

    companion object {
        const val EXTRA_NAME = "extra_name"
        const val EXTRA_ID_CARD = "extra_id_card"
    }

    private val userProtocol: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.real_name_input_tv_user_protocol)
    }
    private val close: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.close)
    }
    private val enterFaceVerify: YXShadowLayout by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.real_name_input_tv_enter)
    }
    private val permissionCheck: PermissionCheck by lazy { PermissionCheck(this) }
    private val viewModel by lazy { ViewModelProvider(this).get(RealNameVerifyViewModel::class.java) }
    private val idCard: IDCard by lazy { IDCard() }
    /**
     * Stays null until the first tap on the close icon; showExitDialog creates it once and reuses
     * it afterwards.
     */
    private var mExitDialog: AuthExitDialog? = null

    override fun isPinLockable(): Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_real_name_everconnection
    }

    /**
     * Both launchers are registered in property initializers, so registration happens during
     * construction, before the activity is started, as the Activity Result API requires.
     */
    private val registerVerify =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // If the verify screen returns no intent or no "result" extra, result is null and the
            // when falls through to the failure toast.
            val result = it?.data?.getSerializableExtra("result") as CheckResult?
            when (result?.code) {
                Activity.RESULT_OK -> {
                    // Reads both fields again at this moment, so the server receives whatever the
                    // inputs contain when the result arrives.
                    viewModel.checkAndBindTheRealNameFromServer(
                        findViewById<EditText>(R.id.userName).text.toString(),
                        findViewById<EditText>(R.id.userIdCard).text.toString(), this
                    )
                }
                // 需要重新检测
                256 -> {
                    // Relaunches with the current field values and the same launcher, so its
                    // result returns to this same callback.
                    goVerifyActivity()
                }
                else -> {
                    ToastUtils.showToast(getString(R.string.failed_to_verify_id_pls_retry), Toast.LENGTH_SHORT)
                }
            }
        }

    private val registerPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                goVerifyActivity()
            } else {
                ToastUtils.showToast(
                    getString(R.string.failed_to_verify_id_since_no_camera_permission),
                    Toast.LENGTH_SHORT
                )
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    /**
     * Stops at the first bad field and shows that field's toast, with the name checked before the
     * ID. An empty field is rejected before its validator runs.
     */
    private fun checkInputInformation(): Boolean {
        if (findViewById<EditText>(R.id.userName).text.isEmpty() || !Util.nameReg(
                findViewById<EditText>(R.id.userName).text.toString()
            )
        ) {
            ToastUtils.showToast(getString(R.string.user_name_input_error_pls_check), Toast.LENGTH_SHORT)
            return false
        } else if (findViewById<EditText>(R.id.userIdCard).text.isEmpty() || !idCard.verify(
                findViewById<EditText>(R.id.userIdCard).text.toString()
            )
        ) {
            ToastUtils.showToast(getString(R.string.user_id_input_error_pls_check), Toast.LENGTH_SHORT)
            return false
        }
        return true
    }

    /**
     * The name and ID are read from the inputs at launch time and passed as the "idName" and
     * "idNo" extras.
     */
    private fun goVerifyActivity() {
        val intent = Intent(this, ActionActNewUI::class.java)
        intent.putExtra("action_type", ActionType.ACTION26)
        intent.putExtra("idName", findViewById<EditText>(R.id.userName).text.toString())
        intent.putExtra("idNo", findViewById<EditText>(R.id.userIdCard).text.toString())
        intent.putExtra("timeout_action", 10)
        registerVerify.launch(intent)
    }

    private fun initView() {
        ActionBarUtil.setStatusBarColor(this, resources.getColor(R.color.everconnection_day_fff7f8f9))
        val userProtocolContent = getString(R.string.yx_connection_real_name_input_real_name_protocol)
        val text = getString(R.string.yx_connection_real_name_input_license)
        // The spans below run from the first occurrence of the protocol phrase to the end of the
        // full text, so any characters after the phrase are also underlined, coloured and
        // clickable.
        val indexOfColor = text.indexOf(userProtocolContent)
        // LinkMovementMethod is what routes taps to the ClickableSpan. The transparent highlight
        // hides the background that would otherwise flash on tap.
        userProtocol.movementMethod = LinkMovementMethod.getInstance()
        userProtocol.highlightColor = Color.TRANSPARENT
        val textContent = SpannableString(text)
        textContent.setSpan(UnderlineSpan(), indexOfColor, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textContent.setSpan(
            ForegroundColorSpan(
                ResourcesCompat.getColor(
                    resources, R.color.everconnection_day_232324_e6e6e6, null
                )
            ),
            indexOfColor,
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textContent.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The policy URL is built from the current account's marketing URL each time the
                // link is clicked, and then opened in WebActivity.
                val policyUrl = ServiceURLs.getPrivacyPolicyUrl(
                    Global.accountManager().account.info().marketingUrl
                )
                val uri = Uri.parse(policyUrl)
                val intent = WebActivity.createWebActivityIntent(this@RealNameVerifyInputActivity, uri)
                startActivity(intent)
            }

            // Leaving this empty replaces ClickableSpan's default link styling, so the look comes
            // only from the underline and colour spans set above.
            override fun updateDrawState(ds: TextPaint) {
            }
        }, indexOfColor, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        userProtocol.text = textContent

        close.setOnClickListener {
            showExitDialog()
        }

        enterFaceVerify.setOnClickListener {
            // The permission state is read before validation but is used only when
            // checkInputInformation passes.
            val isPermission = permissionCheck.hasPermissions(Manifest.permission.CAMERA)
            if (checkInputInformation()) {
                if (isPermission) {
                    goVerifyActivity()
                } else {
                    // The result is handled by registerPermission: a grant goes straight to
                    // verification, and a denial shows a toast.
                    registerPermission.launch(Manifest.permission.CAMERA)
                }
            }
        }

        // The observer is bound to this activity's lifecycle. False or null values are ignored,
        // which leaves the user on the form.
        viewModel.realNameLiveData.observe(this) {
            if (it == true) {
                val intent = Intent()
                intent.putExtra(EXTRA_ID_CARD, findViewById<EditText>(R.id.userIdCard).text.toString())
                intent.putExtra(EXTRA_NAME, findViewById<EditText>(R.id.userName).text.toString())
                // The result extras are read from the inputs when the value arrives, under the
                // EXTRA_NAME and EXTRA_ID_CARD keys.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun showExitDialog() {
        var window: Window?
        if (mExitDialog == null) {
            // Window attributes are set only once, when the dialog is created: full width, content
            // height, anchored to the bottom of the screen.
            mExitDialog = AuthExitDialog(this, R.style.Dialog_ExitAuth)
            mExitDialog!!.setExitCallback(object : AuthExitDialog.AuthExitCallback {
                override fun exitDialog() {
                    // Finishes the activity without calling setResult, so the caller does not
                    // receive the RESULT_OK path used after a successful bind.
                    finish()
                }
            })
            window = mExitDialog!!.window!!
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.BOTTOM
            window.attributes = layoutParams
        }

        // Skips show when the dialog is already visible, for example after repeated taps on the
        // close icon.
        if (!mExitDialog?.isShowing!!) {
            mExitDialog?.show()
        }
    }
}
