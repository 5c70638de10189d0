/*
 * Pushes local workspace edits to the business service and writes the server's answer back to the
 * local database. uploadWorkspaces and uploadWorkspace(guid) load models from workspaceDao and
 * pass each to safeUploadWorkspace. safeUploadWorkspace picks create or update from the usn and
 * turns any exception into a user notification. Creation makes the network call first, then runs
 * one database transaction, and only after that sends sync events. The companion object keeps one
 * lock per account, and backfill setup and business wipes both take that lock.
 */
package com.evernote.client.sync

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.evernote.client.AppAccount
import com.evernote.client.BusinessSession
import com.evernote.client.EvernoteSession
import com.evernote.client.SyncEvent
import com.evernote.client.SyncEventSender
import com.evernote.client.SyncService
import com.evernote.client.WorkspaceRestrictionsUtil
import com.evernote.database.dao.WorkspaceDao
import com.evernote.edam.error.EDAMErrorCode
import com.evernote.edam.error.EDAMUserException
import com.evernote.model.WorkspaceModel
import com.evernote.model.WorkspaceModelFactory
import com.evernote.provider.NotebookUtil
import com.evernote.util.NotificationUtil
import timber.log.Timber

class SyncClient(
    private val account: AppAccount,
    private val db: SQLiteDatabase,
    private val workspaceDao: WorkspaceDao,
    private val notebookUtil: NotebookUtil,
    private val businessSession: BusinessSession?,
    private val syncEventSender: SyncEventSender,
    private val errorNotificationSender: NotificationUtil
) {

    /**
     * Builds every collaborator from the account. When the session has no business session, create
     * and update both return null without a network call.
     */
    constructor(
        account: AppAccount,
        syncEventSender: SyncEventSender,
        errorSender: NotificationUtil
    ) : this(
        account,
        account.databaseHelper.writableDatabase,
        account.workspaceDao(),
        account.notebooks(),
        account.session().businessSession,
        syncEventSender,
        errorSender
    )


    /**
     * Creates a workspace from the given [localWorkspace] builder data.
     *
     * This WILL make network calls.
     *
     * Return the newly created model, or null if it could not be created.
     */
    fun createWorkspace(localWorkspace: WorkspaceModel): WorkspaceModel? {
        // Returns before any network or database work, so accounts without a business session
        // never reach the server.
        if (businessSession == null) {
            Timber.w("User is not a part of a business. Not creating this workspace!")
            return null
        }

        // The server response supplies the guid and backing notebook guid used below. If this call
        // throws, nothing local has changed yet.
        val newWorkspace = WorkspaceModelFactory.fromWorkspace(businessSession.createWorkspace(localWorkspace.toWorkspace()))

        // The workspace write and the notebook guid swap commit together. setTransactionSuccessful
        // is reached only after both succeed, so an exception in either rolls back both in the
        // finally block.
        db.beginTransaction()
        val swappedGuids = try {
            // blockingAwait makes the write finish or throw while the transaction is still open.
            workspaceDao.put(newWorkspace, workspaceGuid = localWorkspace.guid).blockingAwait()
            val swapped = notebookUtil.swapGuids(localWorkspace.backingNotebookGuid, newWorkspace.backingNotebookGuid)
            db.setTransactionSuccessful()
            swapped
        } finally {
            db.endTransaction()
        }
        // Events go out only after the transaction has ended, so listeners see committed rows.
        if (swappedGuids) {
            syncEventSender.sendSyncEvent(SyncEvent.ShortcutsUpdated(account))
        }

        // requireNotNull throws if either backing notebook guid is null. That happens after the
        // commit, so the stored changes remain. Via safeUploadWorkspace the exception is caught
        // and reported.
        syncEventSender.sendSyncEvent(SyncEvent.NotebookUploaded(account, requireNotNull(newWorkspace.backingNotebookGuid), requireNotNull(localWorkspace.backingNotebookGuid)))
        syncEventSender.sendSyncEvent(SyncEvent.WorkspaceUploaded(account, localWorkspace.guid, newWorkspace.guid))

        return newWorkspace
    }

    /**
     * A usn of 0 or less goes to createWorkspace; any positive usn, e.g. 5, goes to
     * uploadWorkspace. Every Exception is logged and reported to the user, then null is returned
     * so callers move on.
     */
    fun safeUploadWorkspace(workspace: WorkspaceModel): WorkspaceModel? {
        return try {
            if (workspace.usn <= 0) {
                createWorkspace(workspace)
            } else {
                uploadWorkspace(workspace)
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to upload workspace!!!! Notifying user and continuing sync...")
            errorNotificationSender.notifyWorkspaceUploadFailure(account, e, workspace.guid, workspace.name)
            null
        }
    }

    /**
     * Returns null both when no workspace with that guid is stored and when the upload is skipped
     * or fails.
     */
    fun uploadWorkspace(guid: String): WorkspaceModel? {
        return workspaceDao.getWorkspaceModel(guid).blockingGet()?.let { safeUploadWorkspace(it) }
    }

    fun uploadWorkspaces() {
        // Blocks the calling thread while dirty workspaces upload one at a time. One failure does
        // not stop the rest, because safeUploadWorkspace swallows exceptions.
        workspaceDao.getDirtyWorkspaces().blockingForEach { safeUploadWorkspace(it) }
    }

    /**
     * Publish a workspace that has local, unsynced changes.
     *
     * This WILL make network calls.
     *
     * @param workspace The workspace filled with updated changes.
     */
    fun uploadWorkspace(workspace: WorkspaceModel): WorkspaceModel? {
        if (businessSession == null) {
            Timber.w("User is not a part of a business. Not creating this workspace!")
            return null
        }

        // Missing restrictions mean full access, so no field is nulled below.
        val workspaceRestrictions = workspace.workspaceRestrictions
                ?: WorkspaceRestrictionsUtil.FULL_ACCESS_RESTRICTIONS

        // Based on permissions we should make sure the model we push is filtered appropriately
        val thriftWorkspace = workspace.toWorkspace()

        // A null field in the outgoing thrift object is left out of the update, so fields the user
        // may not change are not sent.
        if (workspaceRestrictions.isNoUpdateName) {
            thriftWorkspace.name = null
        }

        if (workspaceRestrictions.isNoUpdateDescription) {
            thriftWorkspace.descriptionText = null
        }

        if (workspaceRestrictions.isNoUpdateType) {
            thriftWorkspace.workspaceType = null
        }

        // The server's version, not the local edit, is what gets stored, so refused fields keep
        // their server values locally.
        val updatedModel = WorkspaceModelFactory.fromWorkspace(businessSession.updateWorkspace(thriftWorkspace))

        workspaceDao.put(updatedModel).blockingAwait()

        // Flags a restricted field whose local value differs from the server's. For example, with
        // isNoUpdateName, a local name "Plans" against a server name "Roadmap" triggers a
        // PERMISSION_DENIED notification, and the server model is still returned.
        if (workspaceRestrictions.isNoUpdateName && updatedModel.name != workspace.name
                || workspaceRestrictions.isNoUpdateDescription && updatedModel.descriptionText != workspace.descriptionText
                || workspaceRestrictions.isNoUpdateType && updatedModel.workspaceType != workspace.workspaceType) {
            Timber.e("Not allowed to publish workspace changes")
            errorNotificationSender.notifyWorkspaceUploadFailure(account, EDAMUserException(EDAMErrorCode.PERMISSION_DENIED), workspace.guid, workspace.name)
        }

        return updatedModel
    }

    companion object {
        /**
         * Entries are only ever added, so each account keeps the same lock object for the life of
         * the map.
         */
        private val businessLocks = mutableMapOf<AppAccount, Any>()

        // Returns the per-account lock that guards business sync state, creating it on first use
        @JvmStatic
        fun businessLock(account: AppAccount): Any {
            var businessLock: Any? = null

            // Locking the map makes lookup and insert one atomic step, so two threads asking for a
            // new account get the same lock.
            synchronized(businessLocks) {
                businessLock = businessLocks[account]

                if (businessLock == null) {
                    businessLock = Any()
                    businessLocks.put(account, businessLock!!)
                }
            }

            // Non-null here, because the block above assigns a lock whenever none was found.
            return businessLock!!
        }

        /**
         * Schedule a business backfill for the account while holding its business lock.
         */
        @JvmStatic
        fun scheduleBusinessBackfill(account: AppAccount, db: SQLiteDatabase) {
            // Sharing the lock with wipeBusinessState keeps a backfill setup from interleaving
            // with a wipe for the same account.
            synchronized(businessLock(account)) {
                account.syncDao().setupBackfill(db)
            }
        }

        /**
         * Wipe all business state:
         *
         * - Revoke the business linked notebooks of the account.
         * - Drop business access and clear the business user info.
         * - Clear the business sync state.
         */
        @JvmStatic
        fun wipeBusinessState(account: AppAccount, session: EvernoteSession, context: Context, businessId: Int) {
            // Revoking notebooks, dropping business access and clearing sync state all run under
            // the account lock, so no backfill setup can start partway through.
            synchronized(businessLock(account)) {
                SyncService.revokeBusinessLinkedNotebooks(session, context, account, businessId)

                account.info().setCanAccessBusiness(false)
                account.info().clearBusinessUserInfo()

                account.syncDao().clearBusinessSyncState()
            }
        }
    }
}
