/*
 * Builds Android views for form dialog elements and places them in a parent layout. convertToViews
 * sorts the elements and hands each one to convertToView, which makes and fills a view for text
 * inputs and warning texts, then passes it to a callback. That callback adds the view to the
 * parent and spaces it from the previous one.
 */
package com.evernote.android.ce.formdialogrequest

import android.content.Context
import android.view.ViewGroup
import com.evernote.android.ce.R
import com.evernote.android.ce.binding.FormDialogElement
import com.evernote.android.ce.binding.FormDialogElementTextInput
import com.evernote.android.ce.binding.FormDialogElementWarningText
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogTextInput
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogWarningText
import com.evernote.android.ce.formdialogrequest.elementviews.FormElement

/**
 * Build dialog views
 */
object FormDialogViewConverter {
    /**
     * The callback runs only when a view was made, so with the default callback the view is built
     * and then dropped.
     */
    fun convertToView(
        context: Context,
        element: FormDialogElement,
        viewIsReady: (view: FormElement) -> Unit = {}
    ) {
        when (element) {
            is FormDialogElementTextInput -> FormDialogTextInput(context).also {
                it.populate(element)
                viewIsReady(it)
            }
            is FormDialogElementWarningText -> FormDialogWarningText(context).also {
                it.populate(element)
                viewIsReady(it)
            }
            // Info texts and radio inputs have no view on this side.
            else -> Unit
        }
    }

    fun convertToViews(context: Context, elements: Array<FormDialogElement>, parentView: ViewGroup) {
        // Sorts the caller's array in place, so the caller sees the new order.
        if (elements.size > 1) elements.sortBy { it.sortOrder }
        elements.forEachIndexed { index, formDialogElement ->
            convertToView(context, formDialogElement) {
                // Adding the view first lets the parent give it layout params; the margin is set
                // only when they are MarginLayoutParams.
                parentView.addView(it)
                // Add spacing between each element (not to the first).
                if (index != 0) {
                    (it.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(
                        0,
                        context.resources
                            .getDimensionPixelSize(R.dimen.ce_form_element_vertical_spacing),
                        0,
                        0
                    )
                }
            }
        }
    }
}
