/*
 * Groups the app's note and home-screen shortcut calls in one object that Java callers reach
 * statically, with @JvmOverloads generating Java overloads for the defaulted trailing parameters
 * such as showToast and the icon arguments. Every body is empty, so any call returns without
 * creating a shortcut or showing a toast.
 */
package com.evernote.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.evernote.client.AppAccount
import com.evernote.ui.helper.NotesHelper
import com.obnevio.everconnection.R

object AndroidShortcuts {

    /**
     * Broadcast action that launchers accepting shortcut-install requests listen for.
     */
    val INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT"

    // Intentionally does nothing
    @JvmStatic
    @JvmOverloads
    fun createNoteShortcut(notesHelper: NotesHelper, helperPosition: Int, context: Context, account: AppAccount, isLinked: Boolean, showToast: Boolean = true) {
    }

    // Intentionally does nothing
    @JvmStatic
    fun createNoteShortcut(noteGuid: String, context: Context, account: AppAccount, isLinked: Boolean, showToast: Boolean) {
    }

    // Intentionally does nothing
    @JvmStatic
    @JvmOverloads
    fun addHomeScreenShortcut(account: AppAccount,
                              title: String,
                              shortcutIntent: Intent,
                              iconId: Int = R.drawable.ic_launcher_shortcut,
                              iconBitmap: Bitmap? = null,
                              showToast: Boolean = false) {
    }
}
