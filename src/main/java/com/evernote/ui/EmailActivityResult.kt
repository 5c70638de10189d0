/*
 * Carries the e-mail screen's send outcome back through an intent. fromIntent falls back to
 * DEFAULT, with both flags false, when the intent or its EXTRA_RESULT extra is missing.
 */
package com.evernote.ui

import android.content.Intent
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable result of the e-mail screen, read back from an intent's extras.
 */
@Parcelize
data class EmailActivityResult(
    val isSendFailed: Boolean,
    val isSuccess: Boolean
) : Parcelable {
    companion object {
        @JvmField
        val DEFAULT = EmailActivityResult(
            isSendFailed = false,
            isSuccess = false
        )

        @JvmStatic
        fun fromIntent(intent: Intent?): EmailActivityResult {
            return intent?.getParcelableExtra<EmailActivityResult>("EXTRA_RESULT") ?: DEFAULT
        }
    }
}
