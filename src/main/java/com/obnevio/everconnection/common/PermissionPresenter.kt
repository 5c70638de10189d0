/*
 * Maps a permission keyword to Android runtime permissions and answers a MethodApi callback with
 * whether all of them are granted. If they already are, it answers at once. Otherwise it stores
 * the callback and launches the system request, whose result answers and clears it. Unknown
 * keywords fail through the callback's error.
 */
package com.obnevio.everconnection.common

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.obnevio.everconnection.method_api.MethodApi

/**
 * Must be built before the caller reaches STARTED, since the launcher registers in a property
 * initializer.
 */
class PermissionPresenter(val activity: Activity, caller: ActivityResultCaller) {
    private var mResult: MethodApi.Result<Boolean>? = null
    private val mRequestPermissionLauncher: ActivityResultLauncher<Array<String>> =
        caller.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { isGranted ->
            mResult?.success(isGranted.isNotEmpty() && isGranted.values.all { it })
            mResult = null
        }

    fun requestPermission(permission: String, result: MethodApi.Result<Boolean>) {
        // "storage" needs both read and write, so for example granting only read still gives
        // false.
        val permissions = when (permission) {
            "storage" -> arrayOf(
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE
            )
            "camera" -> arrayOf(CAMERA)
            "contacts" -> arrayOf(READ_CONTACTS)
            else -> {
                result.error(Exception("not support permission: $permission"))
                return
            }
        }
        val isGranted = permissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PERMISSION_GRANTED
        }
        if (isGranted) {
            result.success(true)
        } else {
            // Only one pending callback is kept, and a new request before the answer replaces it.
            mResult = result
            mRequestPermissionLauncher.launch(permissions)
        }
    }
}
