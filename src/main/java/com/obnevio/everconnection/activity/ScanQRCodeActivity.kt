/*
 * Launches a QR scanner once the camera permission is held, reads the scanned text as a URI,
 * follows its redirect query parameter to a second URI, and opens the business card details page
 * for the numeric profileId found there. onCreate either starts the scan at once or asks for the
 * permission, and onRequestPermissionsResult then decides whether scanning starts.
 * onActivityResult finishes this activity whether or not a card page was opened.
 */
package com.obnevio.everconnection.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.android.permission.PermissionManager.GrantResult
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.messages.PermissionExplanationActivity.Explanation
import com.google.zxing.client.android.CaptureActivity
import com.obnevio.everconnection.flutter.FlutterPage

class ScanQRCodeActivity : AppCompatActivity() {

    companion object{
        const val EXTRA_DATA_PROFILE = "extra_data_profile"
        const val EXTRA_DATA_COLOR_THEME = "extra_data_color_theme"
        const val EXTRA_DATA_IS_MINE = "extra_data_is_mine"

        @JvmStatic
        fun start(
            context: Context,
            profile: String,
            colorTheme: String
        ) {
            val intent = Intent(context, ScanQRCodeActivity::class.java)
            intent.putExtra(EXTRA_DATA_PROFILE, profile)
            intent.putExtra(EXTRA_DATA_COLOR_THEME, colorTheme)
            context.startActivity(intent)
        }
    }

    @JvmField
    val TAG = "ScanQRCodeActivity"
    @JvmField
    val REQUEST_CODE_SCAN = 100

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var profileId : String

        // Cancelled scans and other request codes skip parsing but still reach finish below.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SCAN) {
            if (data != null) {
                //返回的文本内容
                val qrcodeResult = data.getStringExtra("extra_qrcode_content")
                Log.i(TAG, "qrcodeResult: $qrcodeResult")
                if (!TextUtils.isEmpty(qrcodeResult)){
                    // Any exception is swallowed, so nothing opens; for example, first() throws
                    // when profileId is absent, and toInt throws on a non-numeric id. If the
                    // redirect parameter decodes to a URI with profileId=42, the card page for 42
                    // opens.
                    runCatching {
                        var uri = Uri.parse(qrcodeResult)
                        val redirect = uri.getQueryParameter("redirect")
                        uri = Uri.parse(redirect)
                        profileId = uri.getQueryParameters("profileId").first()
                        // Inside run, this is the Int id rather than the activity, hence the
                        // labeled this@ScanQRCodeActivity passed as the context.
                        profileId.toInt().run {
                            startActivity(
                                FlutterPage.getLaunchBusinessCardDetailsIntent(
                                    this@ScanQRCodeActivity, this, null, 1)
                            )
                        }
                    }


                }

            }
        }

        finish()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the permission, scanning waits until onRequestPermissionsResult reports a grant.
        if (!PermissionManager.instance().hasPermission(Permission.CAMERA)) {
            PermissionManager.instance().askForPermissionAsync(Permission.CAMERA, this)
        } else {
            startScan()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val grantResult =
            PermissionManager.instance().permissionGranted(Permission.CAMERA, permissions, grantResults)
        // EXPLAIN and DENIED show an explanation screen instead of scanning; any other result does
        // nothing, leaving this activity open with no scan running.
        when (grantResult) {
            GrantResult.GRANTED -> {
                startScan()
            }
            GrantResult.EXPLAIN -> {
                PermissionExplanationActivity.explainAsync(
                    this,
                    Explanation.CAMERA
                )
            }
            GrantResult.DENIED -> {
                PermissionExplanationActivity.explainAsync(
                    this,
                    Explanation.CAMERA_DENIED
                )
            }
            else -> {}
        }

    }

    fun startScan() {
        val intent = Intent(this, CaptureActivity::class.java)
        // Forwards every extra this activity was started with, such as the profile and color theme
        // set by start, to the scanner activity.
        this.intent?.extras?.let { intent.putExtras(it) }
        startActivityForResult(intent, REQUEST_CODE_SCAN)
    }

}
