/*
 * Turns the camera and the album picker into MethodApi callbacks, using activity-result launchers
 * registered when the object is built. takePhoto stores the callback and a new picture Uri, then
 * launches the camera. The camera result resolves that Uri to a file path, answers the stored
 * callback and clears both fields. choosePhotoFromAlbum stores its callback and launches the
 * picker. Each kind holds only one pending callback, so a second call before the result replaces
 * the first.
 */
package com.obnevio.everconnection.common

import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import com.evernote.AppComponent
import com.evernote.Evernote
import com.evernote.android.arch.dagger.component.Components
import com.evernote.ui.helper.Utils
import com.evernote.util.Global
import com.obnevio.everconnection.flutter.FlutterActivityResultContracts
import com.obnevio.everconnection.method_api.MethodApi
import java.io.File

/**
 * Must be built before the caller reaches STARTED, because both launchers register in property
 * initializers and AndroidX rejects later registration.
 */
class ImagePresenter(caller: ActivityResultCaller) {
    private var mTakePhotoResult: MethodApi.Result<String>? = null
    private var mChoosePhotoFromAlbumResult: MethodApi.Result<List<String>>? = null
    private var mTempPictureUri: Uri? = null
    private val mTakePhotoLauncher: ActivityResultLauncher<Uri> = caller.registerForActivityResult(
        FlutterActivityResultContracts.TakePhoto()
    ) {
        val path = mTempPictureUri
            ?.let { uri ->
                Components.find(Evernote.getEvernoteApplicationContext(), AppComponent::class.java)
                    .fileSharing()
                    .getFileByUri(uri)?.path
            }
        // File.length also returns 0 for a path that does not exist, so a missing file and an
        // empty file are both reported as errors.
        if (path == null || File(path).length() == 0L) {
            mTakePhotoResult?.error(Exception("no photo."))
        } else {
            mTakePhotoResult?.success(path)
        }
        // After clearing, a repeated result reaches no callback.
        mTempPictureUri = null
        mTakePhotoResult = null
    }

    private val mChoosePhotoFromAlbumLauncher: ActivityResultLauncher<Int> =
        caller.registerForActivityResult(
            FlutterActivityResultContracts.ChoosePhotoFromAlbum()
        ) { result ->
            mChoosePhotoFromAlbumResult?.success(result.map {
                it.path
            }.toMutableList())
            mChoosePhotoFromAlbumResult = null
        }

    fun choosePhotoFromAlbum(maxCount: Long, result: MethodApi.Result<List<String>>) {
        mChoosePhotoFromAlbumResult = result
        // The launcher takes an Int, so the Long count is narrowed here.
        mChoosePhotoFromAlbumLauncher.launch(maxCount.toInt())
    }

    fun takePhoto(result: MethodApi.Result<String>) {
        mTakePhotoResult = result
        // The activity is fetched before launching, so the transition override after launch
        // applies to the starting screen and suppresses its animation.
        val activity = Global.visibility().getActivityOnScreen()
        val uri = Utils.createNewPictureFile(true)
        mTempPictureUri = uri
        mTakePhotoLauncher.launch(uri)
        activity?.overridePendingTransition(0, 0)
    }
}
