/*
 * A view model snapshot that the activity reads to set the result, close, and enable submit.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.ce.event.FormDialogResponse

data class FormDialogRequestState(
        val response: FormDialogResponse?,
        var close: Boolean,
        var allowSubmit: Boolean
)
