/*
 * Shows a dialog that asks for a title and then adds a home-screen shortcut that opens the
 * shared-notes overview for one account. The companion's create packs the account, a screen title
 * and extras to forward into the fragment arguments. onCreateDialog reads them back when it builds
 * the dialog. The shortcut is built only when the positive button is pressed, using an intent that
 * carries the forwarded extras.
 */
package com.evernote.messaging.notesoverview.shortcut

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.evernote.android.account.AccountManagerComponent
import com.evernote.android.account.getAccount
import com.evernote.android.account.putAccount
import com.evernote.android.arch.dagger.component.Components
import com.evernote.client.AppAccount
import com.evernote.util.AndroidShortcuts
import com.evernote.util.DialogUtil
import com.obnevio.everconnection.R

class CreateShortcutDialog : DialogFragment() {

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // The arguments are expected to come from create, and a fragment built any other way fails
    // here.
    val args = arguments!!

    // Build dialog.
    val dialogView = LayoutInflater.from(requireContext())
      .inflate(R.layout.add_to_homescreen_dialog, null)

    // The screen title is only a hint, so an untouched field leaves the text empty rather than
    // holding that title.
    val shortcutTitle = dialogView.findViewById<EditText>(R.id.shortcut_title)
      .also { it.hint = args.screenTitle }

    // One listener serves both buttons. Only the positive button does work here, and the negative
    // button adds no action of its own.
    val clickListener = DialogInterface.OnClickListener { _, which ->
      if (which == DialogInterface.BUTTON_POSITIVE) {
        // The input is trimmed before the blank check, so "   " falls back to the string resource,
        // not to the hint text.
        val title = shortcutTitle.text.trim().let {
          if (it.isBlank()) getString(R.string.shortcut_title_shared_notes) else it
        }

        // The account is read back from the arguments through the account manager component and
        // cast to AppAccount for the shortcut call.
        val account = args.getAccount(
          Components.findAny(requireContext(), AccountManagerComponent::class.java)
            .accountManager()
        ) as AppAccount

        // Create shortcut.
        AndroidShortcuts.addHomeScreenShortcut(
          account,
          title.toString(),
          Intent("com.obnevio.everconnection.action.VIEW_MESSAGE_NOTES_OVERVIEW")
            .putExtras(args.forwardedExtras)
            .addFlags(
              Intent.FLAG_ACTIVITY_NEW_TASK
                  or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
        )
      }
    }

    return DialogUtil.getENAlertDialogBuilder(requireContext())
      .setView(dialogView)
      .setTitle(R.string.shortcut_title)
      .setPositiveButton(R.string.save, clickListener)
      .setNegativeButton(R.string.cancel, clickListener)
      .create()
  }

  companion object {

    const val TAG: String = "CreateShortcutDialog"

    /**
     * A null forwardedExtras is stored as Bundle.EMPTY, so putExtras in the click handler always
     * receives a bundle.
     */
    fun create(
      account: AppAccount,
      screenTitle: CharSequence,
      forwardedExtras: Bundle?
    ): CreateShortcutDialog {

      return CreateShortcutDialog().also {
        it.arguments =
          Bundle().apply {
            putAccount(account)
            this.screenTitle = screenTitle
            this.forwardedExtras = forwardedExtras ?: Bundle.EMPTY
          }
      }
    }

  }

}
