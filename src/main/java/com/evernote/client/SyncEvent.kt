/*
 * Models each sync step or outcome as a SyncEvent subtype that can describe itself to the UI and
 * also be broadcast. Each subtype's constructor runs an init block or initializer. For types that
 * implement SyncStatusChange, this turns the event's counters into a SyncStatus with a percentage
 * and a localized title, read through the shared context. asIntent calls the subtype's toIntent to
 * build an Intent with an action string and extras, then adds the account through putAccount. Two
 * subtypes produce no Intent, and only SyncError and SyncDone pass true for isFinalEvent.
 */
package com.evernote.client

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.format.DateUtils
import com.evernote.Evernote
import com.evernote.edam.type.ServiceLevel
import com.evernote.ui.helper.SyncStatus
import com.evernote.ui.helper.Utils
import com.obnevio.everconnection.R
import ext.android.content.putAccount
import ext.kotlin.toInt

/**
 * The base constructor runs before any subclass init block, so the context field below is already
 * set when those blocks call getString. Each subtype redeclares account as an override so that it
 * becomes a data class property, which asIntent then reads through the open getter.
 */
sealed class SyncEvent(open val account: AppAccount, open val isFinalEvent: Boolean = false) {

    /**
     * Read once per event instance at construction. It is a body property, so it takes no part in
     * the generated equals, hashCode or toString of the data classes.
     */
    val context: Context = Evernote.getEvernoteApplicationContext()

    /**
     * Returns null exactly when toIntent does, as for AccountSyncCompleted and
     * LinkedNotebookUpdated. Otherwise the subtype's Intent gets the account added through
     * putAccount, so no subtype adds it itself.
     */
    fun asIntent(): Intent? {
        return toIntent()?.apply {
            putAccount(account)
        }
    }

    /**
     * Each subtype picks its own action string and decides which extras to write; returning null
     * means asIntent yields no Intent for that event.
     */
    abstract fun toIntent(): Intent?

    interface SyncStatusChange {

        // Implemented by events that report progress. The value is computed once in the
        // constructor and, being declared in the class body, is not part of data class equality.
        val syncStatus: SyncStatus
    }

    data class ContentDone @JvmOverloads constructor(
        override val account: AppAccount,
        val guid: String,
        val usn: Int,
        val index: Int,
        val count: Int,
        val title: String? = null,
        val notebookGuid: String? = null,
        val notebookName: String? = null,
        val linkedNotebookGuid: String? = null,
        val taskType: Int = -1
    ) : SyncEvent(account), SyncStatusChange {

        /**
         * Assigned exactly once on every branch of the init block below.
         */
        override val syncStatus: SyncStatus

        init {
            // An index of -1 or a count of zero or less skips progress entirely, which also keeps
            // the division below from dividing by zero.
            if (index != -1 && count > 0) {
                var statusText = ""
                val statusProgress: Int
                when {
                    // Only task types 1 and 2 get a title and a percentage. Any other value,
                    // including the default -1, leaves the title empty and progress at -1.
                    // Example: taskType 1 with index 3 of count 12 gives 300 / 12 = 25.
                    taskType == 1 -> {
                        statusText = context.getString(R.string.notebook_downloading_text)
                        // Integer division truncates, so index 1 of count 3 gives 33.
                        statusProgress = index * 100 / count
                    }
                    taskType == 2 -> {
                        statusText = context.getString(R.string.notebook_downloading_snippets)
                        statusProgress = index * 100 / count
                    }
                    else -> statusProgress = -1
                }
                // A non-blank notebook name wraps the title through the sync_status format; when
                // taskType is outside 1 and 2, the wrapped text starts from the empty title.
                if (!notebookName.isNullOrBlank()) {
                    statusText = String.format(context.getString(R.string.sync_status), statusText, notebookName)
                }
                syncStatus = SyncStatus(
                    account,
                    progress = statusProgress,
                    statusTitle = statusText
                )
            } else {
                // Without usable counters, the status carries only the account and SyncStatus's
                // own defaults.
                syncStatus = SyncStatus(account)
            }
        }

        override fun toIntent(): Intent {
            return Intent("com.obnevio.everconnection.action.CONTENT_DONE").apply {
                putExtra("guid", guid)
                // title is written even when null, unlike the notebook fields below, which are
                // added only when present.
                putExtra("title", title)
                putExtra("usn", usn)
                putExtra("index", index)
                putExtra("count", count)
                if (notebookGuid != null) {
                    putExtra("notebook_guid", notebookGuid)
                }
                if (notebookName != null) {
                    putExtra("notebook_name", notebookName)
                }
                if (linkedNotebookGuid != null) {
                    putExtra("linked_notebook_guid", linkedNotebookGuid)
                }
                // The default -1 keeps task_type out of the extras, so receivers can tell that it
                // was not supplied.
                if (taskType >= 0) {
                    putExtra("task_type", taskType)
                }
            }
        }
    }

    data class NoteUploaded(
        override val account: AppAccount,
        val guid: String,
        val oldGuid: String,
        val title: String?,
        val usn: Int,
        val index: Int,
        val count: Int,
        val noteType: Int,
        val linkedNotebookGuid: String?,
        val contentClass: String?,
        val hash: String?,
        val editable: Boolean,
        val noteResourcesUpdated: Boolean,
        val active: Boolean, // Action was NOTE_UPLOADED vs NOTE_DELETED
        val notebookGuid: String?
    ) : SyncEvent(account), SyncStatusChange {

        override val syncStatus: SyncStatus

        init {
            // Counts of one or two notes fall to the else branch and show the title without
            // progress.
            if (index != -1 && count > 2) {
                // Progress is only shown when more than two notes are uploaded
                val statusProgress = index * 100 / count

                // Reaching 100 switches to the completed title with extra 2. Example: index 5 of
                // count 5 gives 500 / 5 = 100, while index 4 of 5 gives 80 and the in-progress
                // title.
                if (statusProgress >= 100) {
                    syncStatus = SyncStatus(
                        account,
                        progress = statusProgress,
                        extra = 2,
                        statusTitle = context.getString(R.string.notes_uploaded)
                    )
                } else {
                    // In-progress titles are formatted with the note title and carry extra 0, the
                    // same extra used when no progress is shown.
                    syncStatus = SyncStatus(
                        account,
                        progress = statusProgress,
                        extra = 0,
                        statusTitle = context.getString(R.string.uploading_notes, title)
                    )
                }
            } else {
                syncStatus = SyncStatus(
                    account,
                    extra = 0,
                    statusTitle = context.getString(R.string.uploading_notes, title)
                )
            }
        }

        override fun toIntent(): Intent {
            // NoteDeleted uses the same deleted action string, so receivers of that action get
            // intents from both types, each with a different set of extras.
            val action = if (active) {
                "com.obnevio.everconnection.action.NOTE_UPLOADED"
            } else {
                "com.obnevio.everconnection.action.NOTE_DELETED"
            }
            return Intent(action).apply {
                // Every extra here is written regardless of null, so receivers always find these
                // keys present.
                putExtra("guid", guid)
                putExtra("old_guid", oldGuid)
                putExtra("title", title)
                putExtra("usn", usn)
                putExtra("index", index)
                putExtra("count", count)
                putExtra("note_type", noteType)
                putExtra("linked_notebook_guid", linkedNotebookGuid)
                putExtra("CONTENT_CLASS", contentClass)
                putExtra("hash", hash)
                putExtra("is_editable", editable)
                putExtra("EXTRA_NOTE_RESOURCES_UPDATED", noteResourcesUpdated)
                putExtra("notebook_guid", notebookGuid)
            }
        }
    }

    /**
     * The new guid goes under the plain guid key and the previous one under old_guid.
     */
    data class WorkspaceUploaded(
        override val account: AppAccount,
        val oldGuid: String,
        val newGuid: String
    ) : SyncEvent(account) {

        override fun toIntent(): Intent {
            return Intent("com.obnevio.everconnection.action.WORKSPACE_UPLOADED").apply {
                putExtra("guid", newGuid)
                putExtra("old_guid", oldGuid)
            }
        }
    }

    data class ResourceUploaded(
        override val account: AppAccount,
        val resGuid: String,
        val noteGuid: String,
        val isLinked: Boolean,
        val hash: String,
        val uploadStatus: Int
    ) : SyncEvent(account) {

        override fun toIntent(): Intent {
            // Status 0 selects the uploading action; every other value, including negative ones,
            // selects the uploaded action.
            return Intent(if (uploadStatus == 0) {
                "com.obnevio.everconnection.action.ACTION_RESOURCE_UPLOADING"
            } else {
                "com.obnevio.everconnection.action.ACTION_RESOURCE_UPLOADED"
            }).apply {
                putExtra("note_guid", noteGuid)
                putExtra("guid", resGuid)
                putExtra("hash", hash)
                // The flag is written through the toInt extension rather than as a Boolean extra,
                // so receivers must read it as an Int.
                putExtra("is_linked_flag", isLinked.toInt())
            }
        }
    }

    /**
     * Follows the same threshold and completion rules as NoteUploaded, but passes no extra value
     * to SyncStatus.
     */
    data class TagUploaded(
        override val account: AppAccount,
        val guid: String,
        val name: String,
        val usn: Int,
        val index: Int,
        val count: Int
    ) : SyncEvent(account), SyncStatusChange {

        override val syncStatus: SyncStatus

        init {
            // With three or more tags, index 3 of count 3 gives 100 and the tags_uploaded title,
            // while index 1 of 3 gives 33 and the in-progress title with the tag name.
            if (index != -1 && count > 2) {
                // Progress is only shown when more than two tags are uploaded
                val statusProgress = index * 100 / count

                if (statusProgress >= 100) {
                    syncStatus = SyncStatus(
                        account,
                        progress = statusProgress,
                        statusTitle = context.getString(R.string.tags_uploaded)
                    )
                } else {
                    syncStatus = SyncStatus(
                        account,
                        progress = statusProgress,
                        statusTitle = context.getString(R.string.uploading_tags, name)
                    )
                }
            } else {
                syncStatus = SyncStatus(
                    account,
                    statusTitle = context.getString(R.string.uploading_tags, name)
                )
            }
        }

        override fun toIntent(): Intent {
            return Intent("com.obnevio.everconnection.action.TAG_UPLOADED").apply {
                putExtra("guid", guid)
                putExtra("name", name)
                putExtra("usn", usn)
                putExtra("index", index)
                putExtra("count", count)
            }
        }
    }

    /**
     * The title is chosen before progress so that both progress branches share it.
     */
    data class ChunkDone @JvmOverloads constructor(
        override val account: AppAccount,
        val usn: Int,
        val startUsn: Int,
        val maxUsn: Int,
        val notebookName: String? = null,
        val linkedNotebookGuid: String? = null,
        val business: Boolean = false
    ) : SyncEvent(account), SyncStatusChange {

        override val syncStatus: SyncStatus

        init {
            // The order of checks matters. The business flag wins even when a notebook name is
            // present; otherwise a non-blank name wraps downloading_headers, and failing that the
            // plain headers title is used.
            val statusTitle = when {
                business -> context.getString(R.string.business_sync_status)
                !notebookName.isNullOrBlank() -> {
                    context.getString(
                        R.string.sync_status,
                        context.getString(R.string.downloading_headers),
                        notebookName)
                }
                else -> context.getString(R.string.downloading_headers)
            }
            // The guard tests startUsn, but the percentage is computed from usn, so a startUsn of
            // -1 hides progress even when usn is set.
            syncStatus = if (startUsn != -1 && maxUsn > 0) {
                // Progress comes from the reached usn. For example, usn 500 with maxUsn
                // 2000 gives 50000 / 2000 = 25.
                val statusProgress = usn * 100 / maxUsn // usn progress
                SyncStatus(account, progress = statusProgress, statusTitle = statusTitle)
            } else {
                SyncStatus(account, statusTitle = statusTitle)
            }
        }

        override fun toIntent(): Intent {
            // Unlike CHUNK_STARTED, this action also carries the reached usn.
            return Intent("com.obnevio.everconnection.action.CHUNK_DONE").apply {
                putExtra("usn", usn)
                putExtra("start_usn", startUsn)
                putExtra("max_usn", maxUsn)
                putExtra("is_business", business)
                if (notebookName != null) {
                    putExtra("notebook_name", notebookName)
                }
                if (linkedNotebookGuid != null) {
                    putExtra("linked_notebook_guid", linkedNotebookGuid)
                }
            }
        }
    }

    /**
     * Mirrors ChunkDone at the start of a chunk, with the same title rules but without a reached
     * usn.
     */
    data class ChunkStarted @JvmOverloads constructor(
        override val account: AppAccount,
        val startUsn: Int,
        val maxUsn: Int,
        val notebookName: String? = null,
        val linkedNotebookGuid: String? = null,
        val business: Boolean = false
    ) : SyncEvent(account), SyncStatusChange {

        override val syncStatus: SyncStatus

        init {
            val statusTitle = when {
                business -> context.getString(R.string.business_sync_status)
                !notebookName.isNullOrBlank() -> {
                    context.getString(
                        R.string.sync_status,
                        context.getString(R.string.downloading_headers),
                        notebookName
                    )
                }
                else -> context.getString(R.string.downloading_headers)
            }
            // Beyond the start of the run, startUsn 1500 with maxUsn 2000 gives 150000 / 2000 =
            // 75.
            syncStatus = if (startUsn != -1 && maxUsn > 0) {
                // This uses a startUsn-based percentage. For example, startUsn
                // 0 gives 0 at the start of a chunk.
                val statusProgress = startUsn * 100 / maxUsn // usn progress
                SyncStatus(
                    account,
                    progress = statusProgress,
                    statusTitle = statusTitle
                )
            } else {
                SyncStatus(account, statusTitle = statusTitle)
            }
        }

        override fun toIntent(): Intent {
            return Intent("com.obnevio.everconnection.action.CHUNK_STARTED").apply {
                putExtra("start_usn", startUsn)
                putExtra("max_usn", maxUsn)
                putExtra("is_business", business)
                if (notebookName != null) {
                    putExtra("notebook_name", notebookName)
                }
                if (linkedNotebookGuid != null) {
                    putExtra("linked_notebook_guid", linkedNotebookGuid)
                }
            }
        }
    }

    /**
     * Always marked final through the base constructor. timeFinished defaults to the clock reading
     * taken when the event is constructed, and that is the moment the status text shows.
     */
    data class SyncError @JvmOverloads constructor(
        override val account: AppAccount,
        val message: String? = null,
        val type: String? = null,
        val timeFinished: Long = System.currentTimeMillis(),
        val hasOfflineSearchableChanges: Boolean = false,
        val lowMemory: Boolean = false,
        val source: String? = null,
        val emptyTrashCount: Int = -1,
        val linkedNotebookGuid: String? = null
    ) : SyncEvent(account, true), SyncStatusChange {

        override val syncStatus: SyncStatus

        init {
            // The network check runs when the event is built, and its result is either the
            // no_network text or an empty string.
            val networkError = if (Utils.isNetworkUnreachable(context)) {
                context.getString(R.string.no_network)
            } else {
                ""
            }

            // If network issue, show an error message
            val date = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_DATE or
                    DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_ABBREV_MONTH)
            // Both strings follow the device locale and settings through DateUtils; the year is
            // dropped, and the month and time are abbreviated.
            val time = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_TIME or
                    DateUtils.FORMAT_ABBREV_TIME)
            // Kotlin's or on Booleans does not short-circuit, so both checks run, and either being
            // true picks the variant without error text. Because networkError is either empty or
            // the no_network string, this comes down to whether the network was reachable.
            val statusText = if (TextUtils.isEmpty(networkError) or (TextUtils.getTrimmedLength(networkError) == 0)) {
                String.format(context.getString(R.string.last_sync_failed_without_error), date, time)
            } else {
                String.format(context.getString(R.string.last_sync_failed_with_error), date, time, networkError)
            }
            // Progress is left at SyncStatus's default, and extra 1 appears only in this event.
            syncStatus = SyncStatus(
                account,
                extra = 1,
                lowMemory = lowMemory,
                statusTitle = statusText
            )
        }

        override fun toIntent(): Intent {
            return Intent("com.obnevio.everconnection.action.SYNC_ERROR").apply {
                putExtra("time_finished", timeFinished)
                // These two flags are always written, whereas message, type, source and the linked
                // notebook guid appear only when non-null.
                putExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", hasOfflineSearchableChanges)
                putExtra("EXTRA_LOW_MEMORY", lowMemory)
                if (message != null) {
                    putExtra("message", message)
                }
                if (type != null) {
                    putExtra("type", type)
                }
                if (source != null) {
                    putExtra("source", source)
                }
                if (linkedNotebookGuid != null) {
                    putExtra("linked_notebook_guid", linkedNotebookGuid)
                }
                // The default -1 keeps the trash count out of the extras; a count of zero is still
                // written.
                if (emptyTrashCount >= 0) {
                    putExtra("EXTRA_EMPTY_TRASH_COUNT", emptyTrashCount)
                }
            }
        }
    }

    /**
     * Marked final through the base constructor; success chooses between a completed status with
     * timestamps and a cancelled status.
     */
    data class SyncDone @JvmOverloads constructor(
        override val account: AppAccount,
        val usn: Int,
        val success: Boolean,
        val syncType: SyncService.SyncType? = null,
        val timeFinished: Long = System.currentTimeMillis(),
        val hasOfflineSearchableChanges: Boolean = false,
        val lowMemory: Boolean = false,
        val emptyTrashCount: Int = -1
    ) : SyncEvent(account, true), SyncStatusChange {

        override val syncStatus: SyncStatus

        init {
            // Both branches force progress to -1. Success uses extra 2, the same value
            // NoteUploaded uses at 100 percent, and the cancelled case uses extra 3.
            syncStatus = if (success) {
                // On success, show when the sync finished
                val date = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_DATE or
                        DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_ABBREV_MONTH)
                val time = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_TIME or
                        DateUtils.FORMAT_ABBREV_TIME)
                // The last_sync_completed format receives the date first, then the time.
                val statusText = String.format(context.getString(R.string.last_sync_completed), date, time)
                SyncStatus(
                    account,
                    progress = -1,
                    extra = 2,
                    lowMemory = lowMemory,
                    statusTitle = statusText
                )
            } else {
                // Otherwise report the sync as cancelled
                val statusText = context.getString(R.string.sync_cancelled)
                SyncStatus(
                    account,
                    progress = -1,
                    extra = 3,
                    lowMemory = lowMemory,
                    statusTitle = statusText
                )
            }
        }

        override fun toIntent(): Intent {
            return Intent("com.obnevio.everconnection.action.SYNC_DONE").apply {
                putExtra("usn", usn)
                putExtra("time_finished", timeFinished)
                putExtra("success", success)
                putExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", hasOfflineSearchableChanges)
                putExtra("EXTRA_LOW_MEMORY", lowMemory)
                if (syncType != null) {
                    // The ordinal depends on the declaration order of SyncService.SyncType, so
                    // reordering that enum changes the number that receivers read.
                    putExtra("sync_type", syncType.ordinal)
                }
                if (emptyTrashCount >= 0) {
                    putExtra("EXTRA_EMPTY_TRASH_COUNT", emptyTrashCount)
                }
            }
        }
    }


    /**
     * Progress and a title appear only when index is not -1 and count is positive.
     */
    data class RecoDone @JvmOverloads constructor(
        override val account: AppAccount,
        val guid: String,
        val noteGuid: String,
        val index: Int,
        val count: Int,
        val notebookName: String? = null,
        val linkedNotebookGuid: String? = null
    ) : SyncEvent(account), SyncStatusChange {

        override val syncStatus: SyncStatus

        init {
            syncStatus = if (index != -1 && count > 0) {
                var statusText = context.getString(R.string.notebook_downloading_reco)
                if (!notebookName.isNullOrBlank()) {
                    statusText = context.getString(R.string.sync_status, statusText, notebookName)
                }
                // Example: index 2 of count 8 gives 200 / 8 = 25.
                val statusProgress = index * 100 / count
                SyncStatus(account, progress = statusProgress, statusTitle = statusText)
            } else {
                // This fallback status has no title at all, unlike ResourceDone, which keeps its
                // attachment title.
                SyncStatus(account)
            }
        }

        override fun toIntent(): Intent {
            return Intent("com.obnevio.everconnection.action.RECO_DONE").apply {
                putExtra("guid", guid)
                putExtra("note_guid", noteGuid)
                putExtra("index", index)
                putExtra("count", count)
                // notebook_name is written even when null, unlike in ContentDone, ChunkDone and
                // ResourceDone.
                putExtra("notebook_name", notebookName)
                if (linkedNotebookGuid != null) {
                    putExtra("linked_notebook_guid", linkedNotebookGuid)
                }
            }
        }
    }


    data class ResourceDone @JvmOverloads constructor(
        override val account: AppAccount,
        val guid: String,
        val noteGuid: String,
        val usn: Int,
        val index: Int,
        val count: Int,
        val notebookName: String? = null,
        val notebookGuid: String? = null,
        val linkedNotebookGuid: String? = null
    ) : SyncEvent(account), SyncStatusChange {

        override val syncStatus: SyncStatus

        init {
            // The attachment title is set before the check so that both branches use it, but the
            // notebook name is appended only when progress is shown.
            var statusText = context.getString(R.string.notebook_downloading_attachments)
            if (index != -1 && count > 0) {
                if (!notebookName.isNullOrBlank()) {
                    statusText = context.getString(R.string.sync_status, statusText, notebookName)
                }
                // Example: index 9 of count 10 gives 900 / 10 = 90.
                val statusProgress = index * 100 / count
                syncStatus = SyncStatus(
                    account,
                    progress = statusProgress,
                    statusTitle = statusText
                )
            } else {
                syncStatus = SyncStatus(
                    account,
                    statusTitle = statusText
                )
            }
        }

        override fun toIntent(): Intent {
            return Intent("com.obnevio.everconnection.action.RESOURCE_DONE").apply {
                putExtra("guid", guid)
                putExtra("note_guid", noteGuid)
                putExtra("usn", usn)
                putExtra("index", index)
                putExtra("count", count)
                if (notebookName != null) {
                    putExtra("notebook_name", notebookName)
                }
                if (notebookGuid != null) {
                    putExtra("notebook_guid", notebookGuid)
                }
                if (linkedNotebookGuid != null) {
                    putExtra("linked_notebook_guid", linkedNotebookGuid)
                }
            }
        }
    }


    /**
     * Sends the same action as NoteUploaded with active false, but with only guid, title, usn,
     * index and count. The return type allows null, yet this body always builds an Intent.
     */
    data class NoteDeleted(
        override val account: AppAccount,
        val guid: String,
        val title: String,
        val usn: Int,
        val index: Int,
        val count: Int
    ) : SyncEvent(account) {

        override fun toIntent(): Intent? {
            return Intent("com.obnevio.everconnection.action.NOTE_DELETED").apply {
                putExtra("guid", guid)
                putExtra("title", title)
                putExtra("usn", usn)
                putExtra("index", index)
                putExtra("count", count)
            }
        }
    }


    /**
     * Both guids use notebook-prefixed keys, unlike WorkspaceUploaded, which uses guid and
     * old_guid.
     */
    data class NotebookUploaded(
        override val account: AppAccount,
        val notebookGuid: String,
        val oldNotebookGuid: String
    ) : SyncEvent(account) {

        override fun toIntent(): Intent {
            return Intent("com.obnevio.everconnection.action.NOTEBOOK_UPLOADED").apply {
                putExtra("notebook_guid", notebookGuid)
                putExtra("old_notebook_guid", oldNotebookGuid)
            }
        }
    }


    data class PlaceDone(
        override val account: AppAccount,
        val index: Int,
        val count: Int
    ) : SyncEvent(account), SyncStatusChange {

        override val syncStatus: SyncStatus

        init {
            // Example: index 1 of count 4 gives 25 with the downloading_location title; without
            // usable counters, SyncStatus gets only the account.
            syncStatus = if ((index != -1) && (count > 0)) {
                val statusProgress = index * 100 / count
                SyncStatus(
                    account,
                    progress = statusProgress,
                    statusTitle = context.getString(R.string.downloading_location)
                )
            } else {
                SyncStatus(account)
            }
        }

        override fun toIntent(): Intent {
            return Intent("com.obnevio.everconnection.action.PLACE_DONE").apply {
                putExtra("index", index)
                putExtra("count", count)
            }
        }
    }


    /**
     * Triggered when the metadata download is done
     */
    data class MetadataDone(
        override val account: AppAccount,
        val firstSync: Boolean
    ) : SyncEvent(account), SyncStatusChange {

        override val syncStatus: SyncStatus

        init {
            // firstSync picks sync_meta_complete, and any other sync picks headers_downloaded;
            // neither case sets a progress value.
            syncStatus = SyncStatus(
                account,
                statusTitle = context.getString(
                    if (firstSync) R.string.sync_meta_complete else R.string.headers_downloaded)
            )
        }

        override fun toIntent(): Intent {
            return Intent("com.obnevio.everconnection.action.METADATA_DONE").apply {
                putExtra("is_first_sync", firstSync)
            }
        }
    }


    /**
     * Local notebook deleted
     */
    data class NotebookLocalDeleted(
        override val account: AppAccount,
        val guid: String
    ) : SyncEvent(account) {

        override fun toIntent(): Intent {
            return Intent("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_DELETED").apply {
                // The guid goes under notebook_guid rather than guid.
                putExtra("notebook_guid", guid)
            }
        }
    }


    /**
     * A linked notebook was added for this account
     */
    data class LinkedNotebookAdded(
        override val account: AppAccount
    ) : SyncEvent(account) {

        override fun toIntent(): Intent {
            // Carries no extras of its own; receivers learn the account only from what asIntent
            // adds.
            return Intent("com.obnevio.everconnection.action.ACTION_LINKED_NOTEBOOK_ADDED")
        }
    }


    /**
     * Service level changed
     */
    data class ServiceLevelChanged(
        override val account: AppAccount,
        val newServiceLevel: ServiceLevel,
        val oldServiceLevel: ServiceLevel
    ) : SyncEvent(account) {

        override fun toIntent(): Intent {
            return Intent("com.obnevio.everconnection.action.ACTION_SERVICE_LEVEL_CHANGED").apply {
                // Each service level is sent as its value, not its name or ordinal.
                putExtra("EXTRA_SERVICE_LEVEL_NEW", newServiceLevel.value)
                putExtra("EXTRA_SERVICE_LEVEL_OLD", oldServiceLevel.value)
            }
        }
    }


    /**
     * Quota status with the upload ratio
     */
    data class QuotaStatus(
        override val account: AppAccount,
        val uploadRatio: Int
    ) : SyncEvent(account) {

        override fun toIntent(): Intent {
            return Intent("com.obnevio.everconnection.action.QUOTA_STATUS").apply {
                // The upload ratio is written under the time_taken key, so receivers must read it
                // from that key.
                putExtra("time_taken", uploadRatio)
            }
        }
    }


    /**
     * Notebook renamed for current account
     */
    data class NotebookRenamed(
        override val account: AppAccount,
        val guid: String?,
        val newNotebookName: String?
    ) : SyncEvent(account) {

        override fun toIntent(): Intent {
            return Intent("com.obnevio.everconnection.action.NOTEBOOK_RENAMED").apply {
                // Both fields are optional, and an absent value simply leaves its key out of the
                // intent.
                if (guid != null) {
                    putExtra("notebook_guid", guid)
                }
                if (newNotebookName != null) {
                    putExtra("notebook_new_name", newNotebookName)
                }
            }
        }
    }


    /**
     * Shortcuts updated
     */
    data class ShortcutsUpdated(
        override val account: AppAccount
    ) : SyncEvent(account) {

        override fun toIntent(): Intent {
            // Carries no extras of its own beyond the account that asIntent adds.
            return Intent("com.obnevio.everconnection.action.SHORTCUTS_UPDATED")
        }
    }


    /**
     * Sync started for current account
     */
    data class SyncStarted(
        override val account: AppAccount
    ) : SyncEvent(account), SyncStatusChange {

        /**
         * Uses a property initializer rather than an init block. It still runs after the base
         * constructor, so context is already set.
         */
        override val syncStatus: SyncStatus = SyncStatus(
            account,
            statusTitle = context.getString(R.string.sync_started)
        )

        override fun toIntent(): Intent {
            return Intent("com.obnevio.everconnection.action.SYNC_STARTED")
        }
    }


    /**
     * Notebook for current account changed
     */
    data class NotebookUpdated(
        override val account: AppAccount
    ) : SyncEvent(account) {

        override fun toIntent(): Intent {
            // Carries no extras of its own beyond the account that asIntent adds.
            return Intent("com.obnevio.everconnection.action.NOTEBOOK_UPDATED")
        }
    }


    /**
     * Some sort of session was logged for the account
     */
    data class SessionLogged(
        override val account: AppAccount,
        val count: Int
    ) : SyncEvent(account) {

        override fun toIntent(): Intent {
            // This action uses a different prefix from every other event here. putExtra returns
            // the same Intent, so the chained call yields the Intent directly.
            return Intent("com.evernote.session.SESSION_LOGGED")
                .putExtra("EXTRA_SESSION_COUNT_LOGGED", count)
        }
    }

    data class AccountSyncCompleted(
        override val account: AppAccount
    ) : SyncEvent(account) {
        /**
         * Returns null, so asIntent also returns null for this event, and callers of asIntent must
         * handle that case.
         */
        override fun toIntent(): Intent? {
            return null
        }
    }

    data class LinkedNotebookUpdated(
            override val account: AppAccount,
            val guid: String
    ) : SyncEvent(account) {
        /**
         * Returns null like AccountSyncCompleted, so asIntent yields nothing, and the guid is
         * available only on the event object itself.
         */
        override fun toIntent(): Intent? {
            return null
        }
    }
}
