package com.evernote.ui.helper

import androidx.annotation.IntDef
import com.evernote.client.AppAccount
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * A progress of -1 means no progress is known. The default status of 0 is STATUS_INPROGRESS.
 */
data class SyncStatus
@JvmOverloads
constructor(
    val account: AppAccount,
    val progress: Int = -1,
    @Status val status: Int = 0, /* STATUS_* */
    val lowMemory: Boolean = false,
    val statusMsg: String? = null,
    val notebookName: String? = null
) {

    /** The form the sync events build: extra is the STATUS_* value, statusTitle the status message. */
    constructor(account: AppAccount, progress: Int = -1, @Status extra: Int = 0, statusTitle: String?, lowMemory: Boolean = false) :
        this(account, progress, extra, lowMemory, statusTitle)

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(value = [STATUS_INPROGRESS, STATUS_FAILED, STATUS_DONE, STATUS_CANCELED])
    annotation class Status

    companion object {
        /**
         * This is a flag, not a status, even though it shares the value 1 with STATUS_FAILED.
         */
        const val FLAGS_LOW_MEMORY = 1
        const val STATUS_INPROGRESS = 0
        const val STATUS_FAILED = 1
        const val STATUS_DONE = 2
        const val STATUS_CANCELED = 3 // still considered not in progress

        /**
         * Only STATUS_INPROGRESS returns true, so failed and done also count as not in progress.
         */
        @JvmStatic
        fun isSyncStatusInProgress(@Status status: Int): Boolean {
            // STATUS_CANCELED is still considered not in progress
            return status == STATUS_INPROGRESS
        }
    }
}
