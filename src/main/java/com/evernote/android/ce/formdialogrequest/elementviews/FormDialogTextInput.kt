/*
 * Displays one text-input element of a form dialog. Its layout is inflated on construction, and
 * populate then copies the element's id, required flag, label and initial value into the layout
 * and its edit text. The text property and textChanges both read that same edit text. Because id
 * is lateinit, reading it before populate has run throws.
 */
package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import com.evernote.android.ce.R
import com.evernote.android.ce.binding.FormDialogElementTextInput
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.widget.textChanges
import io.reactivex.Observable

class FormDialogTextInput
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FormElement(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.ce_form_dialog_text_input, this)
    }

    lateinit var id: String
    @JvmField
    var isRequired: Boolean = false

    // A null Editable yields an empty string, so callers never get null.
    val text: String
        get() = findViewById<TextInputEditText>(R.id.text_input_edit_text).text?.toString()
                ?: ""

    fun populate(textInput: FormDialogElementTextInput) {
        id = textInput.id
        isRequired = textInput.isRequired
        findViewById<TextInputLayout>(R.id.text_input_layout).hint = textInput.label
        val tiet = findViewById<TextInputEditText>(R.id.text_input_edit_text)
        tiet.hint = textInput.label
        tiet.setText(textInput.initialValue)
    }

    fun textChanges(): Observable<CharSequence> =
            findViewById<TextInputEditText>(R.id.text_input_edit_text).textChanges()
}
