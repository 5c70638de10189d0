/*
 * Implemented by a parent fragment to receive the picked option with the dialog's id.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.binding.OptionsPopupOption

interface TemplateOptionsListener {
  fun optionSelected(dialogId: String, option: OptionsPopupOption)
}
