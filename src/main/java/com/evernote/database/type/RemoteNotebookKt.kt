/*
 * Moves RemoteNotebook data between forms. applyChanges refreshes an existing record from a server
 * Notebook, and toContentValues flattens it into a row whose keys include every column
 * fromDuplicateEntry reads. toLinkedNotebook rebuilds a LinkedNotebook. The JvmName fixes the
 * class name Java callers see.
 */
@file:JvmName("RemoteNotebookKt")

package com.evernote.database.type

import android.content.ContentValues
import com.evernote.client.LinkedNotebookRestrictionsUtil
import com.evernote.client.SyncService
import com.evernote.edam.type.LinkedNotebook
import com.evernote.edam.type.Notebook

/**
 * Overwrites only notebook-derived fields. guid, usn, uploaded, syncMode, noteStoreUrl and the
 * user, shard and business fields stay as they were. Unlike newBusinessNotebook, contact comes
 * from getContact below, which passes null where the factory passes the contact's name.
 */
fun RemoteNotebook.applyChanges(notebook: Notebook) {
    shareName = notebook.name
    stack = notebook.recipientSettings.stack
    contact = getContact(notebook)
    notebookUsn = notebook.updateSequenceNum
    publishedToBusiness = notebook.isPublished && notebook.businessNotebook != null
    permissions = LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue(notebook.restrictions)
    serviceCreated = notebook.serviceCreated
    serviceUpdated = notebook.serviceUpdated
    subscriptionSettings = RemoteNotebookFactory.readSubscriptionSettings(notebook)
    notebookGuid = notebook.guid
}

fun getContact(notebook: Notebook?): String? =
    SyncService.getContact(notebook, null)

/**
 * Puts a key only for non-null fields, so a SQLite update built from these values leaves the other
 * columns as stored.
 */
fun RemoteNotebook.toContentValues(): ContentValues = ContentValues().apply {
    guid?.let { put("guid", it) }
    usn?.let { put("usn", it) }
    shareName?.let { put("share_name", it) }
    userName?.let { put("user_name", it) }
    shardId?.let { put("shard_id", it) }
    sharedNotebookGlobalId?.let { put("share_key", it) }
    uri?.let { put("uri", it) }
    uploaded?.let { put("uploaded", it) }
    syncMode?.let { put("sync_mode", it) }
    notebookGuid?.let { put("notebook_guid", it) }
    noteStoreUrl?.let { put("notestore_url", it) }
    webPrefixUrl?.let { put("web_prefix_url", it) }
    stack?.let { put("stack", it) }
    dirty?.let { put("dirty", it) }
    permissions?.let { put("permissions", it) }

    // A businessId of 0 counts as absent, so both null and 0 leave out business_id. For example, 0
    // writes nothing while 5 writes 5.
    if (businessId != null && businessId != 0) {
        put("business_id", businessId)
    }
    // subscriptionSettings is read without a null check, so this key is written on every call.
    put("subscription_settings", subscriptionSettings.value)
    areSubscriptionSettingsDirty?.let { put("are_subscription_settings_dirty", it) }
    shareId?.let { put("share_id", it) }
    userId?.let { put("user_id", it) }
    needsCatchUp?.let { put("needs_catch_up", it) }
    noteCount?.let { put("note_count", it) }
    nbOrder?.let { put("nb_order", it) }
    linkedUpdateCount?.let { put("linked_update_count", it) }
    contact?.let { put("contact", it)}
    userLastUpdated?.let { put("user_last_updated", it)}
    publishedToBusiness?.let { put("published_to_business", it)}
    shareNameDirty?.let { put("share_name_dirty", it)}
    stackDirty?.let { put("stack_dirty", it)}
    downloaded?.let { put("downloaded", it)}
    nameStringGroup?.let { put("name_string_group", it)}
    nameNumVal?.let { put("name_num_val", it)}
    stackStringGroup?.let { put("stack_string_group", it)}
    stackNumVal?.let { put("stack_num_val", it)}
    remoteSource?.let { put("remote_source", it) }
    notebookUsn?.let { put("notebook_usn", it) }
    serviceCreated?.let { put("service_created", it) }
    serviceUpdated?.let { put("service_updated", it) }
}

/**
 * Sets the same eleven fields that fromLinkedNotebook reads, so a linked-notebook record converts
 * back. remoteSource, notebookGuid, permissions and sync state are dropped.
 */
fun RemoteNotebook.toLinkedNotebook() = LinkedNotebook().apply {
    guid = this@toLinkedNotebook.guid
    // Assigned only when non-null, so a null usn or businessId leaves the LinkedNotebook's own
    // value instead of being written.
    usn?.let { updateSequenceNum = it }
    shareName = this@toLinkedNotebook.shareName
    username = this@toLinkedNotebook.userName
    shardId = this@toLinkedNotebook.shardId
    sharedNotebookGlobalId = this@toLinkedNotebook.sharedNotebookGlobalId
    uri = this@toLinkedNotebook.uri
    noteStoreUrl = this@toLinkedNotebook.noteStoreUrl
    webApiUrlPrefix = this@toLinkedNotebook.webPrefixUrl
    stack = this@toLinkedNotebook.stack
    this@toLinkedNotebook.businessId?.let { businessId = it }
}
