/*
 * Builds RemoteNotebook records from three inputs: a LinkedNotebook, a business Notebook with its
 * BusinessSession and AppAccount, or the current row of a database cursor. The business path takes
 * its guid and subscription setting from the two helpers at the end. applyChanges in
 * RemoteNotebookKt also calls readSubscriptionSettings, so new and refreshed records derive that
 * setting the same way. Fields a builder does not pass keep the RemoteNotebook constructor's
 * defaults.
 */
package com.evernote.database.type

import android.database.Cursor
import com.evernote.android.room.types.sync.RemoteSource
import com.evernote.android.room.types.sync.SubscriptionSettings
import com.evernote.android.room.types.sync.SyncMode
import com.evernote.client.AppAccount
import com.evernote.client.BusinessSession
import com.evernote.client.LinkedNotebookRestrictionsUtil
import com.evernote.client.SyncService
import com.evernote.edam.error.EDAMNotFoundException
import com.evernote.edam.error.EDAMSystemException
import com.evernote.edam.error.EDAMUserException
import com.evernote.edam.type.LinkedNotebook
import com.evernote.edam.type.Notebook
import com.evernote.thrift.TException

object RemoteNotebookFactory {
    /**
     * Generates a [RemoteNotebook] object from the specified [linkedNotebook].
     */
    fun fromLinkedNotebook(linkedNotebook: LinkedNotebook): RemoteNotebook {
        // Copies the linked notebook's fields one to one and tags the record with the
        // linked-notebook source. notebookGuid, permissions, uploaded and syncMode are not set
        // here.
        return RemoteNotebook(
            remoteSource = RemoteSource.LINKED_NOTEBOOK.value,
            guid = linkedNotebook.guid,
            usn = linkedNotebook.updateSequenceNum,
            shareName = linkedNotebook.shareName,
            userName = linkedNotebook.username,
            shardId = linkedNotebook.shardId,
            sharedNotebookGlobalId = linkedNotebook.sharedNotebookGlobalId,
            uri = linkedNotebook.uri,
            noteStoreUrl = linkedNotebook.noteStoreUrl,
            webPrefixUrl = linkedNotebook.webApiUrlPrefix,
            stack = linkedNotebook.stack,
            businessId = linkedNotebook.businessId
        )
    }

    /**
     * Generates a [RemoteNotebook] object from the specified [notebook].
     */
    @Throws(EDAMNotFoundException::class, EDAMSystemException::class, EDAMUserException::class, TException::class)
    fun newBusinessNotebook(
        notebook: Notebook,
        businessSession: BusinessSession,
        account: AppAccount
    ): RemoteNotebook {
        // A new business record starts with usn 1, uploaded 0 and META sync mode. The notebook's
        // own update count goes to notebookUsn, so the two counters are kept apart. guid and
        // notebookGuid end up equal because generateRemoteGuidForBusinessNotebook returns its
        // input. publishedToBusiness is true only when the notebook is published and has a
        // businessNotebook value.
        return RemoteNotebook(
            remoteSource = RemoteSource.BUSINESS.value,
            guid = generateRemoteGuidForBusinessNotebook(notebook.guid),
            usn = 1,
            uploaded = 0L,
            syncMode = SyncMode.META.value,
            notebookUsn = notebook.updateSequenceNum,
            notebookGuid = notebook.guid,
            shareName = notebook.name,
            noteStoreUrl = businessSession.noteStoreUrl,
            stack = notebook.recipientSettings.stack,
            userName = account.info().businessName,
            shardId = businessSession.user.shardId,
            webPrefixUrl = businessSession.shardBase,
            permissions = LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue(notebook.restrictions),
            businessId = account.info().businessId,
            userId = businessSession.user.id,
            contact = SyncService.getContact(notebook, notebook.contact?.name),
            publishedToBusiness = notebook.isPublished && notebook.businessNotebook != null,
            subscriptionSettings = readSubscriptionSettings(notebook),
            serviceUpdated = notebook.serviceUpdated,
            serviceCreated = notebook.serviceCreated
        )
    }

    /**
     * Maps the recipient's two reminder flags to one setting, with email taking priority over
     * in-app.
     */
    fun readSubscriptionSettings(notebook: Notebook): SubscriptionSettings {
        val recipientSettings = notebook.recipientSettings

        return when {
            // If neither flag is set, the result is NONE. Otherwise, email true gives
            // EMAIL_AND_NOTIFICATION whatever in-app says, and email false with in-app true gives
            // NOTIFICATION. Both false gives NONE through else.
            !recipientSettings.isSetReminderNotifyEmail && !recipientSettings.isSetReminderNotifyInApp -> SubscriptionSettings.NONE
            recipientSettings.isReminderNotifyEmail -> SubscriptionSettings.EMAIL_AND_NOTIFICATION
            recipientSettings.isReminderNotifyInApp -> SubscriptionSettings.NOTIFICATION
            else -> SubscriptionSettings.NONE
        }
    }

    /**
     * Reads nine columns from the row the cursor is on; share_key goes into
     * sharedNotebookGlobalId. The query must select every one of these columns, because
     * getColumnIndex returns -1 for a missing column and the getter then fails.
     */
    fun fromDuplicateEntry(c: Cursor): RemoteNotebook = RemoteNotebook(
        guid = c.getString(c.getColumnIndex("guid")),
        usn = c.getInt(c.getColumnIndex("usn")),
        shareName = c.getString(c.getColumnIndex("share_name")),
        sharedNotebookGlobalId = c.getString(c.getColumnIndex("share_key")),
        permissions = c.getInt(c.getColumnIndex("permissions")),
        notebookGuid = c.getString(c.getColumnIndex("notebook_guid")),
        stack = c.getString(c.getColumnIndex("stack")),

        remoteSource = c.getInt(c.getColumnIndex("remote_source")),
        notebookUsn = c.getInt(c.getColumnIndex("notebook_usn"))
    )

    // The remote guid of a business notebook is its notebook guid.
    fun generateRemoteGuidForBusinessNotebook(notebookGuid: String): String {
        return notebookGuid
    }
}
