/*
 * On a fatal OutOfMemoryError, deletes every shared-preference XML file larger than one million
 * bytes from the app's shared_prefs directory. The default preferences file and the file of each
 * known account are kept. It is an injected singleton, and any other throwable is ignored.
 */
package com.evernote.preferences

import android.content.Context
import com.evernote.Preferences
import com.evernote.android.account.AccountManager
import com.evernote.client.AppAccountInfo
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PrefCleaner @Inject constructor(
    private val context: Context,
    private val accountManager: AccountManager
) {

    fun onFatalException(throwable: Throwable) {
        if (throwable !is OutOfMemoryError) return

        // The directory is built as shared_prefs under the parent of filesDir.
        val sharedPrefsDir = File(context.filesDir.parentFile, "shared_prefs")
        if (!sharedPrefsDir.exists()) return

        // The .xml suffix is added because files are matched by their on-disk names.
        val defaultPrefName = Preferences.getDefaultPreferencesName(context) + ".xml"
        val accountPrefNames = accountManager.accounts.map {
            AppAccountInfo.getPrefName(it.userId) + ".xml"
        }

        // delete oversized preference files, except the default and account ones
        sharedPrefsDir
            .listFiles()
            .asSequence()
            .filter { it.isFile && it.length() > 1_000_000L }
            .filterNot { it.name == defaultPrefName || accountPrefNames.contains(it.name) }
            .forEach {
                it.delete()
            }
    }
}
