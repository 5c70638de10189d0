/*
 * Shows a warning element's content in a form dialog. The layout is inflated on construction, and
 * populate writes the content into its text field.
 */
package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.evernote.android.ce.R
import com.evernote.android.ce.binding.FormDialogElementWarningText

class FormDialogWarningText
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FormElement(context, attrs, defStyleAttr) {

  init {
    inflate(context, R.layout.ce_form_dialog_warning_text, this)
  }

  // Works only because init has already inflated the layout, since the field is looked up by id.
  fun populate(warningText: FormDialogElementWarningText) {
    findViewById<TextView>(R.id.ce_warning_text_field).text = warningText.content
  }
}
