/*
 * Compares the installed package's version with the one stored by this process's previous run, to
 * tell a fresh install from an upgrade. The constructor reads the current code and name from the
 * package manager, finds the stored code, then overwrites the stored values with the current ones.
 * Since that write happens on construction, a second instance in the same process would see the
 * new values as old; the singleton scope keeps injections on one instance.
 */
package com.evernote.android.arch.appstart

import android.content.Context
import android.os.Build
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class VersionCodeProvider @Inject constructor(context: Context, process: Process) {
    companion object {
        const val PREF_VERSION_NAME = "PREF_VERSION_NAME"
        const val PREF_VERSION_CODE_OLD = "PREF_VERSION_CODE"
        const val PREF_VERSION_CODE_LONG = "PREF_VERSION_CODE_LONG"


        const val VERSION_8_0_BETA_4 = 1081130L
    }

    val oldVersionName: String?

    val oldVersionCode: Long
    val newVersionCode: Long

    val newVersionName: String

    init {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        newVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        }
        // versionName can be null, so the code as text stands in for it.
        newVersionName = packageInfo.versionName ?: newVersionCode.toString()

        // Each process id gets its own preferences file, so each process tracks its own upgrade.
        val sharedPrefs = context.getSharedPreferences("app_version_code_${process.id}", Context.MODE_PRIVATE)
        oldVersionName = sharedPrefs.getString(PREF_VERSION_NAME, null)
        // Lookup order: long key, then legacy int key, then version_code in the main preferences;
        // -1 at each step means nothing was stored there.
        val oldVersionCode1 = sharedPrefs.getLong(PREF_VERSION_CODE_LONG, -1L)
        val storedVersionCode = if (oldVersionCode1 == -1L) {
            val oldVersionCodeOld = sharedPrefs.getInt(PREF_VERSION_CODE_OLD, -1).toLong()
            if (oldVersionCodeOld == -1L) {
                val mainPreferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                mainPreferences.getInt("version_code", -1).toLong()
            } else {
                oldVersionCodeOld
            }
        } else {
            oldVersionCode1
        }
        // On a downgrade the old version code never exceeds the new one
        oldVersionCode = minOf(storedVersionCode, newVersionCode)

        sharedPrefs.edit()
            .putLong(PREF_VERSION_CODE_LONG, newVersionCode)
            .putString(PREF_VERSION_NAME, newVersionName)
            .apply()
    }

    /**
     * will return true if app was upgraded
     */
    fun isAppUpgrade(): Boolean {
        // Stored 100 and new 105 gives true; stored -1 gives false, since that counts as a fresh
        // install instead.
        return oldVersionCode > -1 && oldVersionCode < newVersionCode
    }

    fun isFreshInstall(): Boolean {
        return oldVersionCode == -1L
    }
}
