/*
 * Wraps four activity launches as AndroidX ActivityResultContract classes. Each one pairs an
 * intent builder with a parser that turns the returned result code and extras into a typed value.
 * A caller registers a contract with an ActivityResultCaller, launches it with the input, and
 * receives what parseResult returns. A cancelled or failed launch gives an empty list, false or
 * null rather than throwing. Results are read from fixed string extra keys, which must match what
 * the launched activities write.
 */
package com.obnevio.everconnection.flutter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

import androidx.activity.result.contract.ActivityResultContract

import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.util.Global
import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.ui.AlbumActivity
import com.obnevio.everconnection.method_api.MethodApi
import com.obnevio.everconnection.nameauth.RealNameVerifyInputActivity

import java.util.ArrayList

import kotlin.Unit

class FlutterActivityResultContracts {
    /**
     * 从相册选取照片
     */
    class ChoosePhotoFromAlbum : ActivityResultContract<Int, ArrayList<AlbumFile>>() {
        /**
         * The input is the maximum number of photos to check: launching with 9 sends
         * EXTRA_MAX_COUNT=9, and EXTRA_IGNORE_GIF is always true.
         */
        override fun createIntent(context: Context, input: Int): Intent {
            return Intent(context, AlbumActivity::class.java)
                .apply {
                    putExtra("EXTRA_MAX_COUNT", input)
                    putExtra("EXTRA_IGNORE_GIF", true)
                }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): ArrayList<AlbumFile> {
            if (resultCode == Activity.RESULT_OK) {
                // A null intent or an absent extra also falls back to an empty list, so callers
                // never receive null.
                return intent?.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES")
                    ?: arrayListOf()
            }
            return arrayListOf()
        }
    }

    /***
     * 启动拍照
     */
    class TakePhoto : ActivityResultContract<Uri, Boolean>() {
        /**
         * The input is the Uri that the camera app writes the image to through
         * MediaStore.EXTRA_OUTPUT. The caller must read the picture from that same Uri, because
         * the result intent is ignored.
         */
        override fun createIntent(context: Context, input: Uri): Intent {
            return Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .apply {
                    putExtra(MediaStore.EXTRA_OUTPUT, input)
                }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
            // Only the result code is reported, so true means RESULT_OK and every other code gives
            // false.
            return resultCode == Activity.RESULT_OK
        }
    }

    /**
     * 启动实名认证
     */
    class RealNameAuth : ActivityResultContract<Unit, MethodApi.RequstRelNameResult?>() {
        override fun createIntent(context: Context, input: Unit): Intent {
            return Intent(context, RealNameVerifyInputActivity::class.java)
        }

        /**
         * On RESULT_OK a result object is always returned, even with a null intent; idCard and
         * name are then null. Any other code gives null.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): MethodApi.RequstRelNameResult? {
            return if (resultCode == Activity.RESULT_OK) {
                MethodApi.RequstRelNameResult().apply {
                    idCard = intent?.getStringExtra("extra_id_card")
                    name = intent?.getStringExtra("extra_name")
                }
            } else null
        }

    }

    /**
     * 启动名片扫描
     */
    class ScanBusinessCardReturnData : ActivityResultContract<Unit, String?>() {
        override fun createIntent(context: Context, input: Unit): Intent {
            return Intent(context, MagicCameraActivity::class.java).apply {
                putExtra("extra_is_return_data", true)
                // The auth token is read from the current account each time an intent is built,
                // not cached in the contract.
                putExtra(
                    "extra_auth_token",
                    Global.accountManager().account.info().authToken
                )
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): String? {
            // A null intent is checked explicitly, so RESULT_OK with no data gives null. A missing
            // "extra_data" also gives null.
            return if (resultCode == Activity.RESULT_OK && intent != null) {
                intent.getStringExtra("extra_data")
            } else null
        }
    }
}
